/*
 * Turns the JPEG bytes from a camera picture into a saved, upright photo on a worker thread and
 * reports the result to a handler. setHandler must be called first; without it the data is dropped
 * and only logged. The worker decodes the bytes and rotates them by the camera orientation (or the
 * device-specific angle when it is nonzero) plus the stored photo calibration. It mirrors
 * front-camera shots on devices that do not mirror them, crops images taller than 4:3, saves the
 * temp picture file and posts its path, or null when any step fails.
 */
package com.tencent.qqpicshow.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.mgr.RecentPhotoManager;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.camera.device.DeviceAdapter;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;

final class PictureCallback implements Camera.PictureCallback {
	private Context context;
	private Handler handler;
	private byte[] buffer;
	private int message;
	private int propType;
	
	PictureCallback(Context context) {
		this.context = context;
	}
	
	public void setHandler(Handler handler, int message) {
		this.handler = handler;
		this.message = message;
	}
	public void setPropType(int t) {
		propType = t;
	}
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		TSLog.i("Got picture callback");
		// The time is captured when the callback fires, before decoding, and recorded later with
		// the saved path.
		long takenTime = System.currentTimeMillis();
		// The worker reads the bytes through this field and clears it after decoding so the JPEG
		// array can be freed.
		buffer = data;
		if (handler != null) {
			new Thread() {
				@Override
				public void run() {
					if(buffer == null) {
						// A null message object is the failure signal for the receiver, used for
						// missing bytes, failed decode and failed transform.
						Message msg = handler.obtainMessage(message, null);
						msg.sendToTarget();
					} else {
						Bitmap newbitmap = BitmapUtil.decodeByteArray(buffer, 0, buffer.length);
						buffer = null;
						
						if (newbitmap==null) {
							Message msg = handler.obtainMessage(message, null);
							msg.sendToTarget();
						}else{
							//处理前置摄像头图片翻转问题
                            Matrix matrix = new Matrix();
							//旋转
                            int rotate = CameraManager.get().getCameraOrientation();
                            int newrotate = DeviceAdapter.instance().getPhotoRotateDegree(CameraManager.get().isFrontCamera(), 0);
                            if (newrotate != 0)
                                rotate = newrotate;
                            // The photo calibration is added after choosing the base angle; for
                            // example, orientation 90 with calibration 270 gives 360 % 360 = 0.
                            rotate = (rotate + CameraManager.get().getCameraPreference().getCalibPhoto(CameraManager.get().isFrontCamera())) % 360;
                            matrix.postRotate(rotate);
							TSLog.d("picture rotate "+rotate);
                            
                            if (CameraManager.get().isFrontCamera()
                                && !DeviceAdapter.instance().isMirrorFrontCamera()) {
                                // Scaling x by -1 after the rotation mirrors the image
                                // horizontally in its upright orientation.
                                matrix.postScale(-1, 1);
                            }
                            
                            Bitmap bitmap = com.tencent.snslib.util.BitmapUtil.transform(newbitmap, matrix); 
                            
                            if (bitmap == null) {
                                newbitmap.recycle();
                                Message msg = handler.obtainMessage(message, null);
                                msg.sendToTarget();
                            } else {
                                //比4:3更高的照片需要裁剪
                                if (newbitmap != bitmap)
                                    newbitmap.recycle();
                                int swidth = bitmap.getWidth();
                                int sheight = bitmap.getHeight();
                                Bitmap fixBitmap;
                                // For a 1200×2000 image, 2000*3=6000 exceeds 1200*4=4800, so left
                                // is 2000-1600=400 and the crop starts at y=200 with height 1600,
                                // giving 1200×1600, which is 3:4.
                                if (sheight * 3 > swidth * 4) {
                                    int left = sheight - swidth * 4 / 3;
                                    fixBitmap = BitmapUtil.createBitmap(bitmap, 0, left / 2, swidth, sheight - left);
                                } else {
                                    fixBitmap = bitmap;
                                }
                                if (fixBitmap != bitmap)
                                    bitmap.recycle();
                                // If saving fails, spath stays null, and that null is both
                                // recorded as the self-taken info and posted as the result.
                                String spath = null;
                                File file = Configuration.getTempPictureFile(context);
                                
                                if (BitmapUtil.saveBitmap(fixBitmap, file)) {
                                    spath = file.getAbsolutePath();
                                }

                                fixBitmap.recycle();

                                RecentPhotoManager.getInstance().setSelfTakenInfo(spath, takenTime);
                                Message msg = handler.obtainMessage(message, 0, 0, spath);
                                msg.sendToTarget();
                                
                            }
						}
					}
				}
			}.start();
		}else{
			TSLog.d("no handler for it");
		}
	}
}
