/*
 * A persisted, JSON-mapped record pairing an id with a patten string and a url, stored through
 * ActiveAndroid in the CommonDb database. The id is public while patten and url are private behind
 * getters and setters.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;

@Table(name = "CloudPatten")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class CloudPatten extends Model {
	
	/**
	 * The JSON key id is stored under column sid, so database queries must use this constant
	 * rather than "id".
	 */
	public static final String COLUMN_ID = "sid";
	public static final String COLUMN_PATTEN = "patten";
	public static final String COLUMN_URL = "url";
	@Column(name = COLUMN_ID)
	@SerializedName("id")
	public int id;
	
	@Column(name = COLUMN_PATTEN)
	@SerializedName("patten")
	private String patten; 
	
	public String getPatten() {
		return patten;
	}
	public void setPatten(String patten) {
		this.patten = patten;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}


	@Column(name = COLUMN_URL)
	@SerializedName("url")
	private String url; 
		
	
	
}
