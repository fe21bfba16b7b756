package com.tencent.qqpicshow.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Optional access to members of a JSON object: null when a member is absent or of another kind.
 */
public class JSONAccessor {
	private JsonObject mObject;

	public JSONAccessor(JsonObject object) {
		mObject = object;
	}

	public JsonArray optJSONArray(String name) {
		JsonElement e = mObject.get(name);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
	}

	public JsonObject optJSONObject(String name) {
		JsonElement e = mObject.get(name);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
	}
}
