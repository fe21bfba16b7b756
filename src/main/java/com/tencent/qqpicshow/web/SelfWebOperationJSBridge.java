/*
 * Claims bridge URLs for the WebView client: a URL with the wvjbscheme scheme is decoded, and the
 * text after the queue-message prefix is handed to the WebBusiness. Any other URL is declined so
 * it loads normally.
 */
package com.tencent.qqpicshow.web;

import android.net.Uri;
import android.webkit.WebView;

import com.tencent.snslib.statistics.TSLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SelfWebOperationJSBridge implements JSBridge {

	private WebBusiness mWebBusiness;

	public SelfWebOperationJSBridge(WebBusiness webop) {
		this.mWebBusiness = webop;
	}

	@Override
	public void setOperation(WebBusiness op) {
		mWebBusiness = op;
	}

	@Override
	public boolean canHandleUrl(WebView webview, String url) {
		boolean breturn = false;
		if (url != null) {
			try {
				// Decoding happens first so that the scheme check and the substring both see plain
				// JSON; if decoding fails, the raw URL is used.
				url = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			TSLog.d(url);
			Uri uri = Uri.parse(url);
			if (!uri.getScheme().equals("wvjbscheme")) {
				TSLog.d("can no do with this url");
			} else {
				// Only the scheme is checked, and the prefix length is cut off blindly; for
				// example, a URL ending in "?json={"a":1}" yields {"a":1}.
				String action = url.substring("wvjbscheme://__WVJB_QUEUE_MESSAGE__?json="
						.length());
				TSLog.d(action);
				if (mWebBusiness != null)
					mWebBusiness.send(action);
				breturn = true;
			}
		}

		return breturn;
	}

}
