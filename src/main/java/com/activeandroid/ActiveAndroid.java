/*
 * Maps each Model subclass to the SQLite database registered for its metadata class and runs SQL
 * there. registerDbMetaData opens a database and stores its helper. open finds that helper through
 * the class's DatabaseMetaData annotation and, on first use, creates the class's table from the Id
 * column plus one column per @Column field. query and delete build SQL text from the table name
 * and the clauses they are given, and query turns each cursor row back into a fresh instance.
 * columns caches the reflected fields of each class.
 */
package com.activeandroid;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the databases registered by their DbMetaData. A Model subclass names its database with
 * {@link DatabaseMetaData} and its table with {@link Table}; the table is created on first use.
 */
public final class ActiveAndroid {
	private static final String TAG = "ActiveAndroid";
	private static boolean sLoggingEnabled;
	/**
	 * Keyed by the DbMetaData subclass, not by the model; open reaches it through the model's
	 * DatabaseMetaData.metadataClass().
	 */
	private static final Map<Class<?>, SQLiteOpenHelper> sHelpers = new ConcurrentHashMap<Class<?>, SQLiteOpenHelper>();
	/**
	 * Filled by columns; the list order fixes the column order in open's CREATE TABLE and in
	 * Model.save's INSERT.
	 */
	private static final Map<Class<?>, List<Field>> sColumns = new ConcurrentHashMap<Class<?>, List<Field>>();
	/**
	 * Model classes whose CREATE TABLE IF NOT EXISTS has already run; registerDbMetaData empties
	 * it, so every table is checked again on its next open.
	 */
	private static final Set<Class<?>> sCreated = Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());

	/**
	 * loggingEnabled logs every statement.
	 */
	public static void initialize(Application app, boolean loggingEnabled) {
		// Only sets the flag that log() checks before writing each statement.
		sLoggingEnabled = loggingEnabled;
	}

	/**
	 * Opens the database meta names, creating it or running meta's upgrade on a version change.
	 */
	public static void registerDbMetaData(Application app, final DbMetaData meta) {
		// SQLiteOpenHelper compares meta.getDatabaseVersion() with the version stored in the file
		// to decide whether onUpgrade runs.
		SQLiteOpenHelper helper = new SQLiteOpenHelper(app, meta.getDatabaseName(), null, meta.getDatabaseVersion()) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Tables are created when their model is first used.
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				meta.onUpgrade(db, oldVersion, newVersion);
			}
		};
		// Opening right away makes any onCreate or onUpgrade happen now, at registration, rather
		// than on the first query.
		helper.getWritableDatabase();
		// Registering the same metadata class again replaces the earlier helper.
		sHelpers.put(meta.getClass(), helper);
		// A newly opened database may lack tables made in one opened before.
		sCreated.clear();
	}

	public static void beginTransaction(Class<? extends Model> type) {
		// Transactions belong to the database, so every model sharing a metadata class shares a
		// transaction begun through any of them; open may also create type's table first.
		open(type).beginTransaction();
	}

	public static void setTransactionSuccessful(Class<? extends Model> type) {
		open(type).setTransactionSuccessful();
	}

	public static void endTransaction(Class<? extends Model> type) {
		open(type).endTransaction();
	}

	/**
	 * Rows of type's table; where and orderBy are SQL, args fill the ? marks of where.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Model> List<T> query(Class<? extends Model> type, String where, Object[] args,
			String orderBy, String limit) {
		// where, orderBy and limit go into the SQL unchanged; only the table name is quoted.
		// Example: table Note, where "Done = ?", orderBy "Id DESC" and limit "1" give SELECT *
		// FROM "Note" WHERE Done = ? ORDER BY Id DESC LIMIT 1.
		String sql = "SELECT * FROM \"" + tableName(type) + "\"" + (where == null ? "" : " WHERE " + where)
				+ (orderBy == null ? "" : " ORDER BY " + orderBy) + (limit == null ? "" : " LIMIT " + limit);
		// Every argument is bound as text. Boolean becomes "1" or "0", matching how save stores
		// booleans; null stays null; anything else goes through String.valueOf, so 42 binds "42".
		String[] strArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			strArgs[i] = args[i] instanceof Boolean ? ((Boolean) args[i] ? "1" : "0")
					: args[i] == null ? null : String.valueOf(args[i]);
		}
		log(sql);
		// No selection args are passed here because the factory binds strArgs itself, which is
		// what lets a null entry go in as SQL NULL.
		Cursor c = open(type).rawQueryWithFactory(argsFactory(strArgs), sql, null, null);
		List<T> rows = new ArrayList<T>();
		try {
			List<Field> fields = columns(type);
			// type needs a no-argument constructor, which may be private because of setAccessible;
			// without one, the NoSuchMethodException is wrapped in IllegalStateException below.
			Constructor<? extends Model> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T row = (T) ctor.newInstance();
				row.setId(c.getLong(c.getColumnIndexOrThrow("Id")));
				for (Field f : fields) {
					// getColumnIndexOrThrow fails when the table has no column of the name a field
					// gives.
					int i = c.getColumnIndexOrThrow(f.getAnnotation(Column.class).name());
					// A field whose column is NULL keeps whatever the constructor set, so a
					// primitive field keeps its default.
					if (!c.isNull(i)) {
						f.set(row, value(c, i, f.getType()));
					}
				}
				rows.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			// The cursor is closed even when reflection fails.
			c.close();
		}
		return rows;
	}

	public static void delete(Class<? extends Model> type, String where, Object[] args) {
		String sql = "DELETE FROM \"" + tableName(type) + "\"" + (where == null ? "" : " WHERE " + where);
		log(sql);
		// args are handed to execSQL as they are, without the text conversion that query applies.
		open(type).execSQL(sql, args);
	}

	private static SQLiteDatabase.CursorFactory argsFactory(final String[] args) {
		return new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
					SQLiteQuery query) {
				// SQLite parameters are numbered from 1, so args[0] fills the first ?.
				for (int i = 0; i < args.length; i++) {
					if (args[i] == null) {
						query.bindNull(i + 1);
					} else {
						query.bindString(i + 1, args[i]);
					}
				}
				return new SQLiteCursor(driver, editTable, query);
			}
		};
	}

	/**
	 * Values are read back according to the field's declared type; any type other than int, long
	 * or boolean is read as a string, in line with the TEXT or INTEGER choice in open.
	 */
	private static Object value(Cursor c, int i, Class<?> type) {
		if (type == int.class) {
			return c.getInt(i);
		} else if (type == long.class) {
			return c.getLong(i);
		} else if (type == boolean.class) {
			// Booleans are stored as 0 or 1, so any non-zero value reads as true.
			return c.getInt(i) != 0;
		}
		return c.getString(i);
	}

	static void log(String sql) {
		if (sLoggingEnabled) {
			Log.v(TAG, sql);
		}
	}

	static String tableName(Class<?> type) {
		// type must carry @Table; otherwise getAnnotation returns null and this throws
		// NullPointerException.
		return type.getAnnotation(Table.class).name();
	}

	/**
	 * The @Column fields of type and its superclasses; a subclass field hides a superclass
	 * field of the same column.
	 */
	static List<Field> columns(Class<?> type) {
		List<Field> fields = sColumns.get(type);
		if (fields == null) {
			fields = new ArrayList<Field>();
			Set<String> names = new HashSet<String>();
			// Model itself is not scanned; the row id lives in the fixed Id column instead.
			for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					Column column = f.getAnnotation(Column.class);
					if (column != null && names.add(column.name())) {
						// Made accessible once here, so query and save can read and write private
						// fields.
						f.setAccessible(true);
						fields.add(f);
					}
				}
			}
			sColumns.put(type, fields);
		}
		return fields;
	}

	/**
	 * The database of type, with type's table created if it is not there yet.
	 */
	static SQLiteDatabase open(Class<? extends Model> type) {
		DatabaseMetaData meta = type.getAnnotation(DatabaseMetaData.class);
		// A model without @DatabaseMetaData, or whose metadata class was never registered, ends in
		// the exception below.
		SQLiteOpenHelper helper = meta == null ? null : sHelpers.get(meta.metadataClass());
		if (helper == null) {
			throw new IllegalStateException("No database registered for " + type.getName());
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// Checked per model class, so CREATE TABLE runs once per class after each registration; IF
		// NOT EXISTS makes it harmless when the file already has the table.
		if (!sCreated.contains(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type))
					.append("\" (\"Id\" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : columns(type)) {
				sql.append(", \"").append(f.getAnnotation(Column.class).name()).append("\" ")
						.append(f.getType() == String.class ? "TEXT" : "INTEGER");
			}
			log(sql.toString());
			db.execSQL(sql.append(')').toString());
			sCreated.add(type);
		}
		return db;
	}
}
