// Stands in for the SOSO map SDK's StringUtils.
package com.tencent.map.util;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
