/*
 * Contract for a page indicator: add a marker per page, then mark the current one.
 */
package com.tencent.qqpicshow.ui.view;

public interface ScreenIndicator {

	public void addIndicator();

	public void setCurrentScreen(int screen);
}
