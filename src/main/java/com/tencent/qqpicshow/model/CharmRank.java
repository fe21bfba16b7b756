/*
 * A ranking entry that is both a database row and a Gson-mapped object. Each public field is bound
 * to a column in the CommonDb-described database and to a JSON key of the same name. One instance
 * can therefore be filled from parsed JSON and stored through the ActiveAndroid Model base. isSelf
 * links a row to the logged-in session by comparing its uin with WnsDelegate's current uin.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;
import com.tencent.snslib.connectivity.wns.WnsDelegate;

@Table(name = "CharmRank")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class CharmRank extends Model{
	public static final String COLUMN_UIN = "uin";
	public static final String COLUMN_NICK = "nick";
	public static final String COLUMN_KEY = "key";
	public static final String COLUMN_RANK = "rank";
	public static final String COLUMN_POINT = "point";
	public static final String COLUMN_AVATAR = "avatar";
	public static final String COLUMN_THUMB = "thumb";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_STAT = "stat";
	public static final String COLUMN_ISREPORT = "isreport";
	
	/**
	 * Status constants; this class itself never reads or writes them.
	 */
	public static final int STATE_INIT = 0;
	public static final int STATE_REPORTED = 1;
	
	@Column(name = COLUMN_UIN)
	@SerializedName("uin")
	public String uin;
	
	@Column(name = COLUMN_NICK)
	@SerializedName("nick")
	public String nick;
	
	@Column(name = COLUMN_KEY)
	@SerializedName("key")
	public String key;
	
	@Column(name = COLUMN_RANK)
	@SerializedName("rank")
	public int rank;
	
	@Column(name = COLUMN_POINT)
	@SerializedName("point")
	public int point;
	
	@Column(name = COLUMN_AVATAR)
	@SerializedName("avatar")
	public String avatar;
	
	@Column(name = COLUMN_THUMB)
	@SerializedName("thumb")
	public String thumb;
	
	@Column(name = COLUMN_URL)
	@SerializedName("url")
	public String url;
	
	@Column(name = COLUMN_TYPE)
	@SerializedName("type")
	public int type;
	
	@Column(name = COLUMN_STAT)
	@SerializedName("stat")
	public int stat;
	
	/**
	 * Starts false until loaded or deserialized data sets it.
	 */
	@Column(name = COLUMN_ISREPORT)
	@SerializedName("isreport")
	public boolean isReport = false;
	
	/**
	 * A null or empty uin is never treated as the current user, even if the session uin is also
	 * empty.
	 */
	public boolean isSelf(){
		return (this.uin != null)&&!"".equals(uin)&&uin.equals(WnsDelegate.getUin());
	}
	
	/**
	 * Lists only identity and display fields; key, type, stat and isReport are left out.
	 */
	@Override
	public String toString(){
		return "uin:" + uin + "," +
			"nick:" + nick + "," +
			"rank:" + rank + "," +
			"point:" + point + "," +
			"avatar:" + avatar + "," +
			"thumb:" + thumb + "," +
			"url:" + url;
	}
}
