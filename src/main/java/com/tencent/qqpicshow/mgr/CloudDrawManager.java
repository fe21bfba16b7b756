/*
 * Parses the drawing templates in the rsc/cloud.js asset once, when getInstance is first called.
 * Each template id maps to that template's nodes, which are keyed by their index, and getDraw
 * hands out one template at random. Double-checked locking on a volatile field makes sure only one
 * instance, and so one parse, is created.
 */
package com.tencent.qqpicshow.mgr;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.Configuration;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.StringUtil;

public class CloudDrawManager {

	private SparseArray<SparseArray<Node>> mDraws;

	private static volatile CloudDrawManager _instance = null;

	public static CloudDrawManager getInstance() {
		if (_instance == null) {
			synchronized (CloudDrawManager.class) {
				if (_instance == null) {
					_instance = new CloudDrawManager();
				}
			}
		}
		return _instance;
	}

	private CloudDrawManager() {
		parse();
	}

	public SparseArray<Node> getDraw() {
		int size = mDraws.size();
		// Math.random is below 1, so the index falls in 0 to size-1 with equal chance.
		int index = (int) (Math.random() * size);
		return mDraws.valueAt(index);
	}

	private void parse() {
		Application mcontext = Configuration.getApplication();
		AssetManager asm = mcontext.getAssets();
		String json;
		try {
			json = StringUtil.getFromStream(asm.open("rsc/cloud.js"));
			// On empty text, mDraws stays null.
			if (TextUtils.isEmpty(json)) {
				TSLog.e("func updateDataFromStream, json is null");
			} else {
				if (mDraws == null) {
					mDraws = new SparseArray<SparseArray<Node>>();
				}
				JsonElement element = new JsonParser().parse(json);
				JsonArray array = element.getAsJsonArray();
				for (int i = 0; i < array.size(); i++) {
					SparseArray<Node> nodes = new SparseArray<Node>();
					JsonObject obj = array.get(i).getAsJsonObject();
					// Each entry needs an item array and an id, and each item needs every field
					// except color. A missing field or wrong type throws, and the catch below ends
					// parsing, keeping the templates already stored.
					JsonArray itemArray = obj.get("item").getAsJsonArray();
					for (int j = 0; j < itemArray.size(); j++) {
						JsonObject item = itemArray.get(j).getAsJsonObject();
						if (item != null) {
							Node node = new Node();
							node.index = item.get("index").getAsInt();
							node.size = item.get("size").getAsInt();
							node.url = item.get("url").getAsString();
							node.h = item.get("h").getAsInt();
							node.w = item.get("w").getAsInt();
							// White is the default, and a color string that parseColor rejects
							// falls back to white instead of aborting.
							node.color = Color.WHITE;
							if (item.has("color")) {
								try {
									node.color = Color.parseColor(item.get("color").getAsString());
								} catch (Exception e) {
									node.color = Color.WHITE;
								}
							}
							// Keyed by index, so two items with the same index keep only the later
							// one; the same holds for templates that share an id.
							nodes.put(node.index, node);
						}
					}
					int id = obj.get("id").getAsInt();
					mDraws.put(id, nodes);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One item of a template: its index, size, image url, height, width and an ARGB color int.
	 */
	public static class Node {
		public int index;
		public int size;
		public String url;
		public int h;
		public int w;
		public int color;
	}
}
