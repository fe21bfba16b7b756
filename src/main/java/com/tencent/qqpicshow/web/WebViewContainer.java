/*
 * Owns one WebView and wires it for a chosen business. Setup clears the cache on request, enables
 * JavaScript and builds business, bridge and client, so intercepted URLs flow from the client
 * through the bridge to the business as commands. getWebBusiness returns null until setup has
 * built a business. onDestroy tears the view down and unhooks the bridge, after which mWebView is
 * null.
 */
package com.tencent.qqpicshow.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.snslib.statistics.TSLog;

public class WebViewContainer implements IWebViewContainer {

	private JSBridge mJsBridge;
	private WebView mWebView;
	private WebBusiness mWebBusiness;
	private Context mContext;
	private static String TAG = "WebViewContainer:";

	public WebViewContainer(WebView view, Context context) {
		this.mWebView = view;
		this.mContext = context;
	}

	@Override
	@SuppressLint("NewApi")
	public void initWebViewSeting(int businesscode, Handler mHandler,
			boolean iscache) {

		// Without a view nothing is configured, and mWebBusiness stays unset.
		if (null == mWebView) {
			TSLog.i(TAG + "mwebview is null");
			return;
		}

		if (iscache == false)
			mWebView.clearCache(true);
		// removeJavascriptInterface exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");

		mWebView.setWebChromeClient(new WebChromeClient());
		WebSettings _webSetting = mWebView.getSettings();
		_webSetting.setJavaScriptEnabled(true);
		// Starting in LOAD_DEFAULT means the client's cache-mode retry does not apply until
		// something switches the mode.
		_webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

		// Only SELFWEB_OPERATION is handled; any other code creates no business, bridge or custom
		// client.
		switch (businesscode) {
		case WebBusiness.SELFWEB_OPERATION:
			mWebBusiness = new SelfWebOperation(mWebView);
			mWebBusiness.setUIHandler(mHandler);
			mJsBridge = new SelfWebOperationJSBridge(mWebBusiness);
			mWebView.setWebViewClient(new SelfWebOperationClient(mHandler,
					mJsBridge));
			break;
		default:
			break;
		}

		if (mWebBusiness != null)
			mWebBusiness.start();

	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);

	}

	@Override
	public void onDestroy() {

		if (mWebView != null) {
			// The view is detached from its parent and stopped before destroy, and the field is
			// cleared so this object no longer points at it.
			if (mWebView.getParent() != null)
				((ViewGroup) mWebView.getParent()).removeView(mWebView);
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}

		if (mJsBridge != null) {
			// With the business cleared, a late bridge URL is still claimed by the bridge but sent
			// nowhere.
			mJsBridge.setOperation(null);
			mJsBridge = null;
		}

	}

	@Override
	public WebBusiness getWebBusiness() {
		return mWebBusiness;
	}
}
