/*
 * Splash-screen advertisement, filled from JSON by Gson and stored by ActiveAndroid in the
 * SplashAd table of CommonDb. Each field's JSON key equals its column name, and the COLUNM_
 * constants repeat those names for queries. COLUMN_ID points at adsid, not at the row id inherited
 * from Model.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;

@Table(name = "SplashAd")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class SplashAd extends Model{
	public static final String COLUMN_ID = "adsid";
	
	public static final String COLUNM_URL = "url";
	                     
	public static final String COLUNM_MT = "mt";
	
	public static final String COLUNM_SHOWTIMES = "showTimes";
	
	public static final String COLUNM_SHOWCOUNTER = "showCounter";
	
	public static final String COLUNM_STARTTIME = "startTime";
	
	public static final String COLUNM_ENDTIME = "endTime";
	
	public static final String COLUNM_SHOWDURATION = "showDuration";
	
	public static final String COLUNM_INTERVAL = "showInterval";
	
	public static final String COLUNM_INTERVALCOUNTER = "intervalCounter";
	
	public static final String COLUNM_FAILURETIMES = "failureTimes";
	
	/**
	 * The advertisement id from the JSON key adsid, kept in its own column apart from the
	 * inherited Model row id.
	 */
	@SerializedName("adsid")
	@Column(name = "adsid")
	public  int    id;
	
	@SerializedName("url")
	@Column(name = "url")
	public String url;

	@SerializedName("mt")
	@Column(name = "mt")
	public int    mt;
	
	@SerializedName("showTimes")
	@Column(name = "showTimes")
	public int    showTimes;
	
	/**
	 * Starts at 1, not 0. Because the class has a no-argument constructor, Gson keeps this default
	 * when the JSON lacks showCounter.
	 */
	@SerializedName("showCounter")
	@Column(name = "showCounter")
	public int    showCounter = 1;
	
	@SerializedName("startTime")
	@Column(name = "startTime")
	public int    startTime;
	
	@SerializedName("endTime")
	@Column(name = "endTime")
	public int    endTime;
	
	@SerializedName("showDuration")
	@Column(name = "showDuration")
	public int    showDuration;
	
	@SerializedName("showInterval")
	@Column(name = "showInterval")
	public int    showInterval;
	
	/**
	 * Starts at 1, and Gson likewise keeps this default when intervalCounter is absent from the
	 * JSON.
	 */
	@SerializedName("intervalCounter")
	@Column(name = "intervalCounter")
	public int    intervalCounter = 1;
	
	@SerializedName("failureTimes")
	@Column(name = "failureTimes")
	public int    failureTimes;
	
	/**
	 * Puts one field per line and leaves out showCounter, intervalCounter and failureTimes.
	 */
	@Override
    public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("\nid:").append(id).append("\n");
		stringBuilder.append("startTime:").append(startTime).append("\n");
		stringBuilder.append("endTime:").append(endTime).append("\n");
		stringBuilder.append("showDuration:").append(showDuration).append("\n");
		stringBuilder.append("showInterval:").append(showInterval).append("\n");
		stringBuilder.append("mt:").append(mt).append("\n");
		stringBuilder.append("showTimes:").append(showTimes).append("\n");
		stringBuilder.append("url:").append(url);
	    return stringBuilder.toString();
    }
}
