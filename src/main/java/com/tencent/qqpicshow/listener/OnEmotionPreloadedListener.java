/*
 * Preload outcome: a string and a model id on success, or index, type, model id and an error value
 * on failure.
 */
package com.tencent.qqpicshow.listener;

public interface OnEmotionPreloadedListener {
	public void onEmotionPreloaded(String str , int nModelId);
	public void onPreloadError(int index,int type,int nModelId,int e);
}
