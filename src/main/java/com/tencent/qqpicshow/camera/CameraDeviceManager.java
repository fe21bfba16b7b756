/*
 * Opens a camera device through a lazily made singleton and wraps it in a CameraProxy. The proxy
 * forwards each control call straight to the device and reports device errors to a Handler.
 * cameraOpen gives null on failure; otherwise the proxy owns the camera until release, after which
 * the device is no longer usable. Errors reach the handler as the message code given at open, with
 * the error code in arg1.
 */
package com.tencent.qqpicshow.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.tencent.snslib.statistics.TSLog;

import java.io.IOException;

/**
 * Opens the camera device and hands it out wrapped in a CameraProxy.
 */
public class CameraDeviceManager {

    private static CameraDeviceManager sInstance;

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized CameraDeviceManager instance() {
        if (sInstance == null) {
            sInstance = new CameraDeviceManager();
        }
        return sInstance;
    }

    /**
     * Returns null when the camera can't be opened. Device errors later reach handler as
     * errorMessage, with the error code in arg1.
     */
    public CameraProxy cameraOpen(int cameraId, Handler handler, int errorMessage) {
        try {
            // Camera.open signals failure, such as the device being in use, with a
            // RuntimeException; that is logged and turned into null.
            return new CameraProxy(Camera.open(cameraId), handler, errorMessage);
        } catch (RuntimeException e) {
            TSLog.e("open camera " + cameraId + " failed: " + e.getMessage());
            return null;
        }
    }

    public static class CameraProxy implements Camera.ErrorCallback {
        private final Camera mCamera;
        private final Handler mHandler;
        private final int mErrorMessage;

        CameraProxy(Camera camera, Handler handler, int errorMessage) {
            mCamera = camera;
            mHandler = handler;
            mErrorMessage = errorMessage;
            // Registered in the constructor, so errors from the first use onward reach onError.
            camera.setErrorCallback(this);
        }

        @Override
        public void onError(int error, Camera camera) {
            TSLog.e("camera error " + error);
            // With a null handler the error is still logged, but nothing is posted.
            if (mHandler != null) {
                mHandler.obtainMessage(mErrorMessage, error, 0).sendToTarget();
            }
        }

        public Camera.Parameters getParameters() {
            return mCamera.getParameters();
        }

        public void setParameters(Camera.Parameters params) {
            mCamera.setParameters(params);
        }

        public void release() {
            mCamera.release();
        }

        public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
            mCamera.setPreviewDisplay(holder);
        }

        /**
         * A failure to attach the texture is not thrown; it is reported through onError as
         * CAMERA_ERROR_UNKNOWN, so the caller learns of it through the handler.
         */
        public void setPreviewTextureAsync(SurfaceTexture surfaceTexture) {
            try {
                mCamera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                onError(Camera.CAMERA_ERROR_UNKNOWN, mCamera);
            }
        }

        public void startPreviewAsync() {
            // The Camera API expects a preview display or texture to be set before this call.
            mCamera.startPreview();
        }

        public void stopPreview() {
            mCamera.stopPreview();
        }

        public void setPreviewCallback(Camera.PreviewCallback cb) {
            mCamera.setPreviewCallback(cb);
        }

        /**
         * Frames arrive only while buffers given through addCallbackBuffer are free; each frame
         * uses one, and that buffer must be added again to keep frames coming.
         */
        public void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
            mCamera.setPreviewCallbackWithBuffer(cb);
        }

        public void addCallbackBuffer(byte[] buffer) {
            mCamera.addCallbackBuffer(buffer);
        }

        /**
         * The AutoFocusCallback drops its handler after one report, so its setHandler must be
         * called again before each request.
         */
        public void autoFocus(AutoFocusCallback cb) {
            mCamera.autoFocus(cb);
        }

        public void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback cb) {
            mCamera.setAutoFocusMoveCallback(cb);
        }

        public void setDisplayOrientation(int degrees) {
            mCamera.setDisplayOrientation(degrees);
        }

        public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // Without a postview callback the three-argument form is the same call.
            if (postview == null) {
                mCamera.takePicture(shutter, raw, jpeg);
            } else {
                mCamera.takePicture(shutter, raw, postview, jpeg);
            }
        }
    }
}
