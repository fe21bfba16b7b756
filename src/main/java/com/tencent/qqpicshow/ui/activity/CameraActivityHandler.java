/*
 * Runs on the camera activity's thread and dispatches camera messages. Autofocus, face drawing,
 * the shutter sound and the animation are passed to CameraActivity. Preview frames go to a
 * FaceDetectThread that the constructor starts, and quitSynchronously stops it.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqface.QQFaceNode;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.camera.CameraMsg;
import com.tencent.qqpicshow.camera.FaceDetectThread;
import com.tencent.qqpicshow.facedetector.Face;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;

/**
 * 
 * CameraActivity 的消息处理器，并把帧数据转交给人脸检测线程。
 * 
 */
public final class CameraActivityHandler extends Handler {

	private final CameraActivity activity;
	private final FaceDetectThread fdThread;

	/**
	 * Starts the detection thread right away, so frames can be forwarded as soon as the handler
	 * exists.
	 */
	CameraActivityHandler(CameraActivity activity) {
		this.activity = activity;
		fdThread = new FaceDetectThread(activity);
		fdThread.start();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case CameraMsg.AUTOFOCUS: // auto focus
			activity.onAutoFocus();
			break;

		case CameraMsg.DETECT: // decode
			// Drops any frame still waiting in the detection queue, so the thread only works on
			// the newest frame.
			fdThread.getHandler().removeMessages(CameraMsg.DETECT);
			Message msg = fdThread.getHandler().obtainMessage(CameraMsg.DETECT,
					message.arg1, message.arg2, message.obj);
			msg.sendToTarget();
			break;
		case 6: // show face
			QQFaceNode face = (QQFaceNode) message.obj;
			final int midHeight = message.arg1;
			final int faceW = message.arg2;
			activity.drawFace(face, midHeight, faceW);
			break;
		case CameraMsg.TAKEPICTURE: // camera shot
			// Pictures that arrive while the activity is inactive are ignored without a toast.
			if (!activity.isActive) {
				TSLog.d("Camera is not active!");
				break;
			}
			String filepath = (String) message.obj;
			// A null or blank path means the shot failed.
			if (filepath == null || "".equals(filepath.trim())) {
				Util.showToast(activity, activity.getString(R.string.camera_shot_failed));
			} else {
				// When mDynamicFaceType is 1, the picture goes to doResultToDMotion instead of
				// onGotPicture.
				if(activity.mDynamicFaceType == 1){
					activity.doResultToDMotion(filepath, 1);
					break;
				}
				
				activity.onGotPicture(filepath, false);
			}
			break;
		case CameraMsg.SHUTTER: // camera shot audio effect
			activity.shutterAnimation();
			AudioManager mgr = (AudioManager) activity
					.getSystemService(Context.AUDIO_SERVICE);
			mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);
			break;
		default:
			break;

		}
	}

	/**
	 * Returns a copy of the face shifted up by offset, or null for null.
	 */
	private Face offsetFace(Face src, int offset) {
		if (src == null) {
			return null;
		}
		Face dst = new Face();
		// Copies the ten landmark points with each y reduced by offset. Of the frame, only right
		// and bottom are set, with bottom reduced by twice the offset, so an offset of 5 moves
		// bottom 100 to 90.
		for (int i = 0; i < 10; ++i) {
			dst.points[i].x = src.points[i].x;
			dst.points[i].y = src.points[i].y - offset;
		}
		dst.rectFrame.right = src.rectFrame.right;
		dst.rectFrame.bottom = src.rectFrame.bottom - 2 * offset;
		return dst;
	}

	/**
	 * Clears this handler's pending messages first, so no new frames are forwarded after the
	 * detection thread is told to quit.
	 */
	public void quitSynchronously() {
		removeCallbacksAndMessages(null);
		fdThread.getHandler().sendEmptyMessage(CameraMsg.QUIT);
	}

}
