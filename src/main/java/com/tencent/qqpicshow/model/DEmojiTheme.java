/*
 * Maps a dynamic-emoji theme record both onto an ActiveAndroid table in the CommonDb database and
 * onto Gson JSON keys, so one object can be parsed from JSON and saved as a row.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;

/**
 * 动态表情主题
 */
@Table(name = "DEmojiTheme")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class DEmojiTheme extends Model {

	public static final String COLUMN_ID = "sid";

	public static final String COLUMN_NAME = "name";

	public static final String COLUMN_THUMB = "thumb";

	public static final String COLUMN_LABEL = "label";

	public static final String COLUMN_TIME = "mt";

	public static final String COLUMN_TYPE = "type";
	
	/**
	 * The server id is stored in column sid while the JSON key stays id, so queries on this id
	 * must go through COLUMN_ID.
	 */
	@Column(name = COLUMN_ID)
	@SerializedName("id")
	public int id;

	@Column(name = COLUMN_NAME)
	@SerializedName("name")
	public String name;

	@Column(name = COLUMN_THUMB)
	@SerializedName("thumb")
	public String thumb;

	@Column(name = COLUMN_LABEL)
	@SerializedName("label")
	public String label;

	/**
	 * Column and JSON key are both mt, and the value is kept as an int.
	 */
	@Column(name = COLUMN_TIME)
	@SerializedName("mt")
	public int modifytime;
	
	@Column(name = COLUMN_TYPE)
	@SerializedName("type")
	public int type;

}
