/*
 * Turns a WebView's page events into integer messages for a UI Handler. Each URL the view is about
 * to load goes first to the JSBridge, and any URL the bridge does not claim is loaded in the same
 * view, so navigation never leaves it. When a page finishes, its title decides whether a finished
 * or an error-page message is sent. A load error causes at most one reload with the opposite cache
 * mode before an error message goes out.
 */
package com.tencent.qqpicshow.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.snslib.statistics.TSLog;

public class SelfWebOperationClient extends WebViewClient {

	private static final String TAG = "SelfWebOperationClient:";
	private JSBridge mJsBridge;
	public static final int PAGELOAD_START = 16;
	public static final int PAGELOAD_FINISH = 17;
	public static final int PAGELOAD_ERRO = 18;
	public static final int PAGELOAD_ERROPAGE = 19;
	private Handler mHandler;
	/**
	 * Counts cache-mode retries across all loads of this client; it only grows, so after the first
	 * retry every later non-bridge error is reported instead of retried.
	 */
	private int reloadnum;

	public SelfWebOperationClient(Handler handler, JSBridge jsbridge) {
		super();
		this.mHandler = handler;
		this.mJsBridge = jsbridge;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		TSLog.d(url);
		boolean bsuccess = false;
		// Exceptions from the bridge are swallowed, which leaves bsuccess false so the URL is
		// loaded as an ordinary page.
		try {
			bsuccess = mJsBridge.canHandleUrl(view, url);
		} catch (Exception e) {
		}
		if (!bsuccess) {
			view.loadUrl(url);
		}
		// Returning true stops the WebView from loading the URL by itself; the URL was either
		// loaded just above or consumed by the bridge.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		TSLog.d(url);
		super.onPageStarted(view, url, favicon);
		if (mHandler != null)
			mHandler.sendEmptyMessage(PAGELOAD_START);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		TSLog.d(url);
		TSLog.d(view.getTitle());
		super.onPageFinished(view, url);
		// a page with another title is treated as an error page
		if (!"\u521b\u610f\u76f8\u673a-\u7ed9\u7167\u7247\u52a0\u70b9\u6599".equals(
				view.getTitle())) {
			if (mHandler != null)
				mHandler.sendEmptyMessage(PAGELOAD_ERROPAGE);
		} else {
			if (mHandler != null)
				mHandler.sendEmptyMessage(PAGELOAD_FINISH);
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		TSLog.d(url);
		super.onLoadResource(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		TSLog.d(failingUrl + ":" + errorCode + ":" + description);
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (mHandler != null) {
			Uri uri = Uri.parse(failingUrl);
			// Failures on bridge URLs are ignored because those URLs carry messages, not pages.
			if (!uri.getScheme().equals("wvjbscheme")) {
				// retry once with the other cache mode before reporting the error
				if (view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ONLY
						&& reloadnum == 0) {
					// Example: a first error under LOAD_CACHE_ONLY switches to LOAD_NO_CACHE and
					// reloads; a second error then finds reloadnum at 1 and sends PAGELOAD_ERRO.
					// Under LOAD_DEFAULT neither branch matches, so the error is reported at once.
					view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					view.reload();
					reloadnum++;
				} else if (view.getSettings().getCacheMode() == WebSettings.LOAD_NO_CACHE
						&& reloadnum == 0) {
					view.getSettings().setCacheMode(
							WebSettings.LOAD_CACHE_ONLY);
					view.reload();
					reloadnum++;
				} else
					mHandler.sendEmptyMessage(PAGELOAD_ERRO);

			}
		}
	}

}
