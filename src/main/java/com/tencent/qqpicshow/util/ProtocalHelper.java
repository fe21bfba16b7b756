package com.tencent.qqpicshow.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.model.CloudPatten;
import com.tencent.qqpicshow.model.HotWord;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses the replies of the pattern and hot word commands, {"mt":..,"pattens":[..]} and
 * {"mt":..,"hotwords":[..]}, and keeps each command's mt, the server time of the data held, which
 * the next request sends so that only newer data comes back.
 */
public class ProtocalHelper {
	private static final String CMD_CLOUD_PATTEN = "picshow.getcloudpattern";
	private static final String CMD_HOT_WORDS = "picshow.gethotwords";

	public long getMT(String cmd) {
		return PreferenceUtil.getLong("mt_" + cmd, 0);
	}

	public List<CloudPatten> parseCloudPattenJson(String json) {
		return parse(json, CMD_CLOUD_PATTEN, "pattens", CloudPatten[].class);
	}

	public List<HotWord> parseHotWords(String json) {
		return parse(json, CMD_HOT_WORDS, "hotwords", HotWord[].class);
	}

	private <T> List<T> parse(String json, String cmd, String listName, Class<T[]> type) {
		List<T> result = new ArrayList<T>();
		try {
			JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
			JsonElement list = obj.get(listName);
			if (list != null && list.isJsonArray()) {
				T[] items = JsonUtil.fromJson(list.getAsJsonArray(), type);
				if (items != null) {
					result.addAll(Arrays.asList(items));
				}
			}
			if (obj.has("mt")) {
				PreferenceUtil.putLong("mt_" + cmd, obj.get("mt").getAsLong());
			}
		} catch (Exception e) {
			TSLog.e("parse " + cmd + " fail:" + e);
		}
		return result;
	}
}
