/*
 * Stores a dynamic-emotion hot word as an ActiveAndroid row in CommonDb, with the id in column sid
 * and the text in name, both mapped from Gson JSON keys.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;

/**
 * 动态表情热词
 */
@Table(name = "EmojiHotWords")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class EmojiHotWords extends Model {

	public static final String COLUMN_ID = "sid";

	public static final String COLUMN_NAME = "name";


	@Column(name = COLUMN_ID)
	@SerializedName("id")
	public int id;

	@Column(name = COLUMN_NAME)
	@SerializedName("name")
	public String name;

}
