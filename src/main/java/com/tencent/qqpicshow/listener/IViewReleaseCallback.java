/*
 * Single-method callback whose doRelease lets an implementer run its own release logic.
 */
package com.tencent.qqpicshow.listener;

public interface IViewReleaseCallback {
	void doRelease();
}
