/*
 * Database row tying a face image path to a face index, with helpers that store float arrays as
 * comma-separated text and read them back. Every value is followed by a comma, which the reader
 * tolerates because StringTokenizer skips empty tokens.
 */
package com.tencent.qqpicshow.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.model.db.CommonDb;
import com.tencent.snslib.statistics.TSLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

@Table(name = "HistoryOutlines")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class HistoryOutlines extends Model {
  public final static String COLUMN_FACEPATH = "facePath";
  @Column(name = COLUMN_FACEPATH)
  @SerializedName("facePath")
  public String facePath;

  public final static String COLUMN_FACEINDEX = "faceIndex";
  @Column(name = COLUMN_FACEINDEX)
  @SerializedName("faceindex")
  public int faceIndex;

  /**
   * Null or empty input gives an empty string; {1.0, 2.5} gives "1.0,2.5,". On test builds the
   * same text is also written to a file.
   */
  public static String floats2String(float[] data) {
    if (data == null || data.length == 0) {
      return "";
    }

    StringBuilder rtn = new StringBuilder();
    for (int i = 0; i < data.length; i++) {
      rtn.append(data[i]);
      rtn.append(',');
    }

    if (Configuration.isTestBuild()) {
      write2File(rtn.toString());
    }
    return rtn.toString();
  }
  
  /**
   * Deletes any existing outlines.txt under the snslib storage home before writing, so the file
   * holds only the latest string; errors are printed and swallowed.
   */
  private static void write2File(String outlines) {
    try {
      File someFile = new File(com.tencent.snslib.Configuration.getInstance().getStorageHome()
          .getPath(), "outlines.txt");
      if (someFile.exists()) {
        someFile.delete();
      }
      BufferedWriter out = new BufferedWriter(new FileWriter(someFile, true));
      out.write(outlines);
      out.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Null or empty text gives null. Each token goes through Float.valueOf, so "1.0,2.5," gives
   * {1.0, 2.5}, and a non-numeric token throws NumberFormatException.
   */
  public static float[] string2Floats(String data) {
    TSLog.d("data:" + data);
    if (TextUtils.isEmpty(data)) {
      return null;
    }

    List<Float> floats = new ArrayList<Float>();
    StringTokenizer st = new StringTokenizer(data, ",");
    while (st.hasMoreElements()) {
      Object object = st.nextElement();
      if (object != null) {
        floats.add(Float.valueOf((String) object));
      }
    }

    float[] rtn = new float[floats.size()];
    int index = 0;
    for (Float item : floats) {
      rtn[index++] = item;
    }
    return rtn;
  }

}
