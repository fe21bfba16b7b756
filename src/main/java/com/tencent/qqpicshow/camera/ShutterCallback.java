/*
 * Posts the configured message to a handler when the shutter fires; setHandler must be called
 * before a picture is taken, because onShutter does not check for null.
 */
package com.tencent.qqpicshow.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

final class ShutterCallback implements Camera.ShutterCallback {
	private Handler handler;
	private int message;
	public void setHandler(Handler handler, int message) {
		this.handler = handler;
		this.message = message;
	}
	@Override
	public void onShutter() {
		Message msg = handler.obtainMessage(message);
		msg.sendToTarget();
	}
}
