/*
 * Carries a numeric error code beside the message; HttpTaskException and WnsTaskException supply
 * both.
 */
package com.tencent.snslib.task;

public class TaskException extends Exception {

	private final int errorCode;

	public TaskException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
