/*
 * Hosts a full-screen two-tab editor for cloud subtitles, with InputCardTextActivity on the "文字"
 * (text) tab and CloudtextHistoryActivity on the "样式" (style) tab, and turns the entered text into
 * a rendered image. The current text and pattern are read through static getters on those two tab
 * activities, so this class shares that state with them. On the complete button, getCloudText
 * sends a CloudSubtitle request and schedules a timeout message; the response is posted back to
 * mHandler as a second message type. One of the two handler branches then restores the UI, or the
 * image is saved and the activity finishes with RESULT_OK. While a request is pending, the tabs,
 * the complete button and touch in the sub-activities are disabled.
 */
package com.tencent.qqpicshow.ui.activity;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.tencent.qqpicshow.model.jce.CloudSubtitle;
import com.tencent.qqpicshow.ui.view.LoadingView;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.TextUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.util.NetworkUtil;

import java.net.URLEncoder;
import java.util.HashMap;

public class DressCloudTextActivity extends TabActivity{

	public static final String CONTENT = "content";
	public static final String PATTERN = "pattern";
	public static final String EDITITEM_UUID = "uuid";
	public static final String FILEPATH = "filepath";
	public static final String MAX_TEXT_COUNT = "max_text_count";
    public static String mNewContent = null;
    /**
     * Timeout in milliseconds (10 s), read each time getCloudText schedules its timeout message.
     */
    public static int CLOUDTEXT_TIMEOUT = 10 * 1000;

	private TabHost mTabHost;
	private TabWidget mTabWidget;

