/*
 * Database row for one hot star entry: server id, thumbnail and enlarged picture names,
 * modification time, a downloaded flag and a face index.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;

import java.util.ArrayList;
import java.util.List;

@Table(name = "HotStarDetails")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class HotStarDetails extends Model {
  
  public final static String COLUMN_ID = "sid";
  /**
   * Unlike Frame, the JSON key here is sid, the same as the column name.
   */
  @Column(name = COLUMN_ID)
  @SerializedName("sid")
  public int id;

  public final static String COLUMN_THUMBPIC = "thumbPic";
  @Column(name = COLUMN_THUMBPIC)
  @SerializedName("thumbPic")
  public String thumbPic;

  public final static String COLUMN_ENLARGEDPIC = "enlargedPic";
  @Column(name = COLUMN_ENLARGEDPIC)
  @SerializedName("enlargedPic")
  public String enlargedPic;

  public final static String COLUMN_MT = "mt";
  @Column(name = COLUMN_MT)
  @SerializedName("mt")
  public int mt;
  
  public final static String COLUMN_IS_RSC_DOWNLOADED = "isRscDownloaded";
  @Column(name = COLUMN_IS_RSC_DOWNLOADED)
  @SerializedName("isRscDownloaded")
  public boolean isRscDownloaded;
  
  public final static String COLUMN_FACEINDEX = "faceIndex";
  @Column(name = COLUMN_FACEINDEX)
  @SerializedName("faceIndex")
  public int faceIndex;

  /**
   * Lists only the enlarged picture, so the result always has exactly one element, which is null
   * when enlargedPic is unset.
   */
  public List<String> getDownloadRsc() {
    List<String> rscList = new ArrayList<String>();
    rscList.add(enlargedPic);
    return rscList;
  }
}
