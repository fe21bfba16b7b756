/*
 * Runs a full-screen, two-tab screen for editing an item's cloud text element: one tab edits the
 * text and the other picks a style pattern. The item and its element come from the launching
 * intent, and the element's current content and pattern seed both tabs. On completion, the wrapped
 * text and pattern are requested through CloudSubtitle, and each callback is posted to mHandler,
 * where it races a timeout message. While a request is pending, the tabs, the complete button and
 * broadcast listeners are locked. On success the returned bitmap is saved and written into the
 * element, and the activity finishes with RESULT_OK.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.ItemManager;
import com.tencent.qqpicshow.model.element.CloudTextElement;
import com.tencent.qqpicshow.model.element.Element;
import com.tencent.qqpicshow.model.jce.CloudSubtitle;
import com.tencent.qqpicshow.ui.view.LoadingView;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.TextUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.util.NetworkUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class ShakeTextActivity extends TabActivity
{
	public static final String ITEM_ID = "item_id";
    
    public static String mNewContent = null;
    public static final String MAX_TEXT_COUNT = "max_text_count";
    
    /**
     * Timeout in milliseconds (10*1000 = 10 seconds), used as the delay of handler message 0 after
     * each request.
     */
    public static int CLOUDTEXT_TIMEOUT = 10*1000;
    
    private TabHost mTabHost;  
    private TabWidget mTabWidget;
    
    private LocalActivityManager activityManager; 
    
    private LoadingView mLoadingView = null;
    
    private CloudSubtitle mCloudSubtitle;
    private CloudSubtitle.Listener mCloudTextListener;
    
    /**
     * Content and pattern at entry, replaced in initData; the complete button compares them with
     * the tabs' current values to decide whether a request is needed.
     */
    private String mContent = "";  
    private String mPattern = "";
    
    private String mFilePath;
    
    /**
     * Set true when a request is sent and false by the timeout, so a response arriving after the
     * timeout is dropped.
     */
    private boolean mCloudTextEffect = true;
    
    private int itemid;
    private int elementIndex;
    private CloudTextElement cloudTextElement;
    CloudTextElement.CloudData cloudData;
    
    private int maxTextCount;
    private int mScreenWidth;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	DisplayMetrics dm = new DisplayMetrics();  
	getWindowManager().getDefaultDisplay().getMetrics(dm); 
	// Screen width in pixels, later reduced by 46dp to get the wrapping width for the text.
	mScreenWidth= dm.widthPixels;
	
	 // Window features must be requested before setContentView, which initUI calls afterwards.
	 requestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉标题栏  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//选择全屏
	
	mLoadingView = new LoadingView(this);
	
	// initData runs before initTabHost because the tabs are built from mContent, mPattern and
	// maxTextCount.
	initData();
	initUI();
	
	initTabHost();
    }
    
    
    /**
     * Sends a local broadcast carrying a "touchable" flag: false when a request starts, true when
     * it ends by timeout, failure or success.
     */
    private void updateSubActivityTouchMode(boolean touchable) {
	Intent i = new Intent();
	i.setAction("com.tencent.qqpicshow.updatetouchmode");
	i.putExtra("touchable", touchable);
	LocalBroadcastManager.getInstance(getApplicationContext())
			.sendBroadcast(i);
	
}
    
    private void initUI(){
	 setContentView(R.layout.shaketext);
	
	findViewById(R.id.complete_btn).setOnClickListener(new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// If neither the text nor the pattern changed, there is nothing to request and the
			// screen just closes.
			if(mContent.equals(InputCardTextActivity.getContent()) && TextUtils.equals(mPattern, CloudtextHistoryActivity.getPattern()) ){
				onBackPressed();
			}else{
				if(!NetworkUtil.isNetworkAvailable()){
					sendNetWorkInvalidBroadcast();
				}else{
					final String content = InputCardTextActivity.getContent();
					if(content.trim().equals("")){
						Util.showToast(ShakeTextActivity.this, "输入内容不能为空");
					}else{
						TextUtil textUtil = new TextUtil();
						// Wraps the text for an 18dp text size and a width of screen minus 46dp;
						// for example, if 46dp is 92 px on a 720 px wide screen, the width passed
						// is 628.
						String string = textUtil.convertString(content, Util.dip2px(ShakeTextActivity.this, 18), mScreenWidth - Util.dip2px(ShakeTextActivity.this, 46));
						// The loading view, sub-activities, tabs and button are all locked before
						// the request so a second request cannot start while one is pending.
						mLoadingView.showLoadingView("");
						updateSubActivityTouchMode(false);
						updateTabhostClickable(false);
						findViewById(R.id.complete_btn).setClickable(false);
						getCloudText("0", CloudtextHistoryActivity.getPattern(), string);
					}
				}
				
			}
			
		}
	});
	 
	findViewById(R.id.back_rl).setOnClickListener(new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
                             onBackPressed();	
		}
	});
    }
    
    /**
     * Relies on mTabWidget, which initTabHost assigns.
     */
    private void updateTabhostClickable(boolean b){
	for(int i = 0;i < mTabWidget.getChildCount();i++){
	    mTabWidget.getChildAt(i).setClickable(b);
	}
    }
    
    private void sendNetWorkInvalidBroadcast(){
	Intent intent = new Intent();
	intent.setAction(getResources().getString(R.string.network_invalid_broadcast));
	LocalBroadcastManager.getInstance(
	    getApplicationContext()).sendBroadcast(intent);
    }
    
    /**
     * Finishes the activity if the intent is missing, the id is not positive, the item is unknown,
     * or no action element has subtype 14.
     */
    private void initData(){
	Intent intent = getIntent();
	if(intent == null){
	    finish();
	    return;
	}
	
	itemid = intent.getIntExtra("hotitem_id", 0);
	if(itemid <= 0){
	    finish();
	    return;
	}
	
	elementIndex = intent.getIntExtra("hotitem_index", 0);
	
	Item item = ItemManager.getInstance().getItem(itemid);
    
    if(item == null){
	    finish();
	    return;
	}
    
    List<Element> temList = item.getActionElement(1);
    
    if(temList != null){
	for(int i = 0; i < temList.size(); i++){
	    // The loop does not break, so when several elements match, the last one is used.
	    if(temList.get(i).subtype == 14){
		cloudTextElement = (CloudTextElement) temList.get(i);
		
	    }
	}
    }
    
    if(cloudTextElement == null){
	finish();
	return;
    }
    
    cloudData = (CloudTextElement.CloudData)cloudTextElement.getData();
    
    mContent = cloudData.content;
    mPattern = cloudData.pattern;
    
    maxTextCount = cloudTextElement.getMaxnum();
    
    Log.i("test_log", "pre = " + mPattern);
    
    // Seeds the history tab's shared pattern so the complete button compares against the starting
    // pattern.
    CloudtextHistoryActivity.setPattern(mPattern);
    
    }
    
    private void addTab(String indicator , String tag , Intent intent){  
	RelativeLayout relativeLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.text_tab_indicator, null);  
      TextView iv = (TextView)relativeLayout.findViewById(R.id.tab_text);  
      iv.setText(indicator);
      ImageView view = (ImageView) relativeLayout.findViewById(R.id.tab_icon);
      TabHost.TabSpec ts = mTabHost.newTabSpec(tag).setIndicator(relativeLayout).setContent(intent);  
      mTabHost.addTab(ts);  
    }  
    
    /**
     * Highlights tab k: its icon is shown and its text turns white, while every other tab hides
     * its icon and uses the text_color9 resource.
     */
    private void updateTagImg(int k){
	for (int i = 0; i < mTabWidget.getTabCount(); i++) {
		 View v = mTabWidget.getChildTabViewAt(i);
		 ImageView iv=(ImageView)v.findViewById(R.id.tab_icon);
		 ImageView ivBg=(ImageView)v.findViewById(R.id.tab_icon);
		 TextView tv=(TextView)v.findViewById(R.id.tab_text);
		 if (i == k){
		     ivBg.setVisibility(View.VISIBLE);
		     tv.setTextColor(Color.WHITE);
		 }else{
		     ivBg.setVisibility(View.GONE);	 
		     tv.setTextColor(getResources().getColor(R.color.text_color9));
		 }
		}
    }
    
    /**
     * 向服务器请求云文字
     */
    public void getCloudText(String mode,String pattern,String content){
	// Drops any timeout still pending from an earlier request so it cannot fire during this one.
	mHandler.removeMessages(0);
	
    mCloudSubtitle = new CloudSubtitle();
    mCloudSubtitle.mode = mode;
    mCloudSubtitle.screen = 1280;
    mCloudSubtitle.title = content;
    mCloudSubtitle.reqPatten = pattern;
    // A new listener is made for each request; the handler compares its identity with
    // mCloudTextListener to ignore responses to older requests.
    mCloudTextListener = new CloudSubtitle.Listener() {
	
		public void onResponse(int retCode, String newPattern, Bitmap newBitmap, int usedTime) {
			// The callback only packs its arguments into a ResponseMessage and posts it, so all
			// state changes happen in mHandler.
			if(isFinishing()) {
				return;
			}
		    
		    Message msg = mHandler.obtainMessage(1);
			ResponseMessage rm = new ResponseMessage();
			rm.listener = this;
			rm.bitmap = newBitmap;
			rm.retCode = retCode;
			rm.pattern = newPattern;
			msg.obj = rm;
			mHandler.sendMessageDelayed(msg, 0);
		}
	};
	
	mCloudTextEffect = true;
	mCloudSubtitle.sendRequest(mCloudTextListener);
	
	/*超时处理*/
	mHandler.sendEmptyMessageDelayed(0, CLOUDTEXT_TIMEOUT);
	return;
    }
    
    /**
     * Reports the text and pattern as a URL-encoded query string; for example, content "a b" with
     * a null pattern gives "text=a+b&mode=".
     */
    private void reportCloudtextData(String content,String pattern){
	if(pattern == null){
	    pattern = "";
	}
	
	String report_value = "text=" + URLEncoder.encode(content) + "&mode=" + URLEncoder.encode(pattern);
	    HashMap<String, String> data_map = new HashMap<String, String>();
	    data_map.put("stat_cloud_shake", report_value);
	    
	AnalysisAdapter.getInstance().reportEvent(ShakeTextActivity.this, "stat_cloud_shake", data_map);
		
    }
    
    /**
     * Builds two tabs: the text tab gets the content and max count, and the style tab gets the
     * pattern, with null turned into "".
     */
    private void initTabHost(){
    	mTabHost = getTabHost();
    	
        activityManager = new LocalActivityManager(this, false);

        mTabHost.setup(); 

        Intent intent = new Intent(this, InputCardTextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("content", mContent);
        bundle.putInt(MAX_TEXT_COUNT, maxTextCount);
        intent.putExtras(bundle);
        
        Bundle historyBundle = new Bundle();
        Intent historyIntent = new Intent(this, CloudtextHistoryActivity.class);
        historyBundle.putString("pattern", mPattern == null ? "" : mPattern);
        historyIntent.putExtras(historyBundle);
        
        addTab("文字", "tab1" , intent);
        addTab("样式", "tab2" , historyIntent);
        
        mTabWidget =(TabWidget) findViewById(android.R.id.tabs);
        // The change listener is not yet attached, so the first tab's highlight is applied
        // directly.
        mTabHost.setCurrentTab(0);
        updateTagImg(0);
	    //绑定TabHost事件处理器
        mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
            public void onTabChanged(String tabName) {
                updateTagImg(mTabHost.getCurrentTab());
            }
        });
    }
    
    
    /**
     * Message 0 is the request timeout and message 1 carries a ResponseMessage; both run on the
     * thread that created the activity.
     */
    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		    switch (msg.what) {
		    //请求超时的情况处理
		    case 0:
			mLoadingView.dismissTips();
			// Removes a response already queued, and clearing mCloudTextEffect drops any response
			// that arrives later.
			removeMessages(1);
			updateSubActivityTouchMode(true);
			updateTabhostClickable(true);
			findViewById(R.id.complete_btn).setClickable(true);
			
			mCloudTextEffect = false;
			Util.showToast(ShakeTextActivity.this, "网络不给力,请稍后重试");
			break;
		    //请求响应时的处理
		    case 1:
			ResponseMessage rm = (ResponseMessage)msg.obj;
			// A response to an earlier request is ignored.
			if (rm.listener != mCloudTextListener) {
			    break;
			}
			//如果因为超时已经将提示关闭，此时响应回来了，数据将被丢弃。
			removeMessages(0);
			mLoadingView.dismissTips();
			//mCloudTextEffect用于标示是否是已经超时
			if (!mCloudTextEffect || isFinishing()) {
			    return;
			}
			Bitmap tempCloudBitmap = rm.bitmap;
			String pattern = rm.pattern;
			int retCode = rm.retCode;
			// A null or recycled bitmap counts as failure: the controls are unlocked, a toast is
			// shown, and the screen stays open.
			if(tempCloudBitmap == null || tempCloudBitmap.isRecycled()){
			    mFilePath = null;
			    updateSubActivityTouchMode(true);
			    Util.showToast(ShakeTextActivity.this, "网络不给力,请稍后重试");
			    updateTabhostClickable(true);
		    	findViewById(R.id.complete_btn).setClickable(true);
			    return;
			}
			
			// The file is saved under the storage home's ".cloud" directory.
			mPattern = pattern;
			mFilePath = BitmapUtil.saveTempCloudTextBmpToFileDir(tempCloudBitmap, Configuration.getInstance().getStorageHome()
				    .getPath() + "/.cloud");
			
			updateSubActivityTouchMode(true);
			updateTabhostClickable(true);
	    	findViewById(R.id.complete_btn).setClickable(true);
			
			/*
			 * 成功拿到了效果图
			 * */
			
			CloudTextElement.CloudData cloudData = new CloudTextElement.CloudData();
			
			// The stored content is rewrapped from the current input with the same size and width
			// used for the request.
			cloudData.content = new TextUtil().convertString(InputCardTextActivity.getContent(), Util.dip2px(ShakeTextActivity.this, 18), mScreenWidth - Util.dip2px(ShakeTextActivity.this, 46));
			cloudData.pattern = pattern;
			
			// The element is updated twice: first with the text and pattern data, then with the
			// bitmap.
			cloudTextElement.setData(cloudData, false);
			cloudTextElement.setData(tempCloudBitmap, false);
			reportCloudtextData(cloudData.content,mPattern);
			
			// RESULT_OK tells the caller the element was changed.
			setResult(Activity.RESULT_OK);
			finish();
			break;

		    default:
			break;
		    }
		};
    };
    
    @Override
	protected void onDestroy() {
		// Removing both message types keeps the handler from touching views after the activity is
		// destroyed.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		super.onDestroy();
	}
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
			// Applies the bottom_out exit animation after the activity begins finishing.
			overridePendingTransition(0, R.anim.bottom_out);
    }
    
	/**
	 * Carries the callback arguments to the handler, plus the listener that produced them so stale
	 * responses can be told apart.
	 */
	class ResponseMessage {
		CloudSubtitle.Listener listener;
		String pattern;
		Bitmap bitmap;
		int retCode;
	}
}
