package com.tencent.snslib.util;

import com.tencent.snslib.statistics.TSLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtil {
	/** The rest of the stream as UTF-8 text; null if reading fails. The stream stays open. */
	public static String getFromStream(InputStream in) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			TSLog.e("read stream failed", e);
			return null;
		}
	}

	/**
	 * Cuts the text to maxWide wide characters, a character above U+00FF counting as one and any
	 * other as half, and marks a cut with "...". Null gives "".
	 */
	public static String getElipseStringWide(String s, int maxWide) {
		if (s == null) {
			return "";
		}
		int width = 0;
		for (int i = 0; i < s.length(); i++) {
			width += s.charAt(i) > 0xff ? 2 : 1;
			if (width > maxWide * 2) {
				return s.substring(0, i) + "...";
			}
		}
		return s;
	}
}
