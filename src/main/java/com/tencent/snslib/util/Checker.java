/*
 * Treats null as empty for strings, arrays, collections, Gson arrays and files, so callers need no
 * separate null test. isExistedFile is the one positive check. It is true only for an existing
 * regular file, so a directory fails it.
 */
package com.tencent.snslib.util;

import com.google.gson.JsonArray;

import java.io.File;
import java.util.Collection;

/** Null-safe emptiness checks. */
public class Checker {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(byte[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(JsonArray array) {
		return array == null || array.size() == 0;
	}

	/** True for null and for a missing or zero-length file. */
	public static boolean isEmpty(File f) {
		return f == null || f.length() == 0;
	}

	public static boolean isExistedFile(File f) {
		return f != null && f.isFile();
	}
}
