/*
 * Stores log records in one SQLite table and serves them back for upload. A lazily created shared
 * instance, bound to the application context, is reached through getInstance(). insert() adds rows
 * with status left at its default 0. getUnPostedLogRecord() reads status-0 rows at or above a
 * level in id order, and updatePostedLogRecord() then sets status 1 over an id range so those rows
 * are not read again.
 */
package com.tencent.snslib.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.snslib.Configuration;

import java.util.ArrayList;
import java.util.List;

public class LogDBHelper extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "log";
    private static final int DB_VERSION = 1;
    public static final String GET_LOG_RECORD_NUM = "SELECT COUNT(*) FROM " + TABLE_NAME;
    /**
     * Format template taking the inclusive first and last id; e.g. 5 and 9 marks rows 5 through 9
     * as posted.
     */
    public static final String UPDATE_LOG_STATUS = "UPDATE " + TABLE_NAME + " SET "
    + "STATUS = 1 WHERE id>=%d and id<=%d";
    public static final String DELETE_LOG_RECORD = "DELETE  FROM " + TABLE_NAME + "  WHERE id"
    + " = (SELECT id FROM " + TABLE_NAME + "  LIMIT %d )";
    private static String DB_NAME = "SnsLog.db";
    /**
     * Volatile so the double-checked lock in getInstance() publishes a fully built helper to other
     * threads.
     */
    private static volatile LogDBHelper instance = null;

    public LogDBHelper(Context context, String name
    		       , SQLiteDatabase.CursorFactory factory, int version) {
	    super(context, name, factory, version);

    }

    private LogDBHelper(Context appContext) {
	super(appContext, DB_NAME, null, DB_VERSION);
    }

    public static LogDBHelper getInstance() {
	// The outer test skips the lock once the helper exists; the inner test stops two threads that
	// both saw null from each building one.
	if (null == instance) {
	    synchronized (LogDBHelper.class) {
		if (null == instance) {
		    instance = new LogDBHelper(Configuration.getApplicationContext());
        }
    }
	}

	return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	// A status of 0 marks a row as not yet posted, and the autoincrement Id grows with insertion
	// order, which the id-range update relies on.
	String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
		+ "(" + LogRecord.COLUMN_ID + " INTEGER PRIMARY KEY autoincrement,"
		+ LogRecord.COLUMN_UIN + " VARCHAR(16), " + LogRecord.COLUMN_TIME + "  INTEGER not null default 0 ,"
		+ LogRecord.COLUMN_LEVEL + " INTEGER not null default 0 ,"
		+ LogRecord.COLUMN_STATUS + " INTEGER not null default 0, "
		+ LogRecord.COLUMN_TAG + " VARCHAR(32), "
		+ LogRecord.COLUMN_CONTENT + " TEXT )";
	db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insert(LogRecord record) {
	ContentValues value = new ContentValues();
	value.put(LogRecord.COLUMN_UIN, record.mUin);
	value.put(LogRecord.COLUMN_LEVEL, record.mLevel);
	value.put(LogRecord.COLUMN_TIME, record.mTime);
	value.put(LogRecord.COLUMN_TAG, record.mTag);
	value.put(LogRecord.COLUMN_CONTENT, record.mContent);

	SQLiteDatabase db = getWritableDatabase();
	db.insert(TABLE_NAME, null, value);
    }

    public List<LogRecord> getUnPostedLogRecord(int querySize, int Level) {

	String orderBy = LogRecord.COLUMN_ID;
	// Level is concatenated straight into the SQL, so selectionArgs stays null.
	String selection = LogRecord.COLUMN_STATUS + "=" + 0 + " and " + LogRecord.COLUMN_LEVEL + ">=" + Level;
    String[] selectionArgs = null;
	// The last argument is the row LIMIT, and ordering by id puts the oldest unposted rows first.
	Cursor cur = getReadableDatabase().query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy
		, String.valueOf(querySize));

    List<LogRecord> mList = new ArrayList<LogRecord>();
    while(cur.moveToNext()){
        	LogRecord log = new LogRecord();
    		log.mId=cur.getInt(cur.getColumnIndex(LogRecord.COLUMN_ID));
    		log.mUin=cur.getString(cur.getColumnIndex(LogRecord.COLUMN_UIN));
			log.mTag=cur.getString(cur.getColumnIndex(LogRecord.COLUMN_TAG));
			log.mLevel=cur.getInt(cur.getColumnIndex(LogRecord.COLUMN_LEVEL));
			log.mTime=cur.getInt(cur.getColumnIndex(LogRecord.COLUMN_TIME));
			log.mContent=cur.getString(cur.getColumnIndex(LogRecord.COLUMN_CONTENT));
			mList.add(log);
		}
    cur.close();
    return mList;
    }

    /**
     * Sets status 1 on every row whose id lies between beginId and endId inclusive, whatever its
     * level.
     */
    public void updatePostedLogRecord(int beginId, int endId) {
    	getWritableDatabase().execSQL(String.format(LogDBHelper.UPDATE_LOG_STATUS, beginId, endId));
    }
}
