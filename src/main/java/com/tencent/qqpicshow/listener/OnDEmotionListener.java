/*
 * Combines preload and creation callbacks; every failure carries index, type, model id and an int
 * error value, and every success carries a string.
 */
package com.tencent.qqpicshow.listener;

public interface OnDEmotionListener {
	public void onEmotionPreloaded(String str , int nModelId);
	public void onPreloadError(int index,int type,int nModelId,int e);
	public void createOk(int index,int type,String file,int nModelId);
	public void createFail(int index,int type,int nModelId,int e);
}
