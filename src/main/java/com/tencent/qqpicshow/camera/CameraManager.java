/*
 * Wraps one Android camera device as a process-wide singleton: init creates the instance once and
 * get returns it. Opening and closing run on worker threads that report back by posting
 * CameraActivity messages to the caller's handler, and onOpened, onClosed and onException then
 * move the status. A single status integer, shared by every method, decides which operations may
 * run. Opening configures the device in a fixed order: display surface, flash, picture ratio,
 * continuous focus, then preview and picture sizes. Preview frames go through a buffered callback
 * into a YUVBuffer and QImage, which savePreviewImage turns into a rotated temporary file.
 */
package com.tencent.qqpicshow.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.valtetor.filter.QImage;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.camera.ui.CameraPreview;
import com.tencent.qqpicshow.ui.activity.CameraActivity;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.camera.device.DeviceAdapter;
import com.tencent.snslib.camera.device.PhoneProperty;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This object wraps the Camera service object. 相机管理器
 */
public final class CameraManager {

    // 是否api版本高于v9，9即android 2.3
    private static final boolean isAboveVersion9 = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
    // 是否api版本高于v14，即android 4.0
    private static final boolean isAboveVersion14 = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    // 是否api版本高于v16，即android 4.1
    private static final boolean isAboveVersion16 = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    // 缓存大小
    public static final int CALLBACKBUFFERNUMBER = 4;
    // 开始默认值
    public static final int IDLE = 0;
    // 正在开启camera
    public static final int OPENING = 1;
    // camera已经开启，但预览未开
    public static final int OPENED = 2;
    // 预览已超动
    public static final int PREVIEWING = 3;
    // 正在关闭camera
    public static final int CLOSING = 4;
    // 正在切换
    public static final int SWITCHING = 5;

    // 图片比例 1:1
    public static final int PROPTYPE_11 = 0;
    // 图片比例 4:3
    public static final int PROPTYPE_43 = 1;

    /**
     * Set once by init and null before that, so get returns null until init has run.
     */
    private static CameraManager cameraManager;


    // 状态
    private int status = IDLE;
    // camera参数
    private Camera.Parameters mParameters;
    // camera代理对象
    private CameraDeviceManager.CameraProxy mCameraDevice;
    // 上下文对象
    private Context context;
    // 预览SurfaceHolder
    private SurfaceHolder holder;
    // Camera启动线程
    private CameraStartUpThread mCameraStartUpThread;
    // Camera关闭线程
    private CameraCloseThread mCameraCloseThread;
    // Orientation
    private int cameraDisplayOrientation;
    // camera id
    private int currentId;

    // 拍照类型，1:1， 4：3
    private int propType;

    /**
     * Persists the chosen camera id, the flash mode and picture ratio per camera, and the
     * orientation calibration per facing.
     */
    private CameraPreference mPref;

    // 处理buffer
    private YUVBuffer mBuffer;

    // qimage图像
    private QImage mPreviewImage;

    // 预览handler
    private Handler handler;
    // 预览callback
    private PreviewCallback previewCallback;
    // 自动对焦callback
    private AutoFocusCallback autoFocusCallback;
    // 拍照回调
    private PictureCallback pictureCallback;
    // 快门回调
    private ShutterCallback shutterCallback;
    // 对焦移动回调，v16
    private AutoFocusMoveCallback autoFocusMoveCallback;

    // flash模式
    private String flashMode;
    /**
     * Filled from the device by setFlashMode() on each open. While it is null, canChangeFlashMode
     * returns false.
     */
    private List<String> flashModeList;

    // 拍照时设置的最佳分辨率
    private int bestPictureSize;

    /**
     * 构造函数
     */
    private CameraManager(Context context) {
        this.context = context;
        this.previewCallback = new PreviewCallback();
        this.autoFocusCallback = new AutoFocusCallback();
        this.pictureCallback = new PictureCallback(context);
        this.shutterCallback = new ShutterCallback();
        if (isAboveVersion16) {
            this.autoFocusMoveCallback = new AutoFocusMoveCallback();
        }
        mPref = new CameraPreference();
    }

