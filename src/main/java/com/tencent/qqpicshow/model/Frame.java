/*
 * Persists one frame resource row and turns its JSON text columns into lookups: parse() reads the
 * style column into a list of style ids and the data column into a map from match number to image
 * url. Until parse() runs, both lookups are unset, so getUrl returns null, isStyle returns false
 * and getDownloadRsc returns an empty list. The bitmap getters find a url by match number and load
 * its local copy within a size limit; only the display variant reports a failed load back to
 * ResourceHelpManager.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.db.CommonDb;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@Table(name = "Frame")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class Frame extends ResourceModel {
  public final static String COLUMN_ID = "sid";
  @Column(name = COLUMN_ID)
  @SerializedName("id")
  public int id;

  public final static String COLUMN_NAME = "name";
  @Column(name = COLUMN_NAME)
  @SerializedName("name")
  public String name;

  /**
   * Style ids decoded by parseStyle; null before parse() or while style is null, and empty when
   * style is not a JSON array.
   */
  private List<Integer> mStyles;

  /**
   * JSON array of integer style ids, e.g. [1,3], after which isStyle(3) is true.
   */
  public final static String COLUMN_STYLE = "style";
  @Column(name = COLUMN_STYLE)
  @SerializedName("style")
  public String style;

  public final static String COLUMN_CATEGORY = "category";
  @Column(name = COLUMN_CATEGORY)
  @SerializedName("category")
  public int category;

  public final static String COLUMN_SUBCATEGORY = "subcategory";
  @Column(name = COLUMN_SUBCATEGORY)
  @SerializedName("subcategory")
  public int subcategory;

  public final static String COLUMN_LABEL = "label";
  @Column(name = COLUMN_LABEL)
  @SerializedName("label")
  public String label;
  
  public final static String COLUMN_THUMB = "thumb";
  @Column(name = COLUMN_THUMB)
  @SerializedName("thumb")
  public String thumb;

  /**
   * JSON array of objects, each with a url and a match array of integers; parseUrl turns it into
   * urllist.
   */
  public final static String COLUMN_DATA = "data";
  @Column(name = COLUMN_DATA)
  @SerializedName("data")
  public String data;
  
  /**
   * FrameManager sorts the frames of each style by this value, largest first.
   */
  public final static String COLUMN_TIME = "mt";
  @Column(name = COLUMN_TIME)
  @SerializedName("mt")
  public int modifytime;

  /**
   * Match number to url, built by parseUrl; null until parse() runs.
   */
  private SparseArray<String> urllist;

  public String getUrl(int match) {
    return urllist == null ? null : urllist.get(match);
  }
  
  public boolean isStyle(int style) {
    if (mStyles == null || mStyles.size() <= 0) {
      return false;
    } else {
      for (int i = 0; i < mStyles.size(); i++) {
        if (mStyles.get(i) == style) {
          return true;
        }
      }
      return false;
    }
  }
  
  public boolean isStyleNull() {
    if (mStyles == null || mStyles.size() <= 0) {
      return true;
    }
    return false;
  }

  @Override
  public int getSId() {
    return id;
  }
  
  /**
   * Bounds the loaded bitmap by the display size in both dimensions; when nothing loads, the url
   * is passed to setSDCardResourceDownloaded with false.
   */
  public Bitmap getBitmapForDisplay(int match) {
    String url = getUrl(match);
    int maxSize = Configuration.getMaxBitmapSizeForDisplay();
    Bitmap bm = BitmapUtil.getBitmapFromLocalWithUrl(url, maxSize, maxSize);
    if (bm == null) {
      ResourceHelpManager.getInstance().setSDCardResourceDownloaded(url, false);
    }
    return bm;
  }

  /**
   * Same lookup as getBitmapForDisplay with the product size limit, leaving download state
   * untouched.
   */
  public Bitmap getBitmapForProduct(int match) {
    String url = getUrl(match);
    int maxSize = Configuration.getMaxBitmapSizeForProduct();
    return BitmapUtil.getBitmapFromLocalWithUrl(url, maxSize, maxSize);
  }
  
  /**
   * A null style leaves mStyles as it was; otherwise a fresh list replaces it, so parsing twice
   * does not duplicate ids.
   */
  private void parseStyle() {
    if (style != null) {
      mStyles = new ArrayList<Integer>();
      JsonParser parser = new JsonParser();
      JsonElement el = parser.parse(style);
      TSLog.v("style:" + style);
      if (!el.isJsonArray()) {
        TSLog.v("not array, null");
      } else {
        JsonArray styleArray = el.getAsJsonArray();
        for (int k = 0; k < styleArray.size(); k++) {
          mStyles.add(styleArray.get(k).getAsInt());
        }
      }
    }
  }

  /**
   * Must run after the column fields are set, before any style or url lookup.
   */
  @Override
  public void parse() {
    parseStyle();
    parseUrl();
  }

  private void parseUrl() {
    // Rebuilt on each call; for [{"url":"a.png","match":[1,2]},{"url":"b.png","match":[2]}] the
    // result is 1→a.png and 2→b.png, since a later entry overwrites an earlier match. Entries
    // without a url are skipped.
    urllist = new SparseArray<String>();
    JsonParser parser = new JsonParser();
    JsonElement el = parser.parse(data);
    if (el.isJsonArray()) {
      JsonArray array = el.getAsJsonArray();
      for (int i = 0; i < array.size(); i++) {
        JsonObject entry = array.get(i).getAsJsonObject();
        if (entry.has("url")) {
          String url = entry.get("url").getAsString();
          JsonArray matchArray = entry.get("match").getAsJsonArray();
          for (int k = 0; k < matchArray.size(); k++) {
            urllist.put(matchArray.get(k).getAsInt(), url);
          }
        }
      }
    }
  }

  /**
   * One url per match number, in ascending match order, so a url shared by several matches is
   * listed once per match.
   */
  @Override
  public List<String> getDownloadRsc() {
    List<String> urls = new LinkedList<String>();
    if (urllist != null && urllist.size() > 0) {
      for (int i = 0; i < urllist.size(); i++) {
        urls.add(urllist.valueAt(i));
      }
    }
    return urls;
  }
}
