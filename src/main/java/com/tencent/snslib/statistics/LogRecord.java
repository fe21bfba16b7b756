/*
 * Holds one log row: column-name constants used to build and read the SQLite table, plus public
 * fields mirroring those columns. toString() always returns "{}".
 */
package com.tencent.snslib.statistics;

public class LogRecord {
	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_UIN = "uin";
    public static final String COLUMN_TIME = "time";
	public static final String COLUMN_LEVEL = "level";
    public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_TAG = "tag";
	public static final String COLUMN_CONTENT = "content";
	
	public  int mId;
	public  String mUin;
	public  String mTag;
	public  int mLevel;
	public  int mTime;
	public  String mContent;
	public  int mStatus;
	
	@Override
	public String toString() {
		return "{"
		+ "}";
	}
}
