/*
 * Database row holding one hot word and its modification time.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;

@Table(name = "HotWord")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class HotWord extends Model {
  
  public final static String COLUMN_WORD = "word";
  @Column(name = COLUMN_WORD)
  @SerializedName("word")
  public String word;
  
  /**
   * Stored as a long, unlike Frame's int modification time.
   */
  public final static String COLUMN_MT = "mt";
  @Column(name = COLUMN_MT)
  @SerializedName("mt")
  public long mt;
}
