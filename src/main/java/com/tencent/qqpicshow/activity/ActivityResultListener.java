/*
 * Receives the outcome of a started activity: request code, result code and returned intent.
 */
package com.tencent.qqpicshow.activity;

import android.content.Intent;

public interface ActivityResultListener {
	public void onResult(int requestCode, int resultCode,Intent data);

}
