/*
 * Describes a decoration package as an ActiveAndroid row, whose fields Gson also fills from server
 * JSON by the names in @SerializedName. Only the fields marked @Column are stored in the table.
 * The decoSuites list is not a column and starts null until something assigns it. toString prints
 * the suites through their own toString.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;

import java.util.ArrayList;

@Table(name = "DecoPackage")
@DatabaseMetaData(metadataClass = CommonDb.class)
@SuppressWarnings("serial")
public class DecoPackage extends Model {
	
	public static final String ICON_HOT = "hot";
	public static final String ICON_NEW = "new";
	
	/**
	 * Some stored names differ from the JSON keys: the server id is stored as server_id but read
	 * from "id", and bgurl is stored as bg_url.
	 */
	public static final String COLUMN_S_ID = "server_id";
	public static final String COLUMN_RECOMMEND_URL = "recommend";
	public static final String COLUMN_RECOMMEND_FLAG = "flag";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_THUMB = "thumb";
	public static final String COLUMN_COVER = "cover";
	public static final String COLUMN_EXAMPLE1 = "example1";
	public static final String COLUMN_EXAMPLE2 = "example2";
	public static final String COLUMN_EXAMPLE3 = "example3";
	public static final String COLUMN_BG_URL = "bg_url";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_ICON_DESC = "icon_desc";
	
	/**
	 * Server id, kept apart from the row id that ActiveAndroid's Model manages.
	 */
	@Column(name = COLUMN_S_ID)
	@SerializedName("id")
	public int id;
	
	@Column(name = COLUMN_RECOMMEND_URL)
	@SerializedName("recommend")
	public String recommend;
	
	@Column(name = COLUMN_RECOMMEND_FLAG)
	@SerializedName("flag")
	public int flag;
	
	@Column(name = COLUMN_NAME)
	@SerializedName("name")
	public String name;
	
	@Column(name = COLUMN_CONTENT)
	@SerializedName("content")
	public String content;
	
	@Column(name = COLUMN_THUMB)
	@SerializedName("thumb")
	public String thumb;
	
	@Column(name = COLUMN_COVER)
	@SerializedName("cover")
	public String cover;
	
	@Column(name = COLUMN_EXAMPLE1)
	@SerializedName("example1")
	public String example1;
	
	@Column(name = COLUMN_EXAMPLE2)
	@SerializedName("example2")
	public String example2;
	
	@Column(name = COLUMN_EXAMPLE3)
	@SerializedName("example3")
	public String example3;
	
	@Column(name = COLUMN_BG_URL)
	@SerializedName("bgurl")
	public String bgurl;
	
	@Column(name = COLUMN_TIME)
	@SerializedName("time")
	public String time;
	
	@Column(name = COLUMN_ICON_DESC)
	@SerializedName("icon_desc")
	public String icon_desc;
	
	/**
	 * Not persisted; toString prints null for it when it is unset.
	 */
	public ArrayList<DecoSuite> decoSuites;
	
	public String toString(){
		return "DecoPackage{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", icon='" + icon_desc + '\'' +
                ", bgurl='" + bgurl + '\'' +
                ", decoSuites=" + decoSuites +
                '}';
    }
	

}
