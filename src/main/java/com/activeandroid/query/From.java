package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

/**
 * The table part of a Select or Delete, with its where clause and order.
 */
public final class From {
	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private String mWhere;
	private Object[] mArgs = new Object[0];
	private String mOrderBy;

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	/**
	 * The ? marks in clause take args in order.
	 */
	public From where(String clause, Object... args) {
		mWhere = clause;
		mArgs = args;
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	public From orderBy(String column, boolean desc) {
		return orderBy(column + (desc ? " DESC" : " ASC"));
	}

	/**
	 * The matching rows; a Delete removes them and returns null.
	 */
	public <T extends Model> List<T> execute() {
		if (mDelete) {
			ActiveAndroid.delete(mType, mWhere, mArgs);
			return null;
		}
		return ActiveAndroid.query(mType, mWhere, mArgs, mOrderBy, null);
	}

	/**
	 * The first matching row, or null.
	 */
	public <T extends Model> T executeSingle() {
		List<T> rows = ActiveAndroid.query(mType, mWhere, mArgs, mOrderBy, "1");
		return rows.isEmpty() ? null : rows.get(0);
	}
}
