/*
 * Describes a database by name, version and migration path; upgrade does nothing and reset is off
 * unless a subclass overrides them.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class DbMetaData {
	abstract public String getDatabaseName();
	abstract public int getDatabaseVersion();
	abstract public String getMigrationPath();
	public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){};
	public boolean isResettable(){return false;};
}
