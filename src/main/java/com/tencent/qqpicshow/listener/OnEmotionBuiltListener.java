/*
 * Creation outcome for one item: createOk carries a data string, and createFail carries an int
 * nTotal.
 */
package com.tencent.qqpicshow.listener;

public interface OnEmotionBuiltListener {
	public void createFail(int index,int type,int modelId,int nTotal);
	public void createOk(int index,int type,String data,int modelId);
}
