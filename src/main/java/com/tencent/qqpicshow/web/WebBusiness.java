/*
 * Contract for the page logic behind a WebView: it gets a UI Handler, is started, takes commands
 * from the bridge and can call back into JavaScript.
 */
package com.tencent.qqpicshow.web;

import android.os.Handler;

public interface WebBusiness {

	/**
	 * Code passed to WebViewContainer.initWebViewSeting to select SelfWebOperation.
	 */
	public static final int SELFWEB_OPERATION = 0x1000;
	static final int EXCUTE_COMMAND = 0x1001;
	static final int JSON_ERRO = 0x1002;
	static final int ARGS_ERRO = 0x1003;
	static final int CLOSE = 0x1004;

	public abstract void setUIHandler(Handler handler);

	public abstract void start();

	public abstract void send(String command);

	public abstract void callJs(String arg);
	
	public abstract String getCurrentUrl();

}
