/*
 * Callback contract that receives an activity result's request code, result code and intent.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;

public interface ActivityResultListener {
	public void onResult(int requestCode, int resultCode, Intent data);
}
