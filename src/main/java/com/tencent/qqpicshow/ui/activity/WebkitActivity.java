/*
 * Shows one web page in a WebView with reload, back and forward buttons, taking the title, the URL
 * and whether to show the bottom bar from the launching intent. Every navigation goes through
 * loadUrl, which sends the custom agent string from getCustomUserAgentString as a "Q-UA" header
 * and also appends it to the WebView's user agent. SLWebViewClient loads each clicked link itself,
 * hands "weixin:" links to another app, and updates the back and forward buttons after each page
 * finishes. onDestroy tears the WebView down and nulls the field.
 */
package com.tencent.qqpicshow.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ui.view.ShareNavBar;
import com.tencent.snslib.util.ViewUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebkitActivity extends BaseActivity {
	private static final String TAG = "SLWebkitActivity";

	public static final String EXTRA_KEY_TITLE = "title";
	public static final String EXTRA_KEY_URL = "url";
	/**
	 * Read with a default of true, so the bottom bar shows unless the caller passes false.
	 */
	public static final String EXTRA_KEY_DISPLAY_BAR = "display_bar";
	
	protected WebView mWebView = null;
	protected ImageButton mReloadBtn = null;
	protected ImageButton mPrevBtn = null;
	protected ImageButton mNextBtn = null;
	protected ShareNavBar mShareNavBar;
	
	private boolean mIsDisplayBar = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webkit);

		String title = savedIntent.getStringExtra(EXTRA_KEY_TITLE);
		String url = savedIntent.getStringExtra(EXTRA_KEY_URL);
		boolean bIsDisplayBar = savedIntent.getBooleanExtra(EXTRA_KEY_DISPLAY_BAR, true);

		// A missing or empty URL finishes the activity before any view is looked up, so mWebView
		// stays null; the try in onDestroy catches the exception recycleWebView then throws.
		if (url == null || url.equals("")) {
			finish();
			return;
		}

		mShareNavBar = (ShareNavBar) findViewById(R.id.webkit_shareNavBar);
		if (title != null) {
			mShareNavBar.setTitle(title);
		} else {
			mShareNavBar.setTitle("网页");
		}

		mWebView = (WebView) findViewById(R.id.webkit);

		// Settings are applied before the first loadUrl below, so the first request already has
		// JavaScript and the extended agent string.
		initWebViewSetting();
		
		mWebView.setWebViewClient(new SLWebViewClient());
		// Downloads are not handled in the WebView; the URL goes to an ACTION_VIEW intent for
		// another app to open.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				gotoActivity(intent);
			}
		});
		loadUrl(mWebView, url);

		mReloadBtn = (ImageButton) findViewById(R.id.webkit_refresh_btn);
		mReloadBtn.setOnClickListener(new ReloadBtnListener());

		mPrevBtn = (ImageButton) findViewById(R.id.webkit_prev_btn);
		mPrevBtn.setOnClickListener(new PrevBtnListener());
		// Both history buttons start disabled; SLWebViewClient.onPageFinished enables them once
		// back or forward history exists.
		mPrevBtn.setEnabled(false);

		mNextBtn = (ImageButton) findViewById(R.id.webkit_next_btn);
		mNextBtn.setOnClickListener(new NextBtnListener());
		mNextBtn.setEnabled(false);

		if (!bIsDisplayBar) {
			View v = findViewById(R.id.webkit_bottom_bar);
			v.setVisibility(View.GONE);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSetting(){
		// Any exception here is swallowed, and the page still loads with whatever settings were
		// applied before it.
		try{
			mWebView.getSettings().setJavaScriptEnabled(true);
			// Result is the default agent, a space, then the custom string, e.g. "<default> QS
			// <brand> <model> ...".
			String agent = mWebView.getSettings().getUserAgentString() + " " + getCustomUserAgentString();
			mWebView.getSettings().setUserAgentString(agent);
			initWebViewCache(mWebView.getSettings());
		}catch(Exception e){
		}
	}
	
	@Override
	protected void onDestroy() {
		// Errors from teardown are swallowed so that super.onDestroy always runs.
		try{
			recycleWebView();
		}catch(Exception e){
		}
		super.onDestroy();
	}
	
	/**
	 * Loads a blank page before clearing cache and history, then destroys the view last; the field
	 * is null afterwards, so a later button click or client callback using it would throw.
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
	
	private void initWebViewCache(WebSettings ws){
		
		ws.setDomStorageEnabled(true);
		ws.setAppCacheEnabled(true);
		// Caps the application cache at 1048576 bytes (1024 × 1024).
		ws.setAppCacheMaxSize(1048576);
		ws.setDatabaseEnabled(true);
	}
	
	class BackBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			WebkitActivity.this.finish();
		}
	}

	class ReloadBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mWebView.reload();
		}
	}

	class PrevBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mWebView.goBack();
		}
	}

	class NextBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mWebView.goForward();
		}
	}

	/**
	 * get the QS UA
	 */
	public String getCustomUserAgentString() {

		// Fallback returned when any step below throws, for example if the package lookup fails.
		String s = "qqpicshow android";
		try {
			PackageManager packageManager = this.getApplication()
					.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(this
					.getApplication().getPackageName(), 0);

			StringBuilder ua = new StringBuilder();
			ua.append("QS ");
			// Brand is preferred; the manufacturer is used only when the brand is null or empty.
			if (Build.BRAND != null && Build.BRAND.length() > 0) {
				ua.append(Build.BRAND);
			} else {
				ua.append(Build.MANUFACTURER);
			}
			ua.append(' ');

			ua.append(Build.MODEL);
			ua.append(' ');
			ua.append(packInfo.versionName);
			ua.append(' ');
			ua.append(Build.VERSION.RELEASE);
			ua.append(' ');
			ua.append(Build.DEVICE);
			ua.append(' ');
			ua.append(Build.PRODUCT);

			// Screen size of the default display in pixels, appended as width x height, e.g.
			// "720x1280".
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);

			ua.append(' ');
			ua.append(" " + dm.widthPixels + "x" + dm.heightPixels);
			s = ua.toString();
		} catch (Exception ex) {

		}
		
		return s;
	}
	
	class SLWebViewClient extends WebViewClient {
		
		private boolean weixin;
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs after every finished page, so the buttons follow the WebView's history for each
			// navigation.
			if (view.canGoBack()) {
				mPrevBtn.setEnabled(true);
			} else {
				mPrevBtn.setEnabled(false);
			}

			if (view.canGoForward()) {
				mNextBtn.setEnabled(true);
			} else {
				mNextBtn.setEnabled(false);
			}

			super.onPageFinished(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A "weixin:" link sets the flag and opens WeChat. Any other link clears the flag
			// and is loaded normally.
			if(url != null && url.startsWith("weixin:")) {
				weixin = true;
				try {
					// Failures to find or start the launch intent fall to the catch, which shows a
					// tip instead of loading anything.
					Intent intent = getPackageManager().getLaunchIntentForPackage(
							"com.tencent.mm");
					gotoActivity(intent);
				} catch(Exception e) {
					mCenterTips.show("启动微信失败", null, null);
				}
			} else {
				weixin = false;
				loadUrl(view, url);
			}
			// Both branches return true, so the WebView never loads a link itself; plain links go
			// through loadUrl and so carry the Q-UA header.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only ERROR_HOST_LOOKUP and 400 show a toast; any other error code is ignored.
			switch (errorCode) {

			case ERROR_HOST_LOOKUP:
				ViewUtil.showToast(WebkitActivity.this, "没有网络");
				break;
			case 400:
				ViewUtil.showToast(WebkitActivity.this, "没有网络");
				break;
			}
		}
	}

	/**
	 * Calls the two-argument loadUrl(String, Map) through reflection so that extra headers can be
	 * sent; if the method lookup or the call throws, the URL is loaded plainly without the header.
	 */
	private void loadUrl(WebView view, String url){
		
		try{
			Method m = view.getClass().getMethod("loadUrl", new Class<?>[]{String.class, Map.class});
			if(m != null){
				HashMap<String,String> header = new HashMap<String,String>();
				// The agent string is rebuilt on every load, including the display metrics query.
				header.put("Q-UA", getCustomUserAgentString());
				m.invoke(view, url, header);
			}
		}catch (Exception e){	
			e.printStackTrace();
			view.loadUrl(url);
		}
	}
}
