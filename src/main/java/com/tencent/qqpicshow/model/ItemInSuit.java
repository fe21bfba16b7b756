/*
 * Holds one parsed entry of a suite content string: the part name, its position within the suite
 * and its rotation.
 */
package com.tencent.qqpicshow.model;

public class ItemInSuit {
	public float xInSuit;
	public float yInSuit;
	public String name;
	public float rotation;

	@Override
	public String toString() {
		return "ItemInSuit{" +
				"xInSuit=" + xInSuit +
				", yInSuit=" + yInSuit +
				", name='" + name + '\'' +
				", rotation=" + rotation +
				'}';
	}
}
