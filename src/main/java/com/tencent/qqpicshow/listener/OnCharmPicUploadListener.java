/*
 * Upload outcome callbacks: onFail carries an error code and a message, onSuccess carries a single
 * string.
 */
package com.tencent.qqpicshow.listener;

public interface OnCharmPicUploadListener {
	public void onFail(int nErrCode , String strMsg);
	public void onSuccess(String strMd5);
}
