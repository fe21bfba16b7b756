package com.tencent.qqpicshow.util;

/**
 * Charset names kept as strings for APIs that take a charset name.
 */
public class Encoding {
	
	/**
	 * The UTF-8 character encoding.
	 */
	public static final String UTF_8 = "UTF-8";
}
