/*
 * Base for grid screens that show resource pictures: onCreate inflates a layout (resource_center
 * unless a subclass passes another id), looks up the nav bar, pager and tab views, and starts a
 * ResLoadPicThread that subclasses reach through getLoadPicThread. The show_title extra picks the
 * mode: with a title the screen acts as a picker that returns the clicked id, without one back
 * sends a local finish broadcast. onDestroy stops the thread and drops it.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.view.NavigationHorizontalScrollView;
import com.tencent.qqpicshow.ui.view.ShareNavBar;
import com.tencent.snslib.statistics.TSLog;

public class BaseGridLoadPicActivity extends BaseActivity {

	public static final String SHOW_TITLE = "show_title";
	public static final String PARAM_RESULT_DECOID = "result_decoid";

	protected boolean mShowTitle = true;
	protected ShareNavBar mNavBar;

	protected ImageView mShotWithoutPack;
	protected Button mShotWithoutPackBtn;
	protected LinearLayout mShotWithoutPackLayout;
	protected RelativeLayout mNaviLayout;
	protected ViewPager mViewPager;
	protected NavigationHorizontalScrollView mNavigation;
	public static final String PACK_SELECT_ITEM_TYPE = "pack_select_item_type";
	public static final int ITEM_TYPE_COMMOM = 0;
	public static final int ITEM_TYPE_SMART = 1;
	protected int mItemType;

	protected ResLoadPicThread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedIntent is set by BaseActivity.onCreate, so super must run first; with no extras the
		// title stays shown.
		if (savedIntent.getExtras() != null)
			mShowTitle = savedIntent.getBooleanExtra(SHOW_TITLE, true);

		// Repeats the request from BaseActivity.onCreate; it still comes before setContentView in
		// baseGridLoadPicInit.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		baseGridLoadPicInit();

		thread = new ResLoadPicThread(this);
		thread.start();
	}

	protected void baseGridLoadPicInit() {
		baseGridLoadPicInit(R.layout.resource_center);
	}

	protected void baseGridLoadPicInit(int resID) {
		setContentView(resID);

		mNavBar = (ShareNavBar) findViewById(R.id.navbar);
		if (mShowTitle) {
			mNavBar.setVisibility(View.VISIBLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			mNavBar.setVisibility(View.GONE);
		}
		mShotWithoutPack = (ImageView) findViewById(R.id.shot_without_pack_iv);
		mShotWithoutPackBtn = (Button) findViewById(R.id.shot_without_pack_btn);
		mShotWithoutPackLayout = (LinearLayout) findViewById(R.id.shot_without_pack_ll);
		mNaviLayout = (RelativeLayout) findViewById(R.id.category_tab_rl);

		// Each init resets the item type to the common one; subclasses change it afterwards.
		mItemType = ITEM_TYPE_COMMOM;
		mViewPager = (ViewPager) findViewById(R.id.id_content_viewpager);
		mNavigation = (NavigationHorizontalScrollView) findViewById(R.id.horizontal_scrollview);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The thread is told to finish and also interrupted in case it is waiting; after this
		// getLoadPicThread returns null.
		thread.finish();
		thread.interrupt();
		thread = null;
	}

	public void onItemClicked(int id) {
		TSLog.d("mShowTitle:" + mShowTitle + ",id:" + id);
		if (mShowTitle) {
			Intent i = new Intent();
			// The clicked id is returned under result_decoid with RESULT_OK, and the screen closes
			// with BaseActivity's slide-out animation. Without a title a click does nothing here.
			i.putExtra(PARAM_RESULT_DECOID, id);
			setResult(Activity.RESULT_OK, i);
			super.onBackPressed();
		}
	}

	public ResLoadPicThread getLoadPicThread() {
		return thread;
	}

	public boolean isRequestForSuite() {
		return mShowTitle;
	}

	public void onBackPressed() {
		if (mShowTitle) {
			super.onBackPressed();
		} else {
			// Without a title, back does not close this screen itself; the
			// broadcast_activitygroup_finish broadcast is left to whichever receiver listens for
			// it.
			Intent intent = new Intent("broadcast_activitygroup_finish");
			LocalBroadcastManager.getInstance(Configuration.getInstance().getAppContext())
					.sendBroadcast(intent);
		}
	}

	public int getItemType() {
		return mItemType;
	}
}
