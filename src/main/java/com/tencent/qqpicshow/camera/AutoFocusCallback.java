package com.tencent.qqpicshow.camera;

import android.hardware.Camera;
import android.os.Handler;

import com.tencent.snslib.statistics.TSLog;

/**
 * Reports the end of an autofocus request to a handler, once a request.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {

  private Handler handler;
  private int message;

  void setHandler(Handler handler, int message) {
    this.handler = handler;
    this.message = message;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    if (handler != null) {
      // arg1 is 1 when the focus succeeded, else 0.
      handler.obtainMessage(message, success ? 1 : 0, 0).sendToTarget();
      handler = null;
    } else {
      TSLog.d("Got auto-focus callback, but no handler for it");
    }
  }

}
