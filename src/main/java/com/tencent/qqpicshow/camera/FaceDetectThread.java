/*
 * Runs face detection on preview frames in its own looper thread. Callers use getHandler, which
 * blocks until run has created the handler. They post message 4 with a QImage and the preview
 * width and height, or message 3 to free the bitmaps and stop the loop. Each frame is copied into
 * a reused bitmap, rotated a quarter turn into a second bitmap with width and height swapped, and
 * passed to QQFace.DetectFace. The result is posted as message 6 to the activity's camera handler.
 */
package com.tencent.qqpicshow.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valtetor.filter.QImage;
import com.tencent.qqface.QQFace;
import com.tencent.qqface.QQFaceNode;
import com.tencent.qqpicshow.ui.activity.CameraActivity;
import com.tencent.qqpicshow.util.BitmapUtil;

import java.util.concurrent.CountDownLatch;

public final class FaceDetectThread extends Thread {
	
	private final CameraActivity activity;
	/**
	 * Counts down once, after run has assigned the handler, so getHandler never returns before the
	 * looper thread is ready.
	 */
	private final CountDownLatch handlerInitLatch;
	private Handler handler;
	
    private Bitmap bitmap;
	private Bitmap bitmapRotated;
	private Canvas canvas;
	private Matrix matrix;
	
	public FaceDetectThread(CameraActivity activity) {
		setName("FaceDetectThread");
		this.activity = activity;
		handlerInitLatch = new CountDownLatch(1);
	}
	
	public Handler getHandler() {
		try {
			// If the wait is interrupted, the handler may still be null when returned.
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// Doesn't help
		}
		return handler;
	}
	
	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 4: detect face in preview frame, 3: quit
				if (msg.what == 4) {
					detect((QImage)msg.obj, msg.arg1, msg.arg2);
				} else if (msg.what == 3) {
					releaseBitmap();
					Looper.myLooper().quit();
				}
			}
		};
		// Released only after the handler field is set, so callers waiting in getHandler see the
		// assigned value.
		handlerInitLatch.countDown();
		Looper.loop();
	}
	
	private void detect(QImage faceImage, int previewWidth, int previewHeight) {
		Handler cameraHandler = activity.getCameraHandler();
		if (cameraHandler == null || createBitmap(previewWidth, previewHeight) == false)
			return;
		
		// Locks the same QImage that PreviewCallback locks while writing a new frame, so a
		// half-written frame is never copied.
		synchronized (faceImage) {
			faceImage.ToBitmap(bitmap);
        }
		
        // rotate the preview frame into bitmapRotated
		canvas.drawBitmap(bitmap, matrix, new Paint());
		
		// 6: update face rect on the camera handler
		Message msg;
		QQFaceNode[] faceNodes = QQFace.DetectFace(bitmapRotated);
		if (faceNodes == null) {
			// Zero dimensions and a null object tell the camera handler that no face was found;
			// otherwise only the first detected face is sent, with the rotated bitmap's size.
			msg = cameraHandler.obtainMessage(6, 0, 0, null);
			msg.sendToTarget();
		} else {
			msg = cameraHandler.obtainMessage(6,
					bitmapRotated.getWidth(), bitmapRotated.getHeight(), faceNodes[0]);
			msg.sendToTarget();
		}
	}
	/**
	 * 创建临时使用的bitmap，检测预览帧时使用
	 * @param previewWidth
	 * @param previewHeight
	 */
	private boolean createBitmap(int previewWidth, int previewHeight) {
		// Buffers are reused while the preview size is unchanged; a different size frees both
		// bitmaps before allocating new ones.
		if (bitmap != null) {
			if (bitmap.getWidth() == previewWidth && bitmap.getHeight() == previewHeight) {
				return true;
			} else {
				releaseBitmap();
			}
		}
		
		bitmap = BitmapUtil.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			return false;
		}
		
		bitmapRotated = BitmapUtil.createBitmap(previewHeight, previewWidth, Bitmap.Config.ARGB_8888);		
		if (bitmapRotated == null) {
			// If the second bitmap cannot be allocated, the first is freed too, so a failed call
			// leaves both fields null.
			bitmap.recycle();
			bitmap = null;
			return false;
		}
		
		canvas = new Canvas(bitmapRotated);
		matrix = new Matrix();
		// Rotating by -90 then shifting down by the rotated height maps source (x, y) to (y,
		// previewWidth - x); for a 640×480 frame, the right edge x=639 lands on row 1 and the left
		// edge lands at the bottom.
		matrix.postRotate(-90);
		matrix.postTranslate(0, bitmapRotated.getHeight());
		
		return true;
	}
	
	private void releaseBitmap() {
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if(bitmapRotated != null) {
			bitmapRotated.recycle();
			bitmapRotated = null;
		}
	}
}
