/*
 * Shows a three-page introduction in a ViewPager, each page an image decoded at screen size, with
 * a dot indicator that follows the selected page. On the last page, a tap or a leftward drag of
 * more than 100 pixels ends the introduction through finishiByCondition, which acts only on its
 * first call. When the activity is started with the first_run extra set, finishing records the
 * current version name in the preference store and opens MajorActivity, and the back key does
 * nothing. onDestroy recycles the bitmap of every page.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.PkgManager;
import com.tencent.qqpicshow.ui.adapter.IntroduceViewPageAdapter;
import com.tencent.qqpicshow.ui.view.ScreenIndicatorWidget;
import com.tencent.qqpicshow.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class UsageIntroduceActivity extends BaseActivity
{
	public static final String PARAM_FIRST_RUN = "first_run";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce);
		// getMetrics must precede setFlipPageImg because the page images are decoded at mWidth by
		// mHeight.
		getMetrics();
		setFlipPageImg();
	}

	private ViewPager viewPager;
	DisplayMetrics dm = new DisplayMetrics();
	private int mWidth;
	private int mHeight;
	private ScreenIndicatorWidget mIndicator;
	private boolean shouldAutoAnimate = true;
	private Runnable autoFadeAnimation = null;
	/**
	 * Index of the selected page; the page change listener updates it and the touch listener reads
	 * it to detect the last page.
	 */
	private int mCurrentItem = 0;
	private List<View> imgViews = null;
	private IntroduceViewPageAdapter mViewPageAdapter;
	/**
	 * Request code checked in onActivityResult, where a successful result opens MajorActivity.
	 */
	private final int REQUEST_CODE_LOGIN = 11;
	
	private void getMetrics() {
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
	}

	/**
	 * Returns false when the extra is absent.
	 */
	public boolean firstRun() {
		return savedIntent.getBooleanExtra(PARAM_FIRST_RUN, false);
	}
	
	/**
	 * Adds one indicator dot per page and selects the first; setFlipPageImg calls it once with the
	 * page count.
	 */
	public void initScreenIndigator(int count) {
		// 初始化圆点指示器
		mIndicator = (ScreenIndicatorWidget) findViewById(R.id.screen_indicator);
		// 设置未选择的指示器圆点id
		mIndicator
				.setIndicate_not_selected(R.drawable.introduce_indicator_not_selected);
		// 设置已选择的指示器圆点id
		mIndicator.setIndicate_selected(R.drawable.introduce_indicator_selected);
		for (int i = 0; i < count; i += 1) {
			mIndicator.addIndicator(); // 设置指示器圆点
		}
		mIndicator.setCurrentScreen(0);
	}

	private String[] getImageUrl() {
		String[] mImageUrls = new String[] { "introduce1.jpg",
				"introduce2.jpg", "introduce3.jpg" };
		return mImageUrls;
	}

	List<View> getImageVies() {
		List<View> imgViews = new ArrayList<View>();

		String[] imgUrls = getImageUrl();
		Context context = getApplicationContext();
		for (int i = 0; i < imgUrls.length; i++) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.introduce_view, null);
			layout.findViewById(R.id.parent);
			ImageView content = (ImageView) layout.findViewById(R.id.content);
			// Each name gets the same prefix before the lookup, and the bitmap is scaled to the
			// screen width and height; it becomes the view background, where onDestroy finds it to
			// recycle.
			Bitmap bmp = BitmapUtil.getBitmapFromLocalWithUrl("http://res/" + imgUrls[i],mWidth,mHeight, false);
			content.setBackgroundDrawable(new BitmapDrawable(bmp));
			imgViews.add(layout);
		}
		return imgViews;
	}

	protected void setFlipPageImg() {
		viewPager = (ViewPager) findViewById(R.id.viewpager_widget);
		imgViews = getImageVies();
		// The pages are built before the indicator so its dot count equals imgViews.size().
		initScreenIndigator(imgViews.size());
		mViewPageAdapter = new IntroduceViewPageAdapter(this, imgViews);
		viewPager.setAdapter(mViewPageAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageCHangeListener());
		viewPager.setOnTouchListener(new MyOnTouchListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
			Intent i = new Intent();
			i.setClass(this, MajorActivity.class);
			gotoActivity(i);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Set by the first call of finishiByCondition, so later calls from touch events or the back
	 * key return at once.
	 */
	private boolean finished;

	private void setFirstRunTag() {
		BaseApp app = (BaseApp) getApplicationContext();
		// Stores the running version name under app_first_run_flag.
		app.getPreferenceStore().put("app_first_run_flag", PkgManager.getCurrentVersionName(this));
	}

	public void finishiByCondition() {
		if (finished)
			return;// 防止页面重复finish
		finished = true;
		if (firstRun()) {
			setFirstRunTag();
			Intent i = new Intent();
			i.setClass(this, MajorActivity.class);
			gotoActivity(i);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Only BitmapDrawable backgrounds are recycled, which includes the ones set in
		// getImageVies.
		for (int i = 0; i < imgViews.size(); i++) {
			ImageView content = (ImageView) imgViews.get(i).findViewById(
					R.id.content);
			Drawable background = content.getBackground();
			if (background != null && background instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) background;
				Bitmap bmp = bd.getBitmap();
				if (bmp != null) {
					bmp.recycle();
				}
			}
		}
		super.onDestroy();
	}
	
	
	//点击返回键之前的动作
		@Override
		public void onBackPressed() {
			// During a first run the back key is ignored, so the user leaves through the last
			// page.
			if(!firstRun()){
				finishiByCondition();
				super.onBackPressed();
			}	
		}

	/**
	 * lastX is recorded on finger down. On the last page, an up event within 2 pixels of it counts
	 * as a tap, and a move more than 100 pixels left of it counts as swiping past the end; both
	 * end the introduction and consume the event, while returning false lets the ViewPager handle
	 * it. Example: a down at 400 followed by a move to 280 gives 120, which is over 100.
	 */
	class MyOnTouchListener implements View.OnTouchListener {
		private float lastX = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				float nowX = event.getX();
				if (mCurrentItem == imgViews.size() - 1) {
					if (Math.abs(lastX - nowX) < 2) {
						finishiByCondition();
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mCurrentItem == imgViews.size() - 1) {
					if (lastX - event.getX() > 100) {
						finishiByCondition();
						return true;
					}
				}
				break;
			}
			return false;
		}
	}

	class MyOnPageCHangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the indicator dots in step with the pager.
			mCurrentItem = arg0;

			if (mIndicator != null) {
				mIndicator.setCurrentScreen(mCurrentItem);
			}
		}
	}
}
