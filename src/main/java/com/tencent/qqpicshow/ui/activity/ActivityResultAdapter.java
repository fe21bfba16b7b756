/*
 * Gives each launch its own request code, pre-incremented from 20000 so the first is 20001, and
 * keeps the listener against that code. Each listener is called at most once and is dropped after
 * delivery. onResult returns false for codes it did not issue or has already delivered, so the
 * activity can route those results elsewhere.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.util.SparseArray;

import com.tencent.qqpicshow.ui.activity.BaseActivity;

/**
 * startActivityForResult上一层的封装.
 * 
 * 每次调用分配新的请求码并记录对应的监听器；
 * onResult中判断该请求是否由本对象处理。
 */

public class ActivityResultAdapter {
	private static final int REQUEST_CODE_START = 20000;
	private SparseArray<ActivityResultListener> requests = new SparseArray<ActivityResultListener>();
	private int currentReqCode = REQUEST_CODE_START;
	private BaseActivity mActivity;
	public ActivityResultAdapter(BaseActivity activity)
	{
		mActivity = activity;
	}

	public void gotoActivityForResult(Intent intent,
			ActivityResultListener listener) {
		// The code is incremented once and that same value is both stored and passed on, so the
		// key always matches the code the activity will return.
		requests.put(++currentReqCode, listener);
		mActivity.gotoActivityForResult(intent, currentReqCode);

	}

	/**
	 * Passing a null listener when launching stores nothing usable, so that result is ignored and
	 * this returns false. A second result with the same code also returns false, because the
	 * listener was removed after the first.
	 */
	public boolean onResult(int requestCode, int resultCode, Intent data) {
		ActivityResultListener listener = requests.get(requestCode);
		boolean ret = false;
		if (listener != null) {
			listener.onResult(requestCode, resultCode, data);
			requests.remove(requestCode);
			ret = true;
		}
		return ret;
	}
}
