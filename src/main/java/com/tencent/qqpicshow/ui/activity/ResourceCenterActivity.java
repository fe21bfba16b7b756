/*
 * Activity that lists the non-empty decoration packages, highest id first, in a pager backed by
 * DownloadSuitePageAdapter. A screen indicator with one dot per package tracks the visible page.
 * When the caller asked for a suite, the activity returns the chosen suite id as its result and
 * finishes.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.model.DecoPackage;
import com.tencent.qqpicshow.ui.adapter.DownloadSuitePageAdapter;
import com.tencent.qqpicshow.ui.view.ScreenIndicatorWidget;
import com.tencent.qqpicshow.ui.view.ShareNavBar;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResourceCenterActivity extends BaseActivity {
	public static final String EXT_REQUEST_SUITE = "request_suite";
	public static final String PARAM_RESULT_TYPE = "result_type";
	public static final String PARAM_RESULT_ID = "result_id";

	public static final int RESULT_TYPE_SUITE = 1;

	private ViewPager mViewPager;
	private ScreenIndicatorWidget mIndicator;
	private ShareNavBar mNavBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resource_center_layout);

		mIndicator = (ScreenIndicatorWidget) findViewById(R.id.id_content_indicator);

		mViewPager = (ViewPager) findViewById(R.id.id_content_viewpager);
		mIndicator = (ScreenIndicatorWidget) findViewById(R.id.id_content_indicator);
		mNavBar = (ShareNavBar) findViewById(R.id.navbar);

		initDownloadSuitAdapter();
	}
	
	/**
	 * Rebuilds the dots from scratch, so calling it again does not stack extra dots. current must
	 * be below size to mark a valid dot.
	 */
	private void initIndicator(int current, int size){
		mIndicator.setVisibility(View.VISIBLE);
		mIndicator.removeAllViews();
		
		for(int i = 0; i < size; i++){
			mIndicator.addIndicator();
		}
		
		mIndicator.setCurrentScreen(current);
	}
	
	public void initDownloadSuitAdapter(){
		List<DecoPackage> decoPackageList = null;
		decoPackageList = ResourceManager.getInstance()
		.getUnEmptyPackageSortById();
		// Subtracting ids sorts in descending order. For ids 3 and 7, 7 comes first.
		Collections.sort(decoPackageList, new Comparator<DecoPackage>(){

			@Override
			public int compare(DecoPackage decoPackage, DecoPackage decoPackage1) {
				return decoPackage1.id - decoPackage.id;
			}
			
		});
		
		TSLog.d("download package num:" + decoPackageList.size());
		
		PagerAdapter adapter = new DownloadSuitePageAdapter(this, decoPackageList);
		mViewPager.setAdapter(adapter);
		
		
		// The indicator and its listener are used only for two or more packages. With one or none,
		// the indicator is made INVISIBLE, which keeps its space in the layout.
		if ((ArrayUtil.len(decoPackageList)) > 1) {
            int count = decoPackageList.size();

            initIndicator(0, count);

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

                @Override
                public void onPageScrollStateChanged(int arg0) {
                    
                }

                @Override
                public void onPageScrolled(int position, float offset, int pixelOffset) {
                    if(mIndicator.getCurrentIndex() != position && mIndicator.getChildCount() > position){
                        TSLog.d("on page scrolled");
                        mIndicator.setCurrentScreen(position);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    
                }
                
            });
        } else {
            mIndicator.setVisibility(View.INVISIBLE);
            mViewPager.setOnPageChangeListener(null);
        }
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
	    // This detaches the downloader's view listener, so it no longer points at this activity's
	    // views.
	    ResourceDownloader.getInstance().removeViewListener();
	    
	    if (mViewPager != null) {
            mViewPager.setAdapter(null);
            mViewPager.removeAllViews();
        }
	}

	/**
	 * Returns false when the extra is absent.
	 */
	public boolean isRequestForSuite() {
		return getIntent().getBooleanExtra(EXT_REQUEST_SUITE, false);
	}

	/**
	 * The result carries RESULT_TYPE_SUITE together with the id, so the caller can tell what kind
	 * of item came back. The activity closes at once.
	 */
	public void setResultWithSuiteId(int suiteId) {
		Intent intent = new Intent();
		intent.putExtra(PARAM_RESULT_TYPE, RESULT_TYPE_SUITE);
		intent.putExtra(PARAM_RESULT_ID, suiteId);
		setResult(RESULT_OK, intent);
		finish();
	}
}