    /**
     * 初始化相机管理器
     */
    public static void init(Context context) {
        // Later calls keep the first instance and its context.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    /**
     * 获取相机管理器
     */
    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * 设置状态
     */
    private void setStatus(int status) {
        this.status = status;
    }

    /**
     * 判断是否开启
     */
    private boolean isOpened() {
        return mCameraDevice != null && (status == OPENED || status == PREVIEWING);
    }

    /**
     * 判断是否预览
     */
    private boolean isPreviewing() {
        return mCameraDevice != null && status == PREVIEWING;
    }

    /**
     * 判断是否正常
     */
    private boolean isReady() {
        // Accepts OPENING as well, because the startup thread configures the device while the
        // status is still OPENING.
        return mCameraDevice != null && status != IDLE && status != CLOSING && status != SWITCHING;
    }

    /**
     * Opens the camera driver asynchronously.
     *
     * @param holder The surface object which the camera will draw
     * preview frames into.
     * @param handler The handler that receives the camera messages.
     */
    public void openDriver(SurfaceHolder holder, Handler handler) {
        this.holder = holder;
        this.handler = handler;
        openDriver();
    }

    private void openDriver() {
        // Both are needed: the startup thread draws the preview into holder and posts its results
        // to handler.
        if (holder != null && handler != null) {
            // 开启camera
            waitCameraCloseThread();
            setStatus(OPENING);
            mCameraStartUpThread = new CameraStartUpThread();
            mCameraStartUpThread.start();
            TSLog.d("camera opening...");
        } else {
            TSLog.e("camera not initialized.");
        }
    }

    public void onOpened(boolean opened) {
        if (opened) {
            setStatus(OPENED);
        } else {
            setStatus(IDLE);
        }
        // Drops the finished thread so a later waitCameraStartUpThread finds nothing to cancel.
        mCameraStartUpThread = null;
    }

    public void onClosed() {
        // During a switch, close completion flips the id between 0 and 1 (1 - 0 = 1, 1 - 1 = 0),
        // stores it, and reopens. openDriver then reads the id back from the preference.
        if (status == SWITCHING) {
            currentId = 1 - currentId;
            mPref.setCameraId(currentId);
            openDriver();
        } else {
            setStatus(IDLE);
            mCameraCloseThread = null;
        }
    }

    /**
     * The cancel flag only helps if it is set before run checks it. Otherwise join waits for the
     * whole open and configuration to finish.
     */
    void waitCameraStartUpThread() {
        try {
            if (mCameraStartUpThread != null && mCameraStartUpThread.isAlive()) {
                mCameraStartUpThread.cancel();
                mCameraStartUpThread.join();
                mCameraStartUpThread = null;
            }
        } catch (InterruptedException e) {
            // ignore
        }
    }

    void waitCameraCloseThread() {
        try {
            if (mCameraCloseThread != null && mCameraCloseThread.isAlive()) {
                mCameraCloseThread.join();
                mCameraCloseThread = null;
            }
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Opens off the caller's thread and reports to the handler with CAMERA_OPEN_DONE on success or
     * CAMERA_OPEN_FAILED on failure.
     * Configuration runs in order: display, flash, ratio, focus, sizes.
     */
    private class CameraStartUpThread extends Thread {

        /**
         * Volatile so that a cancel set on the caller's thread is seen by the worker.
         */
        private volatile boolean mCancelled;

        public void cancel() {
            mCancelled = true;
        }

        @Override
        public void run() {
            // Open the camera
            try {
                if (!mCancelled) {
                    // Reads the id from the preference at open time, which is how a switch chooses
                    // the other camera.
                    currentId = mPref.getCameraId();
                    CameraDeviceManager.CameraProxy device = CameraDeviceManager.instance().cameraOpen(currentId, handler,
                            CameraActivity.CAMERA_OP_EXCEPTION);
                    if (device != null) {
                        mParameters = device.getParameters();
                        // A device without parameters is released and not assigned, so the null
                        // check below reports the failure.
                        if (mParameters == null) {
                            device.release();
                        } else {
                            // Assigned before configuration because each setter below checks
                            // isReady, which needs a non-null device.
                            mCameraDevice = device;
                            mCameraDevice.setPreviewDisplay(holder);
                            // Flash and ratio come before focus and sizes.
                            // setPreviewAndPictureSize pushes the accumulated parameters in its
                            // own setParameters call.
                            setFlashMode();
                            setPropType();
                            setContinuousFocusMode(handler, CameraActivity.CAMERA_AUTOFOCUSMOVE);
                            setPreviewAndPictureSize();
                            TSLog.d("camera opened");
                            // 通知camera已开启
                            handler.sendEmptyMessage(CameraActivity.CAMERA_OPEN_DONE);
                        }
                    }
                    // Covers both a null device from cameraOpen and the null-parameters case.
                    if (mCameraDevice == null) {
                        // 通知camera开启失败
                        handler.sendEmptyMessage(CameraActivity.CAMERA_OPEN_FAILED);
                    }
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(CameraActivity.CAMERA_OPEN_FAILED);
            }
        }
    }

    /**
     * CAMERA_CLOSE_DONE goes out after both a normal release and an exception, so the close
     * sequence always finishes. With no device nothing is sent.
     */
    private class CameraCloseThread extends Thread {

        @Override
        public void run() {
            // Close the camera
            try {
                // Status is CLOSING or SWITCHING here, which stopPreview accepts, so the preview
                // is stopped and its buffers freed before release.
                if (mCameraDevice != null) {
                    stopPreview();
                    mCameraDevice.release();
                    mCameraDevice = null;
                    mParameters = null;
                    TSLog.d("camera released");
                    // 通知camera已关闭
                    handler.sendEmptyMessage(CameraActivity.CAMERA_CLOSE_DONE);
                }
            } catch (Exception e) {
                TSLog.e("exception during closing camera");
                // Close-done is posted on failure too, so a pending switch still reaches onClosed.
                handler.sendEmptyMessage(CameraActivity.CAMERA_CLOSE_DONE);
            }
        }
    }

    /**
     * Closes the camera driver if still in use.
     */
    public void closeDriver() {
        // Cancels or waits for a pending open, so the close thread never runs at the same time as
        // the startup thread.
        waitCameraStartUpThread();
        setStatus(CLOSING);
        if (handler != null) {
            // Drops queued open results so they are not handled after the close has begun.
            handler.removeMessages(CameraActivity.CAMERA_OPEN_DONE);
            handler.removeMessages(CameraActivity.CAMERA_OPEN_FAILED);
            handler.removeMessages(CameraActivity.CAMERA_OP_EXCEPTION);
        }
        // Detaches the frame callback from the handler and buffers before the device goes away.
        previewCallback.setHandler(null, 0, null);
        previewCallback.setParams(null, null, null, null);
        mCameraCloseThread = new CameraCloseThread();
        mCameraCloseThread.start();
    }

    public void onException() {
        // Clears the device references without a close thread and stores id 0, so the next open
        // uses camera 0.
        mCameraDevice = null;
        mParameters = null;
        currentId = 0;
        mPref.setCameraId(currentId);
        setStatus(IDLE);
    }

    /**
     * Asks the camera hardware to begin drawing preview frames to the screen.
     */
    public void startPreview() {
        // Works only from OPENED or PREVIEWING. The status becomes PREVIEWING as soon as the
        // asynchronous start is requested.
        if (isOpened()) {
            mCameraDevice.startPreviewAsync();
            setStatus(PREVIEWING);
            TSLog.d("startPreview");
        }
    }

    /**
     * Tells the camera to stop drawing preview frames.
     */
    public void stopPreview() {
        // In OPENED nothing happens. During a close or switch it runs so the close thread can stop
        // the preview.
        if (mCameraDevice != null && (status == PREVIEWING || status == CLOSING || status == SWITCHING)) {
            mCameraDevice.stopPreview();
            previewCallback.setHandler(null, 0, null);
            previewCallback.setParams(null, null, null, null);
            autoFocusCallback.setHandler(null, 0);
            // During a close or switch the status stays CLOSING or SWITCHING so that onClosed
            // reopens with the other id when switching.
            if (status == PREVIEWING) {
                setStatus(OPENED);
            }
            // Freed here, so the next setPreviewCallbackWithBuffer allocates again at the
            // then-current preview size.
            if (mBuffer != null) {
                mBuffer.Release();
                mBuffer = null;
            }
            if (mPreviewImage != null) {
                mPreviewImage.Dispose();
                mPreviewImage = null;
            }
        }
    }

    public void setPreviewTextureAsync(SurfaceTexture surfaceTexture) {
        if (isReady()) {
            mCameraDevice.setPreviewTextureAsync(surfaceTexture);
        }
    }

    /**
     * Registers the preview callback with callback buffers.
     *
     * @param handler The handler to send the message to.
     */
    public void setPreviewCallbackWithBuffer(Handler handler, int message, CameraPreview cp) {
        if (isOpened()) {
            // Must run before setParams, because it creates the mBuffer and mPreviewImage handed
            // to the callback.
            addCallbackBuffer();
            Camera.Size size = mParameters.getPreviewSize();
            previewCallback.setHandler(handler, message, size);
            previewCallback.setParams(size, mBuffer, mPreviewImage, cp);
            mCameraDevice.setPreviewCallbackWithBuffer(previewCallback);
            TSLog.d("setPreviewCallbackWithBuffer");
        }
    }

    /**
     * Sets the handler and message of the preview callback.
     *
     * @param handler The handler to send the message to.
     */
    public void setPreviewCallbackHandler(Handler handler, int message) {
        // Changes only where frames are reported. The buffers and the preview image stay as they
        // are.
        if (isOpened()) {
            Camera.Size size = mParameters.getPreviewSize();
            previewCallback.setHandler(handler, message, size);
        }
    }

    /**
     * 触屏对焦
     *
     * @param face 焦点
     */
    @TargetApi(14)
    public boolean setFocusArea(Point face) {
        boolean result = false;
        // Focus areas need API 14 and a running preview; otherwise it returns false.
        if (isPreviewing() && isAboveVersion14) {
            // 矩阵范围-1000到1000
            if (face.x < -950) {
                face.x = -950;
            }
            if (face.x > 950) {
                face.x = 950;
            }
            if (face.y < -950) {
                face.y = -950;
            }
            if (face.y > 950) {
                face.y = 950;
            }
            List<Camera.Area> listFocusArea = new ArrayList<Camera.Area>();
            final int rect = 50;
            // The same area, weight 1000, drives both focus and metering.
            Camera.Area focusArea = new Camera.Area(new Rect(face.x - rect, face.y - rect, face.x + rect, face.y
                    + rect), 1000);
            listFocusArea.add(focusArea);
            try {
                mParameters.setFocusAreas(listFocusArea);
                mParameters.setMeteringAreas(listFocusArea);
                mCameraDevice.setParameters(mParameters);
                result = true;
            } catch (Exception e) {
                TSLog.e(e.getMessage());
            }
        }
        return result;
    }

    /**
     * 自动对焦
     */
    public void requestAutoFocus(Handler handler, int cameraMessage) {
        if (isPreviewing()) {
            autoFocusCallback.setHandler(handler, cameraMessage);
            // The callback reports to the given handler with cameraMessage once focusing
            // completes.
            mCameraDevice.autoFocus(autoFocusCallback);
        }
    }

    /**
     * 拍照
     */
    public void takePicture(Handler handler, int cameraMessage) {
        if (isPreviewing()) {
            pictureCallback.setHandler(handler, cameraMessage);
            shutterCallback.setHandler(handler, CameraMsg.SHUTTER);
            // Clears the per-frame callback before capture. The shutter callback reports
            // CameraMsg.SHUTTER to the same handler.
            mCameraDevice.setPreviewCallback(null);
            // 开始拍照
            mCameraDevice.takePicture(shutterCallback, null, null, pictureCallback);
        }
    }

    // 是否有可用相机，默认true
    public boolean hasCamera() {
        return true;
    }

    // 是否支持前置相机
    public boolean hasTwoCameras() {
        // coolpad 8010 8020 8022直接返回false
        boolean isTwoCameraEnable = !PhoneProperty.MODEL.equals("coolpad8010") && !PhoneProperty.MODEL.equals("coolpad8020")
                && !PhoneProperty.MODEL.equals("coolpad8022") && isAboveVersion9;
        // The model and API checks come first, since Camera.getNumberOfCameras exists only from
        // API 9.
        if (isTwoCameraEnable) {
            isTwoCameraEnable = Camera.getNumberOfCameras() >= 2;
        }
        return isTwoCameraEnable;
    }

    // 是否前置相机
    public boolean isFrontCamera() {
        boolean isFrontCamera = false;
        if (isAboveVersion9) {
            // Camera.getCameraInfo needs API 9. Any exception leaves the result false.
            try {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(currentId, cameraInfo);
                isFrontCamera = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            } catch (Exception e) {
            }
        }
        return isFrontCamera;
    }

    // 切换相机
    public void switchCamera() {
        if (hasTwoCameras()) {
            // closeDriver sets CLOSING and starts the close thread, then the status is overwritten
            // with SWITCHING. onClosed reads it and reopens with the other id.
            closeDriver();
            setStatus(SWITCHING);
        }
    }

    // 判断　支持的闪光灯模式有幾種
    public boolean canChangeFlashMode() {
        // Requires auto, on and off to be listed, flash hardware, and a camera that is not
        // front-facing.
        return mCameraDevice != null && flashModeList != null && flashModeList.contains(Camera.Parameters.FLASH_MODE_AUTO)
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                && flashModeList.contains(Camera.Parameters.FLASH_MODE_ON)
                && flashModeList.contains(Camera.Parameters.FLASH_MODE_OFF) && !isFrontCamera();
    }

    private void setFlashMode(String flashMode) {
        if (isReady()) {
            mParameters.setFlashMode(flashMode);
            mCameraDevice.setParameters(mParameters);
        }
    }

    public void setFlashMode() {
        if (isReady()) {
            // Re-read on each open because cameras differ in their flash support.
            flashModeList = mParameters.getSupportedFlashModes();
            if (canChangeFlashMode()) {
                String flashMode = mPref.getFlashMode(currentId);
                // With nothing stored, auto is applied but not saved. A stored mode goes through
                // changeFlashMode, which saves it again.
                if (flashMode == null) {
                    this.flashMode = Camera.Parameters.FLASH_MODE_AUTO;
                    setFlashMode(this.flashMode);
                } else {
                    changeFlashMode(flashMode);
                }
                TSLog.d("Flash Mode set: " + this.flashMode);
            }
        }
    }

    /**
     * 获取flash模式
     */
    public String getFlashMode() {
        return flashMode;
    }

    public void changeFlashMode(String flashMode) {
        // Does not check canChangeFlashMode. The device is updated only when ready, but the
        // preference is written in every case.
        this.flashMode = flashMode;
        setFlashMode(this.flashMode);
        mPref.setFlashMode(currentId, this.flashMode);
    }

    public int getCameraOritation() {
        // Gives the same value as getCameraOrientation: the sensor orientation, or 0 below API 9.
        int orientation = 0;
        if (isAboveVersion9) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(currentId, cameraInfo);
            orientation = cameraInfo.orientation;
        }
        return orientation;
    }

    @TargetApi(14)
    public void setContinuousFocusMode(Handler handler, int cameraMessage) {
        // Continuous-picture focus needs API 14 and support from the device. The focus-move
        // callback is registered only from API 16.
        if (isReady()) {
            // Continue auto focus mode
            if (isAboveVersion14) {
                List<String> listSupportedFocusModes = mParameters.getSupportedFocusModes();
                if (listSupportedFocusModes != null
                        && listSupportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    mCameraDevice.setParameters(mParameters);
                    TSLog.d("set FOCUS_MODE_CONTINUOUS_PICTURE");

                    if (isAboveVersion16) {
                        autoFocusMoveCallback.setHandler(handler, cameraMessage);
                        mCameraDevice.setAutoFocusMoveCallback(autoFocusMoveCallback);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when auto focus is supported and has been applied.
     */
    public boolean setAutoFocusMode() {
        boolean result = false;
        if (isReady()) {
            List<String> listSupportedFocusModes = mParameters.getSupportedFocusModes();
            if (listSupportedFocusModes != null && listSupportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mCameraDevice.setParameters(mParameters);
                TSLog.d("set FOCUS_MODE_AUTO");
                result = true;
            }
        }
        return result;
    }

    public boolean canAutoFocus() {
        boolean result = false;
        if (isReady()) {
            List<String> listSupportedFocusModes = mParameters.getSupportedFocusModes();
            if (listSupportedFocusModes != null && listSupportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                result = true;
            }
        }
        return result;
    }

    private void setPreviewAndPictureSize() {
        if (isReady()) {
            // Picture format
            List<Integer> listSupportedFormats = mParameters.getSupportedPreviewFormats();
            // NV21 is set only when listed; otherwise the device keeps its default preview format.
            if (listSupportedFormats.contains(ImageFormat.NV21)) {
                mParameters.setPreviewFormat(ImageFormat.NV21);
            }

            List<Camera.Size> pss = mParameters.getSupportedPreviewSizes();
            Camera.Size chooseSize = null;
            if (pss != null && pss.size() != 0) {
                // 预览分辨率
                chooseSize = findBestSize(pss, 800, 0);
                // For one device model the chosen size object itself is overwritten with 1024x768.
                if (chooseSize != null && android.os.Build.MODEL.equals("MI 3")) {
                    chooseSize.width = 1024;
                    chooseSize.height = 768;
                }
                if (chooseSize != null) {
                    mParameters.setPreviewSize(chooseSize.width, chooseSize.height);
                    TSLog.i("setPreviewSize:" + chooseSize.width + "," + chooseSize.height);
                } else {
                    TSLog.w("err:size is null.");
                }
                // 照片尺寸
                pss = mParameters.getSupportedPictureSizes();
                if (pss != null && pss.size() != 0) {
                    // Picture: the smallest size whose longer side is at least bestPictureSize,
                    // preferring 4:3.
                    chooseSize = findBestSize(pss, 0, bestPictureSize);
                    if (chooseSize != null) {
                        mParameters.setPictureSize(chooseSize.width, chooseSize.height);
                        TSLog.i("setPictureSize:" + chooseSize.width + "," + chooseSize.height);
                    } else {
                        TSLog.w("err:size is null.");
                    }
                    // Applies both sizes and the format together. This call is reached only when
                    // picture sizes are listed.
                    mCameraDevice.setParameters(mParameters);
                } else {
                    TSLog.w("err:pss is null or empty.");
                }
            } else {
                TSLog.w("err:pss is null or empty.");
            }
        }
    }

    //查找最好的尺寸：取到3：4的最小值，也就是说，4：3尺寸寻找时，1024就满足需求，不要最大的尺寸
    private Camera.Size findBestSize(List<Camera.Size> pss, int maxLimit, int minLimit) {
        // First pass looks at 4:3 sizes only; the second pass at all sizes runs only if the first
        // found none. For example, with sizes 1280x960, 800x600, 640x480 and 800x480, a maxLimit
        // of 800 picks 800x600. A minLimit of 1024 picks 1280x960.
        Camera.Size chooseSize = null;
        Camera.Size max34 = null;
        Camera.Size min34 = null;
        Camera.Size max = null;
        Camera.Size min = null;
        for (Camera.Size ps : pss) {
            // Integer cross-multiplication avoids division. For example 640*3 = 1920 = 480*4.
            if (ps.width * 3 == ps.height * 4) { // 4:3
                chooseSize = chooseBestSize(chooseSize, ps, maxLimit, minLimit);

                if (max34 == null) {
                    max34 = ps;
                } else if (getLongest(ps) > getLongest(max34)) {
                    max34 = ps;
                }

                if (min34 == null) {
                    min34 = ps;
                } else if (getLongest(ps) < getLongest(min34)) {
                    min34 = ps;
                }
            }
        }
        if (chooseSize == null) {
            for (Camera.Size ps : pss) {
                chooseSize = chooseBestSize(chooseSize, ps, maxLimit, minLimit);

                if (max == null) {
                    max = ps;
                } else if (getLongest(ps) > getLongest(max)) {
                    max = ps;
                }

                if (min == null) {
                    min = ps;
                } else if (getLongest(ps) < getLongest(min)) {
                    min = ps;
                }
            }
            // If no size meets the limit, a preview falls back to the smallest 4:3 size (else the
            // smallest of all). Otherwise it falls back to the largest 4:3 size (else the largest
            // of all).
            if (chooseSize == null) {
                if (maxLimit > 0) {
                    chooseSize = min34;
                    if (chooseSize == null) {
                        chooseSize = min;
                    }
                } else {
                    chooseSize = max34;
                    if (chooseSize == null) {
                        chooseSize = max;
                    }
                }
            }
        }
        return chooseSize;
    }

    /**
     * maxLimit takes priority over minLimit. With both at 0 the current choice is returned
     * unchanged.
     */
    private Camera.Size chooseBestSize(Camera.Size chooseSize, Camera.Size ps, int maxLimit, int minLimit) {
        if (maxLimit > 0) {
            if (getLongest(ps) <= maxLimit) {
                if (chooseSize == null) {
                    chooseSize = ps;
                } else if (getLongest(ps) > getLongest(chooseSize)) {
                    chooseSize = ps;
                }
            }
        } else if (minLimit > 0) {
            if (getLongest(ps) >= minLimit) {
                if (chooseSize == null) {
                    chooseSize = ps;
                } else if (getLongest(ps) < getLongest(chooseSize)) {
                    chooseSize = ps;
                }
            }
        }
        return chooseSize;
    }

    /**
     * Measures the longer side, so portrait and landscape entries compare alike. Null gives 0.
     */
    private int getLongest(Camera.Size ps) {
        int longest = 0;
        if (ps == null) {
            // do nothing
        } else if (ps.width > ps.height) {
            longest = ps.width;
        } else {
            longest = ps.height;
        }
        return longest;
    }

    public void setBestPictureSize(Activity activity) {
        // The activity is ignored, and the target is the fixed 1024 that findBestSize uses as its
        // minimum longer side.
        bestPictureSize = 1024;
    }

    public Camera.Size getPreviewSize() {
        // Null before the first open and after a close.
        return mParameters != null ? mParameters.getPreviewSize() : null;
    }

    public Camera.Size getPictureSize() {
        return mParameters != null ? mParameters.getPictureSize() : null;
    }

    private void addCallbackBuffer() {
        TSLog.i("maxMemory:" + Runtime.getRuntime().maxMemory());
        TSLog.i("totalMemory:" + Runtime.getRuntime().totalMemory());
        TSLog.i("freeMemory:" + Runtime.getRuntime().freeMemory());
        Camera.Size size = mParameters.getPreviewSize();
        // Created once and reused until stopPreview releases it.
        if (mBuffer == null) {
            mBuffer = new YUVBuffer();
            mBuffer.Create(size.width, size.height);
        }
        if (mPreviewImage == null) {
            mPreviewImage = new QImage();
            // Four bytes per pixel at the preview size.
            mPreviewImage.CreateImage(size.width, size.height, 4);
        }
        // Adds the result of GetCurrentBuffer to the camera queue CALLBACKBUFFERNUMBER (4) times.
        for (int i = CALLBACKBUFFERNUMBER; i > 0; --i) {
            mCameraDevice.addCallbackBuffer(mBuffer.GetCurrentBuffer());
        }
    }

    public void enableShutterSound(boolean bEnable) {
    }

    // 设置预览时的显示角度
    public void setCameraDisplayOrientation(Activity activity) {
        if (isReady()) {
            // A non-zero value from the device adapter overrides the computed orientation; 0 means
            // compute it.
            int result = DeviceAdapter.instance().getPreviewOrientation(isFrontCamera());
            if (result == 0) {
                if (isAboveVersion9) {
                    CameraInfo info = new CameraInfo();
                    Camera.getCameraInfo(currentId, info);
                    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                    int degrees = 0;
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            degrees = 0;
                            break;
                        case Surface.ROTATION_90:
                            degrees = 90;
                            break;
                        case Surface.ROTATION_180:
                            degrees = 180;
                            break;
                        case Surface.ROTATION_270:
                            degrees = 270;
                            break;
                    }

                    // Front example: sensor 270 with display rotation 90 gives (270+90)%360 = 0,
                    // then (360-0)%360 = 0. Back example: sensor 90 with rotation 0 gives
                    // (90-0+360)%360 = 90.
                    if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                        result = (info.orientation + degrees) % 360;
                        result = (360 - result) % 360; // compensate the mirror
                    } else {
                        result = (info.orientation - degrees + 360) % 360;
                    }
                } else {
                    // Below API 9 there is no camera info, so 90 is assumed.
                    result = 90;
                }
            }

            // 用户校准
            result += mPref.getCalib(isFrontCamera());
            // Wraps after calibration. For example 270 + 180 = 450 becomes 90.
            result = result % 360;


            // Kept so savePreviewImage rotates the saved frame the same way as the screen.
            cameraDisplayOrientation = result;
            mCameraDevice.setDisplayOrientation(result);
        }
    }

    public int getCameraDisplayOrientation() {
        return cameraDisplayOrientation;
    }

    public int getCameraOrientation() {
        int orientation = 0;
        if (isAboveVersion9) {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(currentId, info);
            orientation = info.orientation;
        }
        return orientation;
    }

    public void addCallbackBuffer(byte[] buffer) {
        // Returned buffers are queued only while previewing.
        if (isPreviewing()) {
            mCameraDevice.addCallbackBuffer(buffer);
        }
    }

    // 从偏好读取并设置图片比例
    public int setPropType() {
        // Called during open, so each camera gets its own stored ratio, passed on to the picture
        // callback.
        propType = mPref.getPropType(currentId);
        pictureCallback.setPropType(propType);
        TSLog.d("PropType set: " + propType);
        return propType;
    }

    /**
     * 更新最终图片比例
     *
     * @param propType  图片比例
     */
    public void setPropType(int propType) {
        // Saved under the current camera id, so each camera remembers its own ratio.
        this.propType = propType;
        pictureCallback.setPropType(this.propType);
        mPref.setPropType(currentId, this.propType);
    }

    public int getPropType() {
        return propType;
    }

    public CameraPreference getCameraPreference() {
        return mPref;
    }

    /**
     * 保存预览到临时文件
     */
    public String savePreviewImage() {
        // Returns null when there is no preview image, the conversion fails or the transform
        // fails. The bitmap is copied
        // while holding the lock on mPreviewImage.
        String path = null;
        // The preview image exists only from setPreviewCallbackWithBuffer until stopPreview.
        if (mPreviewImage != null) {
            Bitmap bmp = null;
            synchronized (mPreviewImage) {
                bmp = BitmapUtil.createBitmap(mPreviewImage.getWidth(), mPreviewImage.getHeight(), Bitmap.Config.ARGB_8888);
                if (!mPreviewImage.ToBitmap(bmp)) {
                    TSLog.e("PreviewImage to bitmap failed");
                    bmp.recycle();
                    return null;
                }
            }
            Matrix matrix = new Matrix();
            // Rotates by the display orientation. For the front camera it then flips vertically,
            // or on both axes when the adapter reports a mirroring front camera.
            matrix.postRotate(cameraDisplayOrientation);
            boolean isFrontCamera = isFrontCamera();
            if (isFrontCamera) {
                if (DeviceAdapter.instance().isMirrorFrontCamera()) {
                    matrix.postScale(-1,-1);
                } else {
                    matrix.postScale(1, -1);
                }
            }
            Bitmap resultBmp = com.tencent.snslib.util.BitmapUtil.transform(bmp, matrix);
            if (resultBmp == null) {
                bmp.recycle();
            } else {
                // The transform may return its input, so the source is recycled only when a new
                // bitmap came back.
                if (resultBmp != bmp) {
                    bmp.recycle();
                }
                File f = Configuration.getTempPictureFile(context);
                BitmapUtil.saveBitmap(resultBmp, f);
                resultBmp.recycle();
                // Returns the path of the written file; the bitmap is already recycled.
                path = f.getAbsolutePath();
            }
        }
        return path;
    }
}