	private LocalActivityManager activityManager;
	private int elementIndex;
	private int mScreenWidth;
	private LoadingView mLoadingView = null;
	private String mContent = "";
	private String mPattern ="";
	private String mUUID;
	private String mFilePath;
	private int itemid , maxTextCount;
	private CloudSubtitle mCloudSubtitle;
	private CloudSubtitle.Listener mCloudTextListener;
	/**
	 * Set true when a request starts and false when it times out, so a response that arrives after
	 * its own timeout is dropped instead of finishing the activity.
	 */
	private boolean mCloudTextEffect = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        // Must run before setContentView, which initUI calls later; requesting a window feature
        // after content is set is rejected by the platform.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mLoadingView = new LoadingView(this);
		// initData must come before initTabHost, because the tab intents carry mContent,
		// maxTextCount and mPattern.
		initData();
		initUI();
		initTabHost();
	}
	
	private void initUI() 
	{
		setContentView(R.layout.shaketext);
		findViewById(R.id.complete_btn).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// A request is sent when the text is blank, the text differs from the last sent
				// content, or the history tab's pattern changed. With unchanged text and the same
				// pattern, the screen just closes without setting a result.
				if(InputCardTextActivity.getContent().trim().equals("") || !mContent.equals(InputCardTextActivity.getContent())
						|| !TextUtils.equals(mPattern, CloudtextHistoryActivity.getPattern()))
				{
					if (NetworkUtil.isNetworkAvailable())
					{
						mContent = InputCardTextActivity.getContent();
						if(mContent.trim().equals(""))
							Util.showToast(DressCloudTextActivity.this, "输入内容不能为空");
						else
						{
							// Passes the text to TextUtil.convertString with an 18dp size and the
							// screen width less 46dp, e.g. 720 px at density 2 gives 720 − 92 =
							// 628 px. The converted string is what is sent and later returned as
							// CONTENT.
							mContent = new TextUtil().convertString(mContent, Util.dip2px(DressCloudTextActivity.this, 18.0f), mScreenWidth - Util.dip2px(DressCloudTextActivity.this, 46.0f));
							// Locks the UI until the handler's timeout or response branch
							// re-enables the tabs, the button and sub-activity touch.
							mLoadingView.showLoadingView("");
							updateSubActivityTouchMode(false);
							updateTabhostClickable(false);
							findViewById(R.id.complete_btn).setClickable(false);
							getCloudText("0", CloudtextHistoryActivity.getPattern(), mContent);
						}
					}
					else
						sendNetWorkInvalidBroadcast();
				}
				else
					onBackPressed();
			}
		});
		findViewById(R.id.back_rl).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	/**
	 * Walks every child of the tab strip, so mTabWidget must already be set by initTabHost.
	 */
	private void updateTabhostClickable(boolean clickable)
	{
		for(int i=0;i<mTabWidget.getChildCount();i++)
		{
			mTabWidget.getChildAt(i).setClickable(clickable);
		}
	}
	
	/**
	 * The broadcast action comes from a string resource, so receivers must register for that same
	 * resource string.
	 */
	private void sendNetWorkInvalidBroadcast()
	{
		Intent intent = new Intent();
		intent.setAction(getResources().getString(R.string.network_invalid_broadcast));
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}
	private void initData() {
		mContent = getIntent().getStringExtra(CONTENT);
		// Defaults to 20 when the caller passes no limit; the value is forwarded to the text tab.
		maxTextCount = getIntent().getIntExtra(MAX_TEXT_COUNT, 20);
		mUUID = getIntent().getStringExtra(EDITITEM_UUID);
		mPattern = getIntent().getStringExtra(PATTERN);
		// Seeds the history tab's static pattern, so the complete button's pattern comparison
		// starts from the incoming pattern.
		CloudtextHistoryActivity.setPattern(mPattern);
		
	}

	private void addTab(String tabText,String tag, Intent intent) 
	{
		RelativeLayout indicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.text_tab_indicator, null);

		TextView iv = (TextView) indicator.findViewById(R.id.tab_text);
		iv.setText(tabText);


		ImageView view = (ImageView) indicator.findViewById(R.id.tab_icon);

		TabHost.TabSpec ts = mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(intent);
		mTabHost.addTab(ts);
	}
	
	/**
	 * Highlights the tab at index current with a 0xff353535 background, a visible icon and white
	 * text. Every other tab gets 0xff242424, a hidden icon and the text_color9 color.
	 */
	private void updateTagImg(int current) 
	{

		for (int i = 0; i < mTabWidget.getTabCount(); i++) 
		{
			View v = mTabWidget.getChildTabViewAt(i);
			ImageView view = (ImageView) v.findViewById(R.id.tab_icon);
			ImageView bgImg = (ImageView) v.findViewById(R.id.tab_icon);
			TextView textView = (TextView) v.findViewById(R.id.tab_text);
			
			if (i == current) 
			{	
				v.setBackgroundColor(0xff353535);
				bgImg.setVisibility(View.VISIBLE);
				textView.setTextColor(Color.WHITE);
			} 
			else 
			{	
				v.setBackgroundColor(0xff242424);
				bgImg.setVisibility(View.GONE);
				textView.setTextColor(getResources().getColor(R.color.text_color9));
			}
		}
	}

	/**
	 * Clears any pending timeout from an earlier request before starting a new one. Each call
	 * creates a fresh listener, and mHandler compares listeners by identity to tell this request's
	 * response from stale ones.
	 */
	public void getCloudText(String mode, String pattern, String content) 
	{
		mHandler.removeMessages(0);
		mCloudSubtitle = new CloudSubtitle();
		mCloudSubtitle.mode = mode;
		mCloudSubtitle.screen=1280;
		mCloudSubtitle.title = content;
		mCloudSubtitle.reqPatten = pattern;
		mCloudTextListener = new CloudSubtitle.Listener() 
		{
			@Override
			public void onResponse(int retCode, String pattern, Bitmap bitmap, int categoryId) {
				if (!isFinishing()) 
				{
					Message msg = mHandler.obtainMessage(1);
					ResponseMessage responseMessage = new ResponseMessage();
					responseMessage.bitmap = bitmap;
					responseMessage.retCode = retCode;
					responseMessage.pattern = pattern;
					responseMessage.listener = this;
					msg.obj = responseMessage;
					// The response is handled 1300 ms later on the handler, not in the callback.
					mHandler.sendMessageDelayed(msg, 1300);
				}
			}
		};
		mCloudTextEffect = true;
		mCloudSubtitle.sendRequest(mCloudTextListener);
		// Scheduled after sending, so CLOUDTEXT_TIMEOUT counts from the request; a matching
		// response removes it in case 1.
		mHandler.sendEmptyMessageDelayed(0, CLOUDTEXT_TIMEOUT);
	}
	/**
	 * Carries a response onto the handler; listener identifies which request it belongs to.
	 */
	class ResponseMessage 
	{
		Bitmap bitmap;
		String pattern;
		int retCode;
		CloudSubtitle.Listener listener;
	}

	// what 0: request timed out; what 1: response received
	private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case 0:
				mLoadingView.dismissTips();
				// Drops a response that is already queued but not yet delivered, so the timeout
				// and the response cannot both act.
				removeMessages(1);
				updateSubActivityTouchMode(true);
				updateTabhostClickable(true);
				findViewById(R.id.complete_btn).setClickable(true);
				mCloudTextEffect = false;
				Util.showToast(DressCloudTextActivity.this, "网络不给力,请稍后重试");
				break;
			case 1:
				// A response to an earlier request is ignored. A response to the current request
				// cancels the pending timeout, so only one of the two branches ever acts per request.
				if (((ResponseMessage) msg.obj).listener != mCloudTextListener)
					break;
				removeMessages(0);
				mLoadingView.dismissTips();
				if (mCloudTextEffect && !isFinishing()) 
				{
					ResponseMessage responseMessage = (ResponseMessage) msg.obj;
					Bitmap bitmap = responseMessage.bitmap;
					String pattern = responseMessage.pattern;
					int retCode = responseMessage.retCode;
					// A null or recycled bitmap counts as failure: no file path, the UI is
					// unlocked, and the user stays on the screen to retry.
					if (bitmap == null || bitmap.isRecycled()) {
						mFilePath = null;
						updateSubActivityTouchMode(true);
						updateTabhostClickable(true);
						findViewById(R.id.complete_btn).setClickable(true);
						Util.showToast(DressCloudTextActivity.this, "网络不给力,请稍后重试");
					} else {
						mPattern = pattern;
						// The image goes under the storage home in a ".cloud" directory, and the
						// returned path is sent back as FILEPATH.
						String tempCloudTextFilePath = Configuration
								.getInstance().getStorageHome().getPath()
								+ "/" + ".cloud";
						mFilePath = BitmapUtil.saveTempCloudTextBmpToFileDir(
								bitmap, tempCloudTextFilePath);
						updateSubActivityTouchMode(true);
						updateTabhostClickable(true);
						findViewById(R.id.complete_btn).setClickable(true);
						Intent intent = new Intent();
						intent.putExtra(DressCloudTextActivity.CONTENT,
								mContent);
						intent.putExtra(DressCloudTextActivity.PATTERN,
								CloudtextHistoryActivity.getPattern());
						intent.putExtra(DressCloudTextActivity.FILEPATH,
								mFilePath);
						intent.putExtra(DressCloudTextActivity.EDITITEM_UUID,
								mUUID);
						reportCloudtextData(InputCardTextActivity.getContent(),
								mPattern);
						DressCloudTextActivity.this.setResult(RESULT_OK,
								intent);
						finish();

					}
				}
				break;
			}
		};
	};

	@Override
	protected void onDestroy() 
	{
		// Removes both message types so no timeout or response branch touches views after the
		// activity is destroyed.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		super.onDestroy();
	}
	private void reportCloudtextData(String content,String pattern)
	{
		// A null pattern is reported as empty. For example, content "hi there" with a null pattern
		// gives "text=hi+there&mode=", since URLEncoder turns spaces into "+".
		String s = pattern == null ? "" : pattern;
		String report_value = "text="+URLEncoder.encode(content)+"&mode=" + URLEncoder.encode(s);
		HashMap<String,String> data_map = new HashMap<String,String>();
		data_map.put("stat_cloud_shake",report_value);
		
		AnalysisAdapter.getInstance().reportEvent(this, "stat_cloud_shake",data_map);
	}
	/**
	 * Tells the tab activities over a local broadcast whether to accept touches; the boolean is in
	 * the "touchable" extra.
	 */
	private void updateSubActivityTouchMode(boolean touchable)
	{
		Intent intent = new Intent();
		intent.setAction("com.tencent.qqpicshow.updatetouchmode");
		intent.putExtra("touchable", touchable);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}
	private void initTabHost() 
	{
		mTabHost = getTabHost();
		activityManager = new LocalActivityManager(this, false);
		mTabHost.setup();

		Intent inputTextIntent = new Intent(this, InputCardTextActivity.class);
		Bundle inputBundle = new Bundle();
		inputBundle.putString(DressCloudTextActivity.CONTENT, mContent);
		inputBundle.putInt(DressCloudTextActivity.MAX_TEXT_COUNT, maxTextCount);
		inputTextIntent.putExtras(inputBundle);

		Intent cloudHistoryIntent = new Intent(this,
				CloudtextHistoryActivity.class);
		Bundle historyBundle = new Bundle();
		historyBundle.putString(DressCloudTextActivity.PATTERN, mPattern);
		cloudHistoryIntent.putExtras(historyBundle);

		addTab("文字", "tab1", inputTextIntent);
		addTab("样式", "tab2", cloudHistoryIntent);
		// Looked up only after both tabs are added, and it must be set before updateTagImg and
		// updateTabhostClickable run.
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);

		mTabHost.setCurrentTab(0);
		updateTagImg(0);

		// Keeps the tab highlight in step with the selected tab after the initial updateTagImg(0).
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				updateTagImg(mTabHost.getCurrentTab());
			}
		});
	}
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// Plays the bottom_out exit animation; the complete button also closes through here when
		// nothing changed.
		overridePendingTransition(0,  R.anim.bottom_out);
	}
}
