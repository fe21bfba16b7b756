/*
 * Interface with two no-argument callbacks, start and stop, whose meaning the implementer defines.
 */
package com.tencent.qqpicshow.listener;

public interface DelayViewListener {
	
	void start();
	void stop();
}
