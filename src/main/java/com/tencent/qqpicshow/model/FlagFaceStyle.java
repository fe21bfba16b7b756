/*
 * Stores a flag-face style record as an ActiveAndroid row in CommonDb, mapped from JSON through
 * Gson, with an id, name, label, icon and sort value.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;

/**
 * 嘉年华主题
 */
@Table(name = "FlagFaceStyle")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class FlagFaceStyle extends Model {

    public static final String COLUMN_ID = "sid";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_LABEL = "label";

    public static final String COLUMN_ICON = "icon";

    public static final String COLUMN_SEQ = "seq";

    /**
     * The server id lives in column sid while the JSON key stays id.
     */
    @Column(name = COLUMN_ID)
    @SerializedName("id")
    public int id;

    @Column(name = COLUMN_NAME)
    @SerializedName("name")
    public String name;
    
    @Column(name = COLUMN_LABEL)
    @SerializedName("label")
    public String label;

    @Column(name = COLUMN_ICON)
    @SerializedName("icon")
    public String icon;

    /**
     * 排序值
     */
    @Column(name = COLUMN_SEQ)
    @SerializedName("seq")
    public int seq;


}
