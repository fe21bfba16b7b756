/*
 * Checked exception with a fixed message, for when no network is available.
 */
package com.tencent.app;

public class NetworkUnavailableException extends Exception {

	public NetworkUnavailableException() {
		super("network unavailable");
	}
}
