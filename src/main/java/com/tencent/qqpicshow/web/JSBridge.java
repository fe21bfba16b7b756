/*
 * Lets an implementation claim URLs a WebView loads, and binds it to a WebBusiness.
 */
package com.tencent.qqpicshow.web;

import android.webkit.WebView;

public interface JSBridge
{
	boolean canHandleUrl(WebView view, String url);

	void setOperation(WebBusiness handler);
}
