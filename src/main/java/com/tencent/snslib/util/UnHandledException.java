package com.tencent.snslib.util;

/** An error that tasks pass on to their caller instead of turning it into an empty result. */
public class UnHandledException extends RuntimeException {
	public UnHandledException(String message) {
		super(message);
	}

	public UnHandledException(Throwable cause) {
		super(cause);
	}
}
