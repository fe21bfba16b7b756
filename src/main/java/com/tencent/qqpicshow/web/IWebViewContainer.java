/*
 * Contract for a web view host: setup with a user id and UI handler, access to its WebBusiness,
 * and teardown.
 */
package com.tencent.qqpicshow.web;

import android.os.Handler;

public interface IWebViewContainer
{
	void initWebViewSeting(int userId, Handler UIHandler, boolean load);

	WebBusiness getWebBusiness();

	void onDestroy();
}
