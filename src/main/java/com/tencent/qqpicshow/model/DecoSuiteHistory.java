/*
 * Maps a server id and a use timestamp to the DecoSuiteHistory table of the CommonDb database,
 * filled from the JSON fields id and use_time.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;

@Table(name = "DecoSuiteHistory")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class DecoSuiteHistory extends Model {
	public static final String COLUMN_SERVER_ID = "sid";
	public static final String COLUMN_UPDATE_TIME = "use_time";
	@Column(name = COLUMN_SERVER_ID)
	@SerializedName("id")
	public int id;
	@Column(name = COLUMN_UPDATE_TIME)
	@SerializedName("use_time")
	public long useTime;
}
