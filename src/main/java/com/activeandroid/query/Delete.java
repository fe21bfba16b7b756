/*
 * Starts a From whose execute removes the matching rows of the model's table.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}
