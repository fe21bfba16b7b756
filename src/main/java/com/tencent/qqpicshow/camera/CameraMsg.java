/*
 * Integer message codes for camera handler messages, of which SHUTTER is what takePicture hands to
 * the shutter callback.
 */
package com.tencent.qqpicshow.camera;

/**
 * 相机常量
 */
public class CameraMsg {

    // 预览
    public static final int STARTPREVIEW = 1;
    // 自动对焦
    public static final int AUTOFOCUS = 2;
    // 放弃
    public static final int QUIT = 3;

    // 找脸
    public static final int DETECT = 4;
    // 找脸失败
    public static final int DETECT_FAILED = 5;
    // 找脸成功
    public static final int DETECT_SUCCEED = 6;
    // 拍照
    public static final int TAKEPICTURE = 7;

    /**
     * Passed by CameraManager.takePicture to the shutter callback as its message code.
     */
    public static final int SHUTTER = 8;
}
