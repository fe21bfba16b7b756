/*
 * Logs each received index and code pair at error level through TSLog.
 */
package com.tencent.qqpicshow.test;

import com.tencent.snslib.statistics.TSLog;

public class TestJNI {
	
	public static void call(int index, int code)
	{
		TSLog.e("call back:" + index + ", code:" + code);
	}
}
