package com.tencent.app;

public interface ResponseCallback {
	/**
	 * @param succeed whether an HTTP 200 answer arrived
	 * @param data the body, null on failure
	 * @param encoding the body's charset
	 */
	void onResponse(boolean succeed, byte[] data, String encoding);
}
