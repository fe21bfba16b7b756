/*
 * Lazily created singleton that loads head templates once, in its constructor, from the
 * rsc/head.js asset and serves them by id or as an ordered list. The asset must be a JSON object
 * whose head array holds one object per template with every field read below. Any exception ends
 * parsing, keeping the heads read before it.
 */
package com.tencent.qqpicshow.model;

import android.app.Application;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.Configuration;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.StringUtil;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class HeadManager {
  
  private static volatile HeadManager _instance = null;

  public static HeadManager getInstance() {
    if (_instance == null) {
      synchronized (HeadManager.class) {
        if (_instance == null) {
          _instance = new HeadManager();
        }
      }
    }
    return _instance;
  }

  private SparseArray<Head> sparseHeads;
  private List<Head> listHeads;

  /**
   * getApplication and getAssets run outside the try, so the application must be available before
   * the first getInstance call.
   */
  private HeadManager() {
    sparseHeads = new SparseArray<Head>();
    listHeads = new LinkedList<Head>();
    Application app = Configuration.getApplication();
    AssetManager assets = app.getAssets();
    try {
      InputStream in = assets.open("rsc/head.js");
      String json = StringUtil.getFromStream(in);
      // An empty asset leaves both collections empty instead of failing.
      if (TextUtils.isEmpty(json)) {
        TSLog.e("func updateDataFromStream, json is null");
        return;
      }
      JsonParser parser = new JsonParser();
      JsonElement el = parser.parse(json);
      JsonArray objArray = el.getAsJsonObject().get("head").getAsJsonArray();
      for (int i = 0; i < objArray.size(); i++) {
        JsonObject headObject = objArray.get(i).getAsJsonObject();
        Head head = new Head();
        head.id = headObject.get("id").getAsInt();
        head.mask = headObject.get("mask").getAsString();
        head.display = headObject.get("display").getAsString();
        head.thumb = headObject.get("thumb").getAsString();
        head.focus = headObject.get("focus").getAsString();
        head.leftEyeX = headObject.get("leftEyeX").getAsFloat();
        head.leftEyeY = headObject.get("leftEyeY").getAsFloat();
        head.rightEyeX = headObject.get("rightEyeX").getAsFloat();
        head.rightEyeY = headObject.get("rightEyeY").getAsFloat();
        head.mouthX = headObject.get("mouthX").getAsInt();
        head.mouthY = headObject.get("mouthY").getAsInt();
        head.chinY = headObject.get("chinY").getAsInt();
        head.rectLeft = headObject.get("rectLeft").getAsInt();
        head.rectTop = headObject.get("rectTop").getAsInt();
        head.rectRight = headObject.get("rectRight").getAsInt();
        head.rectBottom = headObject.get("rectBottom").getAsInt();
        // A duplicate id keeps only the last head in the sparse index, while the list keeps every
        // entry.
        sparseHeads.put(head.id, head);
        listHeads.add(head);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the internal list itself in asset order, so changes made by callers show up in later
   * calls.
   */
  public List<Head> getAllHeads() {
    return listHeads;
  }

  public Head getHeadById(int id) {
    return sparseHeads.get(id);
  }

}
