package com.valtetor.filter;

import java.io.Closeable;
import java.io.IOException;

public class Util {
	/**
	 * Closes the stream, ignoring null and any error on closing.
	 */
	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
