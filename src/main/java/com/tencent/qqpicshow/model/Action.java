/*
 * Contract for objects that carry out the behavior chosen by an integer action id.
 */
package com.tencent.qqpicshow.model;

public interface Action {
	public void doAction(int actionId);
}
