// Stands in for the crash-report SDK's Constants.
package com.tencent.feedback.common;

public class Constants {
	/** Whether the SDK looks for stored reports at start; the stand-in stores none. */
	public static boolean Is_AutoCheckOpen;
}
