package com.tencent.snslib.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	/** The date in a SimpleDateFormat pattern, e.g. "yyyyMMdd". */
	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
