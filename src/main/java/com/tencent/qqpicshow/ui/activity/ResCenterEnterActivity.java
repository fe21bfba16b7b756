/*
 * Hosts three tabs, smart stickers, frames and ornaments, each backed by its own activity launched
 * through an Intent, and keeps the custom tab icons in step with the selection. onCreate builds
 * the three Intents before initTabHost, because addTab hands each Intent to its TabSpec as
 * content. A local broadcast receiver is registered on creation and removed in onDestroy. A
 * grid-item click or a group-finish broadcast from a child closes this screen through
 * onBackPressed, so every exit uses the same slide-out animation.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.tencent.qqpicshow.R;
import com.tencent.snslib.statistics.TSLog;

public class ResCenterEnterActivity extends TabActivity {
	public static final int DATA_INIT_BACK = 257;
	public static final int DATA_UPDATE_BACK = 258;
	public static final int DATA_SHOW_LOADING = 259;
	public static final int DATA_HIDE_LOADING = 260;
	public static final int PAGE_PRELOADED_LIMIT = 10;
	public static final String TAG_SMARTITEM = "smartitem";
	public static final String TAG_FRAME = "frame";
	public static final String TAG_ITEM = "item";
	public static final String PARAM_REQUEST_SUITE_STYLEID = "request_suite_styleid";
	public static final String PARAM_REQUEST_COLUMN_ID = "request_column_id";
	public static final String PARAM_REQUEST_RESCENTER_INDEX = "request_rescenter_index";
	public static final String PARAM_RESULT_ITEMID = "result_itemid";
	public static final String PARAM_RESULT_ITEMTYPE = "result_itemtype";
	public static final int UI_DISPLAY_TIEM_DELAYED_IN_MILL = 150;

	private Bundle mSavedDataBundle;
	private TabHost mTabHost=null;
	private TabWidget mTabWidget;
	/**
	 * Created in onCreate with "show_title" set to false. They must exist before initTabHost runs.
	 */
	private Intent mIntentFrame,mIntentItem,mIntentSmartItem;
	/**
	 * Registers itself with LocalBroadcastManager when it is constructed, so creating it in
	 * onCreate is what starts listening.
	 */
	private GridItemClickReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_center_enter);
		mIntentFrame = new Intent(this, ResCenterFrameActivity.class);
		mIntentFrame.putExtra("show_title", false);
		mIntentItem = new Intent(this, ResCenterItemActivity.class);
		mIntentItem.putExtra("show_title", false);
		mIntentSmartItem = new Intent(this,ResCenterSmartItemActivity.class);
		mIntentSmartItem.putExtra("show_title", false);

		mReceiver = new GridItemClickReceiver();
		mSavedDataBundle = savedInstanceState;
		initTabHost(savedInstanceState);
	}
	
	/**
	 * Inflates a tab_indicator layout, puts imgRes into its tab_icon view and adds the tab under
	 * tag. The tags given here are the ids that later reach updateTabIcon.
	 */
	private void addTab(int imgRes,String tag,Intent intent,String tab_text){
    	RelativeLayout indicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator,null);
    	ImageView iv = (ImageView)indicator.findViewById(R.id.tab_icon);
    	iv.setImageResource(imgRes);
    	TabHost.TabSpec ts = mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(intent);
    	mTabHost.addTab(ts);
	}
	
	
	/**
	 * Tab order is fixed here: index 0 is smart stickers, 1 is frames and 2 is ornaments.
	 * updateTabIcon relies on these child positions.
	 */
	private void initTabHost(Bundle savedInstanceState) {
		mTabHost = getTabHost();
		mTabHost.setup();

	    addTab(R.drawable.material_smart_item_selector,TAG_SMARTITEM,mIntentSmartItem,"智能贴纸");
    	addTab(R.drawable.material_center_frame_selector,TAG_FRAME,mIntentFrame,"相框");
    	addTab(R.drawable.material_item_selector,TAG_ITEM,mIntentItem,"饰品");
		
		// Kept so updateTabIcon can reach every indicator by child index, not only the current
		// one.
		mTabWidget = (TabWidget)findViewById(android.R.id.tabs);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				updateTabIcon(tabId);
			}
		});
		// The first tab's selected icon and its visible highlight are applied directly below, not
		// left to the change listener.
		mTabHost.setCurrentTab(0);
		((ImageView)mTabHost.getCurrentTabView().findViewById(R.id.tab_icon)).setImageResource(R.drawable.smart_item_selected);
		((ImageView)mTabHost.getCurrentTabView().findViewById(R.id.tab_select_bg)).setVisibility(View.VISIBLE);;
	
	}
	
	/**
	 * Resets all three indicators to their selector drawables and hides every tab_select_bg. It
	 * then marks only the current tab, with a drawable chosen by tag. For example, "frame" gives
	 * frame_selected on the current tab. An unknown tag leaves icon_id at 0, so no tab appears
	 * selected.
	 */
	private void updateTabIcon(String tabId){
		((ImageView)mTabWidget.getChildAt(0).findViewById(R.id.tab_icon)).setImageResource(R.drawable.material_smart_item_selector);
		((ImageView)mTabWidget.getChildAt(1).findViewById(R.id.tab_icon)).setImageResource(R.drawable.material_center_frame_selector);
		((ImageView)mTabWidget.getChildAt(2).findViewById(R.id.tab_icon)).setImageResource(R.drawable.material_item_selector);
		((ImageView)mTabWidget.getChildAt(0).findViewById(R.id.tab_select_bg)).setVisibility(View.GONE);
		((ImageView)mTabWidget.getChildAt(1).findViewById(R.id.tab_select_bg)).setVisibility(View.GONE);
		((ImageView)mTabWidget.getChildAt(2).findViewById(R.id.tab_select_bg)).setVisibility(View.GONE);
		int icon_id = 0;
		if(tabId.equals("pack")){
			icon_id = R.drawable.pack_selected;
		}else if(tabId.equals(TAG_SMARTITEM)){
			icon_id = R.drawable.smart_item_selected;
		}else if(tabId.equals(TAG_FRAME)){
			icon_id = R.drawable.frame_selected;
		}else if(tabId.equals(TAG_ITEM)){
			icon_id = R.drawable.item_selected;
		}
		if(icon_id!=0){
			((ImageView)mTabHost.getCurrentTabView().findViewById(R.id.tab_icon)).setImageResource(icon_id);
			((ImageView)mTabHost.getCurrentTabView().findViewById(R.id.tab_select_bg)).setVisibility(View.VISIBLE);;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered itself in its constructor, so it is unregistered here from the
		// same application-context LocalBroadcastManager.
		if(mReceiver!=null){
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onBackPressed() {
		// Called from the receiver as well, so broadcast-driven closes also slide out to the
		// right.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	private class GridItemClickReceiver extends BroadcastReceiver{
		public GridItemClickReceiver(){
			IntentFilter filter = new IntentFilter();
			filter.addAction("broadcast_griditem_click");
			filter.addAction("broadcast_activitygroup_finish");
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			TSLog.v("Receive %s event", intent.getAction());
			// A group-finish broadcast simply closes the screen.
			if ("broadcast_activitygroup_finish".equals(intent.getAction())) {
				onBackPressed();
			} else {
				if ("broadcast_griditem_click".equals(intent.getAction())) {
					// The clicked item's broadcast Intent, with its extras, becomes the result
					// data with code RESULT_CANCELED before the screen closes.
					ResCenterEnterActivity.this.setResult(Activity.RESULT_CANCELED,intent);
					onBackPressed();
				}
			}
		}
	}


}
