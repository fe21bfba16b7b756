package com.tencent.app;

import com.tencent.app.http.HttpRequest;

/**
 * Runs a started HttpRequest on its own thread.
 */
public final class RequestRunner extends Thread {

	private final HttpRequest request;

	public RequestRunner(HttpRequest request) {
		super("RequestRunner");
		this.request = request;
		start();
	}

	@Override
	public void run() {
		request.execute();
	}
}
