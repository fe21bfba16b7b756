/*
 * Receives preview frames in the camera's callback-buffer mode and converts each NV21 frame into a
 * shared QImage. It draws the image on the CameraPreview unless the preview is paused, and
 * forwards it to an optional handler for face detection. setParams must be called before frames
 * arrive, because every frame is ignored until mBuffer is set.
 */
package com.tencent.qqpicshow.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valtetor.filter.QImage;
import com.tencent.qqpicshow.camera.ui.CameraPreview;

final class PreviewCallback implements Camera.PreviewCallback {
	
    private CameraPreview mCameraPreview;
    private Camera.Size size;
    private Handler previewHandler;
    private int previewMessage;
    
    private YUVBuffer mBuffer;
	private QImage mPreviewImage;
	
	public void setHandler(Handler previewHandler, int previewMessage, Camera.Size size) {
	    this.previewHandler = previewHandler;
	    this.previewMessage = previewMessage;
	    this.size = size;
	}
	
	
	public void setParams(Camera.Size size, YUVBuffer buffer, QImage previewImage, CameraPreview cp) {
	    this.size = size;
		mBuffer = buffer;
		mPreviewImage = previewImage;
		mCameraPreview = cp;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
	    if(mBuffer != null) {
	        
	        // The next ring buffer is handed back to the camera before this frame is processed, so
	        // the camera always has a buffer to fill.
	        CameraManager.get().addCallbackBuffer(mBuffer.GetCurrentBuffer());
	        
	        // Same lock as FaceDetectThread's read, so detection never copies a frame
	        // mid-conversion.
	        synchronized(mPreviewImage) {
				mPreviewImage.YUV420sp2RGB(data, size.width, size.height);
            }
	        
	        if (!mCameraPreview.paused()) {
	        	if (mCameraPreview instanceof View)
	        		((View)mCameraPreview).setVisibility(View.VISIBLE);
	            mCameraPreview.onPreviewFrame(mPreviewImage, null);
	        }
	        // Width and height travel in arg1 and arg2, which is how FaceDetectThread receives the
	        // preview size for message 4.
	        if(previewHandler!=null && size!=null) {//use for face detection and show
	            Message msg = previewHandler.obtainMessage(previewMessage, size.width, size.height, mPreviewImage);
		        msg.sendToTarget();
	        }
	        
	    }
	}
	
}
