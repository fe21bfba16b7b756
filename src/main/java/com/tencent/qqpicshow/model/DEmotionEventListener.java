/*
 * Callbacks for a dynamic-emotion build: separate error kinds, success with an output path, or a
 * failure for one item.
 */
package com.tencent.qqpicshow.model;

public interface DEmotionEventListener {
	public void onSourceInitErro();
	public void onFaceMaskFail();
	public void onBitmapFomatErro();
	public void onArgsErro();
	public void onUnknowErro();
	public void createOk(int num, String filepath, int theme);
	public void createFail(int theme, int id, int type);
}
