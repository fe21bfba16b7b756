package com.tencent.snslib.connectivity.wns;

import com.tencent.snslib.task.TaskException;

/**
 * A WNS command that failed, with the client's error code.
 */
public class WnsTaskException extends TaskException {

	public WnsTaskException(int errorCode, String message) {
		super(errorCode, message);
	}
}
