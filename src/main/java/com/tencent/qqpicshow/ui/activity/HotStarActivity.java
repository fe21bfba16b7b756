/*
 * Hosts a two-page pager, with history faces on page 0 and hot-star recommendation on page 1, and
 * keeps the tab bar, Edit button and title in step with the visible page. Tab clicks and swipes
 * both move the page and call updateTab with the other tab index first and the target second.
 * Recommending goes through gotoRecommendPage, which opens HistoryFaceActivity in upload mode; the
 * returned path is uploaded by RecommendPicUploader while touches are blocked, and Back during
 * that time cancels the upload. A ResLoadPicThread is started in onCreate, shared with the pager
 * adapter and finished in onDestroy.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.hotstars.RecommendPicUploader;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.adapter.EmojiHeadPagerAdapter;
import com.tencent.qqpicshow.ui.view.EmojiPagerTabView;
import com.tencent.qqpicshow.ui.view.FaceRecordPagerSubView;
import com.tencent.qqpicshow.ui.view.MyViewPager;
import com.tencent.qqpicshow.ui.view.RecommendHeadImgView;
import com.tencent.qqpicshow.ui.view.TouchControlLayout;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;

public class HotStarActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request code for picking a face in HistoryFaceActivity; onActivityResult matches it together
     * with RESULT_CODE_FACE_PATH.
     */
    public static final int REQUEST_CODE_GET_RECOMMED_PATH = 0x00002013;
    private int mInitTabIndex = 0; //默认展示的界面为历史头像
    /**
     * True only between onCreate and the first onResume, so the history refresh is skipped on that
     * first resume.
     */
    private boolean mIsFirstCreated = false;
    private EmojiPagerTabView mPagerTab;
    private MyViewPager mPager;
    private EmojiHeadPagerAdapter mPagerAdapter;
    private Button mEditButton;
    private Button mCancelButton;
    private TextView mTitle;
    private TouchControlLayout mParentLayout;
    
    private ResLoadPicThread mLoader;

    private RecommendPicUploader mHeadImgShare;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_star_activity);
        initUI();
        initData();
        mIsFirstCreated = true;
    }
    
    private void initUI()
    {
        mParentLayout = (TouchControlLayout)findViewById(R.id.parent_tcl);
        mPager = (MyViewPager)findViewById(R.id.emoji_head_view_pager);
        mPagerTab = (EmojiPagerTabView)findViewById(R.id.pager_tab_view);
        mCancelButton = (Button)findViewById(R.id.history_face_cancel_btn);
        mEditButton = (Button)findViewById(R.id.history_face_edit_btn);
        mTitle = (TextView)findViewById(R.id.history_face_title_tv);
        mCancelButton.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
    }
    
    /**
     * Public so other code can unblock touches that onActivityResult turned off when an upload
     * began.
     */
    public void enableTouch()
    {
        mParentLayout.setTouchable(true);
    }
    
    private void initData()
    {
        // Started before the adapter is built, because the adapter receives this loader.
        mLoader = new ResLoadPicThread(this);
        mLoader.start() ;
        mHeadImgShare = new RecommendPicUploader(this);
        mPagerTab.setInitTabIndex(mInitTabIndex)
                .setTabClickListener(mOnTabClickListener).init();
        mPagerAdapter = new EmojiHeadPagerAdapter(this,mLoader,getIntentPackData());
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(mOnPageChangeListener);
        // Edit applies only to the history page at index 0, so it is hidden when the initial tab
        // is the hot-star page.
        if(1 == mInitTabIndex){
            mEditButton.setVisibility(View.GONE);
        }else{
            mEditButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Collects the caller's extras into a bundle for the pager pages, using the same keys
     * HistoryFaceActivity reads.
     */
    public FaceRecordPagerSubView.IntentPackData getIntentPackData(){
        Intent intent = getIntent();
        FaceRecordPagerSubView.IntentPackData mIntentPackData = new FaceRecordPagerSubView.IntentPackData();
        mIntentPackData.isNeedDataBack = intent.getBooleanExtra(HistoryFaceActivity.INTENT_KEY_NEED_DATA_BACK,false);
        mIntentPackData.isFromOtherApp = intent.getBooleanExtra("IsFromOtherApp", false);
        mIntentPackData.isFromWeiChat = intent.getBooleanExtra("IsFromWeixin", false);
        mIntentPackData.isFromQZone = intent.getBooleanExtra("IsFromQZone", false);
        return mIntentPackData;
    }
    
    private EmojiPagerTabView.OnTabClickListener mOnTabClickListener = new EmojiPagerTabView.OnTabClickListener()
    {
        @Override
        public void onHotStarTabClicked()
        {
            // With two pages the hot-star page is index 1; the switch only happens when it is not
            // already showing.
            int totalTabCount = 2;
            if(mPager.getCurrentItem() != (totalTabCount -1)){
                mPagerTab.updateTab(0, totalTabCount -1);
                mPager.setCurrentItem(totalTabCount -1 , true);
            }
            mEditButton.setVisibility(View.GONE);
            // 记录点击事件
            AnalysisAdapter.getInstance().reportEvent(getApplicationContext(), "stat_hotstar_tab_click_star");
        }
        
        @Override
        public void onHistoryTabClicked()
        {
            if(mPager.getCurrentItem() != 0){
                mPagerTab.updateTab(1, 0);
                mPager.setCurrentItem(0 , true);
            }
            mEditButton.setVisibility(View.VISIBLE);
            // 记录点击事件
            AnalysisAdapter.getInstance().reportEvent(getApplicationContext(), "stat_hotstar_tab_click_histroy"); 
        }
    };
	
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageSelected(int position)
        {
            // Keeps the tab bar in step with swipes, e.g. reaching page 0 calls updateTab(1, 0),
            // as onHistoryTabClicked does.
            mPagerTab.updateTab(position == 0?1:0,position);
            if(position == 0){
                mEditButton.setVisibility(View.VISIBLE);
            }else{
            	mEditButton.setVisibility(View.GONE);
            }
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2){}
        @Override
        public void onPageScrollStateChanged(int arg0) {}
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        // Every resume after the first asks the adapter to update the history faces.
        if(!mIsFirstCreated){
            mPagerAdapter.updateHistoryFace();
        }
        mIsFirstCreated = false;
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loader thread and detaches the adapter so the pages are released, then clears
        // the uploader.
        if (null != mLoader) {
            mLoader.finish();
        }
        if (null != mPager) {
            mPager.setAdapter(null);
        }
        if (null != mHeadImgShare) {
            mHeadImgShare.clear();
            mHeadImgShare = null;
        }
    }

    @Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_face_cancel_btn:
            {
                // A true result is treated as having left edit mode, so the normal title, tabs,
                // Edit button and paging come back; false closes the screen.
                if (mPagerAdapter.clickCancel()) {
                    mEditButton.setVisibility(View.VISIBLE);
                    mTitle.setText(getString(R.string.emoji_head_title));
                    mPagerTab.setVisibility(View.VISIBLE);
                	mPager.enableScrollPager(true);
                } else {
                    onBackPressed();
                }
                break;
            }
            case R.id.history_face_edit_btn:
            {
                // While editing, the tabs are hidden and paging is locked so the page cannot
                // change mid-edit.
                mPagerTab.setVisibility(View.GONE);
                mEditButton.setVisibility(View.GONE);
                mPager.enableScrollPager(false);
                mPagerAdapter.clickEditBtn();
                mTitle.setText(getString(R.string.edit));
                break;
            }
        }
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // 如果是从登录页面回来，则跳转到推荐页面
        if ((requestCode == RecommendHeadImgView.HOT_STAR_RECOMMEND_LOGIN_REQUEST_CODE) &&
                (resultCode == LoginActivity.LOGIN_RESULT_CODE) && (data != null)) {
            int loginResult = data.getIntExtra("intent_key_login_result", -1);
            if (0 == loginResult) {
                gotoRecommendPage();
            }
        }
        
        // The face path comes from HistoryFaceActivity running in upload mode.
        if (requestCode == HotStarActivity.REQUEST_CODE_GET_RECOMMED_PATH
                && resultCode == HistoryFaceActivity.RESULT_CODE_FACE_PATH)
        {
                if (data != null)
                {
                    String facePath = data
                            .getStringExtra(HistoryFaceActivity.INTENT_KEY_FACE_PATH);
                    TSLog.d("facePath:" + facePath);
                    // Without a network only a toast is shown; otherwise touches are blocked and a
                    // loading view is shown before the upload starts.
                    if(!NetworkUtil.isNetworkAvailable()){
	                    showToast(getString(R.string.upload_pic_fail_please_retry));
                    }else{
	                    mParentLayout.setTouchable(false);
                        showLoadingView(getString(R.string.recommending_please_wait));
                        mHeadImgShare.uploadHeadImg(facePath);
                    }
                }
        }
    }

    @Override
	public void onBackPressed() {
        // Touches being disabled marks an upload in progress, so Back cancels it and unblocks the
        // screen instead of leaving.
        if(!mParentLayout.isTouchable()){
            mHeadImgShare.cancelUploadTask();
            mParentLayout.setTouchable(true);
            dismissLoadingView();
            showToast(getString(R.string.cancel_recommend));
        }else{
            super.onBackPressed();
        }
    }
    
    /**
     * Public so pager pages can enable or dim the Edit button; a disabled button also gets the
     * grey text colour and half alpha.
     */
    public void setEditable(boolean enable){
        mEditButton.setEnabled(enable);
    	if(!enable){
           mEditButton.setTextColor(getResources().getColor(
                   R.color.next_step_unenabled));
           Util.setViewBgAlpha(mEditButton, 0.5f);
    	}else{
           mEditButton.setTextColor(getResources()
                   .getColor(R.color.text_color1));
           Util.setViewBgAlpha(mEditButton, 1f);
    	}
    }
    
	// 跳转到推荐热度的业务逻辑处理
	public void gotoRecommendPage()
	{
	    going = false;
		// Opens the face picker in upload mode; the chosen path returns to onActivityResult under
		// REQUEST_CODE_GET_RECOMMED_PATH.
		Intent intent = new Intent(this, HistoryFaceActivity.class);
		intent.putExtra(HistoryFaceActivity.INTENT_KEY_TASK_TYPE, HistoryFaceActivity.TASK_TYPE_GET_PATH_AND_UPLOAD_TASK);
		gotoActivityForResult(intent, REQUEST_CODE_GET_RECOMMED_PATH);
	}
}
