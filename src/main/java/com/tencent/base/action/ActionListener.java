/*
 * Callback told when an Action finishes, with its results as an array.
 */
package com.tencent.base.action;

public interface ActionListener {
	void onActionFinished(Action action, Object[] result);
}
