/*
 * Image element for a dynamic emoticon that carries a thumb, a config string and two frame URL
 * lists read from JSON. It adds those frames to the URL list that the parent reports, and its
 * draw() renders nothing and reports success.
 */
package com.tencent.qqpicshow.model.element;

import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class DEmoticonElement extends ImageElement {
	public String config;
	/**
	 * Frame entries equal to this marker are never reported as URLs.
	 */
	public static String BLANK_FRAME = "blank_frame";
	public String[] urllistA;
	public String[] urllistC;

	private String thumb;

	public DEmoticonElement(JsonObject dataObject) {
		super(dataObject);
		subtype = ELEMENT_SUBTYPE_DEMOTICON;

		if (dataObject != null) {
			if (dataObject.has("thumb")) {
				thumb = dataObject.get("thumb").getAsString();
			}

			if (dataObject.has("config")) {
				config = dataObject.get("config").getAsString();
			}

			if (dataObject.has("urllistA")) {
				JsonArray array = dataObject.get("urllistA").getAsJsonArray();
				if (array != null && array.size() > 0) {
					urllistA = new String[array.size()];
					for (int i = 0; i < urllistA.length; i++) {
						urllistA[i] = array.get(i).getAsString();
					}
				}
			}

			if (dataObject.has("urllistC")) {
				JsonArray array = dataObject.get("urllistC").getAsJsonArray();
				if (array != null && array.size() > 0) {
					urllistC = new String[array.size()];
					for (int i = 0; i < urllistC.length; i++) {
						urllistC[i] = array.get(i).getAsString();
					}
				}
			}
		}
	}

	/**
	 * Appends the non-empty, non-marker entries of urllistA and then urllistC to the parent's
	 * list, skipping any already present. The parent's list must accept additions.
	 */
	@Override
	public List<String> getUrlList() {
		List<String> urls = super.getUrlList();
		if (urllistA != null) {
			for (int i = 0; i < urllistA.length; i++) {
				if (!BLANK_FRAME.equals(urllistA[i])
						&& !TextUtils.isEmpty(urllistA[i])
						&& !urls.contains(urllistA[i])) {
					urls.add(urllistA[i]);
				}
			}
		}

		if (urllistC != null) {
			for (int i = 0; i < urllistC.length; i++) {
				if (!BLANK_FRAME.equals(urllistC[i])
						&& !TextUtils.isEmpty(urllistC[i])
						&& !urls.contains(urllistC[i])) {
					urls.add(urllistC[i]);
				}
			}
		}

		return urls;
	}

	@Override
	public boolean hasAction() {
		// Returns false, so this element offers no user action.
		return false;
	}

	@Override
	public boolean draw(Canvas canvas, float zoom) {
		// Draws nothing but returns true, so callers treat it as drawn.
		return true;
	}

}
