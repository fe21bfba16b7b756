/*
 * Database row recording a frame's server id, stored in the sid column, together with the time it
 * was used.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;

@Table(name = "FrameHistory")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class FrameHistory extends Model {
  public final static String COLUMN_SERVER_ID = "sid";
  @Column(name = COLUMN_SERVER_ID)
  @SerializedName("id")
  public int id;
  
  public final static String COLUMN_UPDATE_TIME = "use_time";
  @Column(name = COLUMN_UPDATE_TIME)
  @SerializedName("use_time")
  public long useTime;
}
