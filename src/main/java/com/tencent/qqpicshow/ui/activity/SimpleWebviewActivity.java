/*
 * Shows one web page inside a WebView for subclasses, which supply the URL through getLoadedUrl
 * and receive every link the page tries to open through onJsCallback. onCreate inflates the
 * layout, binds the views, configures and loads the WebView, and shows an animated no-network
 * panel when the device is offline. The WebViewClient shows a loading view while a page loads, and
 * forwards link clicks and load errors as messages to mHandler, which runs the subclass callback
 * or shows the same no-network panel. While mIsClickable is false, both the close button and the
 * back key are ignored. onDestroy blanks, clears and destroys the WebView.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ui.view.gif.GifView;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.snslib.util.UnHandledException;

import java.io.InputStream;

public abstract class SimpleWebviewActivity extends BottomInBaseActivity implements View.OnClickListener{

	/**
	 * Message codes that carry events from the WebViewClient callbacks to mHandler.
	 */
	private static final int MSG_CALLBACK_FROM_JS = 4884;
	private static final int MSG_CALLBACK_ERROR = 4885;
	private Button mCloseButton;
	private WebView mWebView;
	private TextView mTitleTextView;
	private View mNonetLayout;
	private GifView mNonetGifView;
	
	
	
	/**
	 * Read by onClick and onBackPressed; subclasses can set it to false to keep the screen from
	 * being closed.
	 */
	protected boolean mIsClickable = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oreo_promotion_layout);

		// initUI must run first because initWebView and showNonet use the views it looks up.
		initUI();
		initWebView();
		
		if(!NetworkUtil.isNetworkAvailable()){
			showNonet();
		}
	}

	
	private void initUI() {
		mCloseButton = (Button) findViewById(R.id.oreo_promotion_cancel_btn);
		mWebView = (WebView) findViewById(R.id.oreo_promotion_wv);
		
		mTitleTextView = (TextView) findViewById(R.id.oreo_promotion_title_tv);
		mNonetLayout = findViewById(R.id.nonetlayout);
		mNonetGifView = (GifView) findViewById(R.id.nonetgif);
		
		mCloseButton.setOnClickListener(this);
	}

	
	/**
	 * Fills the GIF view from the bundled asset, starts the animation and reveals the panel over
	 * the page; reached both on an offline start and on any page load error.
	 */
	private void showNonet() {
		mNonetGifView.setGifImageData(getGifData());
		mNonetGifView.startShowGif();
		mNonetLayout.setVisibility(View.VISIBLE);
		
	}
	/**
	 * Reads the whole asset into one array sized from the descriptor length; the length is checked
	 * against Integer.MAX_VALUE because an array size is an int. The loop repeats because read may
	 * return fewer bytes than asked, and stops when the array is full or read returns -1; a short
	 * read is only logged. Any exception is printed and not rethrown.
	 */
	private byte[] getGifData(){
		byte[] btyes = null;
		try {
			AssetFileDescriptor assetFileDescriptor = getAssets().openFd("web/webnonet.gif");
			long length = assetFileDescriptor.getLength();
			if (length > Integer.MAX_VALUE)
			{
				throw new UnHandledException("File is too large");
			}
			btyes = new byte[(int) length];
			InputStream stream = null;
			int offset = 0;
			int numRead = 0;

			stream = assetFileDescriptor.createInputStream();
			try {
				while ((offset < btyes.length) && ((numRead = stream.read(btyes, offset, btyes.length - offset)) >= 0))
				{
					offset += numRead;
				}

				if (offset < btyes.length)
				{
					TSLog.w("Could not completely read file webnonet.gif");
				}
			} finally {
				stream.close();
				assetFileDescriptor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		TSLog.d("btyes length:"+btyes.length);
		return btyes;
	}
	
	protected abstract String getLoadedUrl();
	
	/**
	 * Does nothing when the layout has no title view.
	 */
	protected void setTitleName(String name){
		if(mTitleTextView!=null){
			mTitleTextView.setText(name);
		}
	}
	/**
	 * Enables JavaScript and default caching, and on screens wider than 480 pixels (mScreenWidth
	 * comes from the base activity) lets the page use its own viewport width, zoomed out to fit
	 * the screen.
	 */
	private void initWebView() {
		mWebView.setWebChromeClient(new WebChromeClient());
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		if (mScreenWidth > 480)
		{
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
		}
		
		mWebView.loadUrl(getLoadedUrl());

		mWebView.setWebViewClient(mWebViewClient);
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			TSLog.d("onPageFinished...");
			dismissLoadingView();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			TSLog.d("onPageStarted, url:" + url);
			showLoadingView("正在加载...");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			TSLog.d("url:" + url);

			mHandler.obtainMessage(MSG_CALLBACK_FROM_JS, url).sendToTarget();
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Every load error replaces the page with the no-network panel.
			mHandler.obtainMessage(MSG_CALLBACK_ERROR).sendToTarget();
		}
	};
	
	protected abstract void onJsCallback(String mCallBackString);
	
	/**
	 * Created with no looper argument while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_CALLBACK_FROM_JS:
				String callbackURL = (String) msg.obj;
				onJsCallback(callbackURL);
				break;
			case MSG_CALLBACK_ERROR:
				showNonet();
				break;
			}
		}
	};
	
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception thrown while tearing down the WebView is caught here and does not
		// propagate out of onDestroy.
		try{
			recycleWebView();
		}catch(Exception e){
			
		}
	}

	@Override
	public void onClick(View view) {
		if(!mIsClickable){
			return;
		}
		switch (view.getId()) {
		case R.id.oreo_promotion_cancel_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if(!mIsClickable){
			return;
		}
		super.onBackPressed();
	}
	
	/**
	 * Removes the chrome client and loads about:blank, then clears the in-memory cache (false
	 * keeps disk files), history and find matches before destroying the view; the field is set to
	 * null once the view is destroyed.
	 */
	private void recycleWebView(){
		mWebView.setWebChromeClient(null);
		mWebView.loadUrl("about:blank");
		mWebView.clearCache(false);
		mWebView.clearHistory();
		mWebView.clearMatches();
		mWebView.destroyDrawingCache();
		mWebView.freeMemory();
		mWebView.destroy();
		mWebView = null;
	}

}
