package com.activeandroid;

import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A row of the table its subclass names: getId() is the "Id" column, the @Column fields the rest.
 * A clone keeps the row id.
 */
public abstract class Model implements Cloneable {
	private Long mId;

	public Long getId() {
		return mId;
	}

	public void setId(Long id) {
		mId = id;
	}

	/**
	 * Inserts a new row, or replaces the row of getId() when it is set.
	 */
	public void save() {
		Class<? extends Model> type = getClass();
		List<Field> fields = ActiveAndroid.columns(type);
		StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO \"").append(ActiveAndroid.tableName(type))
				.append("\" (\"Id\"");
		for (Field f : fields) {
			sql.append(", \"").append(f.getAnnotation(Column.class).name()).append('"');
		}
		sql.append(") VALUES (?");
		for (int i = 0; i < fields.size(); i++) {
			sql.append(", ?");
		}
		ActiveAndroid.log(sql.append(')').toString());
		SQLiteStatement st = ActiveAndroid.open(type).compileStatement(sql.toString());
		try {
			if (mId == null) {
				st.bindNull(1);
			} else {
				st.bindLong(1, mId);
			}
			for (int i = 0; i < fields.size(); i++) {
				Object v = fields.get(i).get(this);
				if (v == null) {
					st.bindNull(i + 2);
				} else if (v instanceof String) {
					st.bindString(i + 2, (String) v);
				} else if (v instanceof Boolean) {
					st.bindLong(i + 2, (Boolean) v ? 1 : 0);
				} else {
					st.bindLong(i + 2, ((Number) v).longValue());
				}
			}
			mId = st.executeInsert();
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			st.close();
		}
	}

	public void delete() {
		ActiveAndroid.delete(getClass(), "\"Id\" = ?", new Object[] { mId });
	}
}
