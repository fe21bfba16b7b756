package com.tencent.snslib.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** List helpers; a null list counts as empty. */
public class ArrayUtil {

	/** A test of one element. Subclasses override the form they need; test(src, index) calls test(src). */
	public static abstract class EqualeOP<T> {
		public boolean test(T src) {
			return false;
		}

		public boolean test(T src, int index) {
			return test(src);
		}
	}

	public static abstract class StringValue<T> {
		public abstract String toString(T obj);
	}

	public static abstract class ValueOP<T> {
		public abstract long getValue(T src);
	}

	public static int len(Collection<?> list) {
		return list == null ? 0 : list.size();
	}

	/** The elements that pass op, in order. */
	public static <T> List<T> filter(List<T> list, EqualeOP<T> op) {
		List<T> result = new ArrayList<T>();
		for (int i = 0; i < len(list); i++) {
			if (op.test(list.get(i), i)) {
				result.add(list.get(i));
			}
		}
		return result;
	}

	/** The first element that passes op, or null. */
	public static <T> T findFirst(List<T> list, EqualeOP<T> op) {
		for (int i = 0; i < len(list); i++) {
			if (op.test(list.get(i), i)) {
				return list.get(i);
			}
		}
		return null;
	}

	/** The first element with the largest value, or null for an empty list. */
	public static <T> T findMaxItem(List<T> list, ValueOP<T> op) {
		T max = null;
		long maxValue = 0;
		for (int i = 0; i < len(list); i++) {
			long value = op.getValue(list.get(i));
			if (max == null || value > maxValue) {
				max = list.get(i);
				maxValue = value;
			}
		}
		return max;
	}

	public static <T> String join(T[] array, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; array != null && i < array.length; i++) {
			sb.append(i > 0 ? separator : "").append(array[i]);
		}
		return sb.toString();
	}

	public static <T> String join(List<T> list, String separator, StringValue<T> value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len(list); i++) {
			sb.append(i > 0 ? separator : "").append(value.toString(list.get(i)));
		}
		return sb.toString();
	}
}
