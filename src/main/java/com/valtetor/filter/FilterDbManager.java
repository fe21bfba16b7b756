package com.valtetor.filter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Keeps the user's preferred filters, by name and in display order (seq), in a small database.
 */
public class FilterDbManager extends SQLiteOpenHelper {
	private static final String TABLE = "prefer_filter";

	/**
	 * Set when this instance created the database, so the caller knows to seed it.
	 */
	public boolean firstCreateDb;

	public static class PreferFilterItem {
		public String name;
		public int seq;
	}

	public FilterDbManager(Context context) {
		super(context, "filter.db", null, 1);
		// Opening runs onCreate on first use, so firstCreateDb is known when this returns.
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, seq INTEGER)");
		firstCreateDb = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * All rows in display order.
	 */
	public ArrayList<PreferFilterItem> getAllPreferFilters() {
		ArrayList<PreferFilterItem> items = new ArrayList<PreferFilterItem>();
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "name", "seq" }, null, null,
				null, null, "seq");
		try {
			while (c.moveToNext()) {
				PreferFilterItem item = new PreferFilterItem();
				item.name = c.getString(0);
				item.seq = c.getInt(1);
				items.add(item);
			}
		} finally {
			c.close();
		}
		return items;
	}

	public void deletePreferFilter(String name) {
		getWritableDatabase().delete(TABLE, "name = ?", new String[] { name });
	}

	public void resetPreferFilterTable() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	/**
	 * Replaces the whole list with filters, in their order.
	 */
	public void setPreferFilters(Vector<BaseFilterTool> filters) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE, null, null);
			for (int i = 0; i < filters.size(); i++) {
				insert(db, filters.get(i).getName(), i);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Adds the filter at the end of the list; a filter already listed keeps its place.
	 */
	public void updatePreferFilter(BaseFilterTool filter) {
		SQLiteDatabase db = getWritableDatabase();
		long seq = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(seq), -1) + 1 FROM " + TABLE,
				null);
		insert(db, filter.getName(), seq);
	}

	private static void insert(SQLiteDatabase db, String name, long seq) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("seq", seq);
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}
}
