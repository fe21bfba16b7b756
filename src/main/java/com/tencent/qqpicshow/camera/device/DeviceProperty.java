/*
 * Reads the "device.js" asset once into static lists: front and back camera entries, each a
 * rotation plus model names, and a list of model names for the front camera. The rotation getters
 * call init first and then return the rotation of the first entry whose names contain Build.MODEL,
 * or 0. isFrontUnreversed does not call init, so it answers false until a getter or init has run.
 * Parse errors are only printed, and loading is never retried.
 */
package com.tencent.qqpicshow.camera.device;

import android.app.Application;
import android.content.res.AssetManager;
import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.util.JSONAccessor;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class DeviceProperty {

	private static List<DeviceConfig> frontDevicelist;
	private static List<DeviceConfig> backDevicelist;
	private static List<String> unreverseList;
	private static boolean _binit = false;

	// Loads per-model camera settings from the "device.js" asset.
	public static void init() {
		// Once _binit is set, later calls return at once, even if the earlier read failed.
		if (!_binit) {
			Application app = Configuration.getApplication();
			AssetManager asm = app.getAssets();
			// The lists are created before reading, so they exist even when the asset is missing
			// or malformed, and lookups then find nothing and return 0.
			frontDevicelist = new LinkedList<DeviceConfig>();
			backDevicelist = new LinkedList<DeviceConfig>();
			unreverseList = new LinkedList<String>();
			InputStream is = null;
			TSLog.e("model: " + android.os.Build.MODEL);
			try {
				is = asm.open("device.js");
				String json = StringUtil.getFromStream(is);
				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(json);
				JsonObject obj = element.getAsJsonObject();
				JSONAccessor jac = new JSONAccessor(obj);
				JsonArray frontarray = jac.optJSONArray("front");
				parsetoDeviceList(frontarray, frontDevicelist);

				JsonArray backarray = jac.optJSONArray("back");
				parsetoDeviceList(backarray, backDevicelist);

				JsonArray unreversearray = jac.optJSONArray("unreverse");
				parsetoReserveList(unreversearray, unreverseList);

			} catch (Exception e) {
				e.printStackTrace();

			}
			// The stream is closed after the try block, so this runs whether parsing succeeded or
			// threw.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			// This is set even after a failure, so a bad asset leaves the lists empty or partial
			// for the rest of the process.
			_binit = true;
		}
	}

	private static void parsetoDeviceList(JsonArray array,
			List<DeviceConfig> devicelist) {
		if (array != null) {
			int size = array.size();
			for (int i = 0; i < size; i++) {
				DeviceConfig config = new DeviceConfig();
				JsonElement item = array.get(i);
				if (item != null) {
					// Each entry is read in its own try block. An entry with no "rotate" or
					// "name", or with a wrong type, is skipped while the rest still load. The
					// config is added only after all its names are read, so a half-read entry is
					// never kept. The expected shape is {"rotate": 90, "name": [...]}.
					try {
						JsonObject itemobject = item.getAsJsonObject();
						config.rotate = itemobject.get("rotate").getAsInt();
						JsonArray devicearray = itemobject.get("name")
								.getAsJsonArray();
						int devicesize = devicearray.size();
						for (int j = 0; j < devicesize; j++) {
							JsonElement deviceitem = devicearray.get(j);
							config.ualist.add(deviceitem.getAsString());
						}
						devicelist.add(config);
						TSLog.e("deviceconfig: " + config);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static void parsetoReserveList(JsonArray array,
			List<String> strlist) {
		if (array != null) {
			int size = array.size();
			for (int i = 0; i < size; i++) {
				// Each item is read in its own try block, so an item that cannot be read as a
				// string is skipped and the rest are kept.
				try {
					JsonElement stritem = array.get(i);
					strlist.add(stritem.getAsString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static int getFrontCameraRotate() {
		init();
		return getCameraRotateFromList(frontDevicelist);
	}

	public static int getBackCameraRotate() {
		init();
		return getCameraRotateFromList(backDevicelist);
	}

	/**
	 * The list is null before init runs, and the method returns false in that case.
	 */
	public static boolean isFrontUnreversed() {
		if (unreverseList != null) {
			if (unreverseList.contains(android.os.Build.MODEL)) {
				return true;
			}
		}
		return false;
	}

	// Returns the rotation configured for the current model, or 0 if none.
	private static int getCameraRotateFromList(List<DeviceConfig> devicelist) {
		if (!_binit) {
			init();
		}
		// Entries are checked in file order, so when a model appears under several entries the
		// first one's rotation wins.
		for (DeviceConfig config : devicelist) {
			if (config == null)
				continue;
			else {
				List<String> ualist = config.ualist;
				if (ualist != null) {
					if (ualist.contains(android.os.Build.MODEL)) {
						return config.rotate;
					}
				}
			}
		}
		return 0;
	}

}
