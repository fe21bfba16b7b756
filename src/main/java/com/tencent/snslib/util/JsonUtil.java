package com.tencent.snslib.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class JsonUtil {
	private static final Gson sGson = new Gson();

	/** The JSON value mapped onto the class (an object or an array type) by Gson. */
	public static <T> T fromJson(JsonElement json, Class<T> cls) {
		return sGson.fromJson(json, cls);
	}
}
