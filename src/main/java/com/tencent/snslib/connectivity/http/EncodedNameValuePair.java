/*
 * Keeps a name and a value that setValue may replace, serving both through the NameValuePair
 * getters.
 */
package com.tencent.snslib.connectivity.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

/**
 * A name-value pair whose value can change; toString gives "name=value" with the value
 * URL-encoded in UTF-8.
 */
public class EncodedNameValuePair implements NameValuePair {

	private final String name;
	private String value;

	public EncodedNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		try {
			// Only the value is encoded and a null value becomes empty, so ("q", "a b&c") gives
			// "q=a+b%26c" and ("q", null) gives "q=".
			return name + "=" + (value == null ? "" : URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
