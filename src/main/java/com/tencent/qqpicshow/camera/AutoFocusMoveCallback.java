/*
 * Forwards camera auto-focus movement events to a Handler set through setHandler, using the given
 * message code.
 */
package com.tencent.qqpicshow.camera;

import android.hardware.Camera;
import android.os.Handler;

import com.tencent.snslib.statistics.TSLog;

final class AutoFocusMoveCallback implements Camera.AutoFocusMoveCallback {

  private Handler handler;
  private int message;

  void setHandler(Handler handler, int message) {
    this.handler = handler;
    this.message = message;
  }

  @Override
  public void onAutoFocusMoving(boolean start, Camera camera) {
    if (handler != null) {
      // arg1 carries 1 when focus starts moving and 0 when it stops; arg2 is always 0.
      int focusStatus = start ? 1 : 0;
      handler.obtainMessage(message, focusStatus, 0).sendToTarget();
    } else {
      TSLog.d("Got callback, but no handler for it");
    }
  }

}
