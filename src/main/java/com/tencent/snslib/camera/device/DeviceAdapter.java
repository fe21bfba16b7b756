package com.tencent.snslib.camera.device;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.qqpicshow.camera.device.DeviceProperty;
import com.tencent.snslib.Configuration;

/**
 * Per-model camera corrections from the app's device table (DeviceProperty): the sensor rotation
 * of listed models and the models whose front camera is already mirrored.
 */
public class DeviceAdapter {
	private static final DeviceAdapter sInstance = new DeviceAdapter();

	public static DeviceAdapter instance() {
		return sInstance;
	}

	/** The table's rotation for this model's camera, or def when the model is not listed. */
	public int getPhotoRotateDegree(boolean front, int def) {
		int rotate = front ? DeviceProperty.getFrontCameraRotate() : DeviceProperty.getBackCameraRotate();
		return rotate != 0 ? rotate : def;
	}

	/** The portrait preview rotation for the table's rotation; 0 when the model is not listed. */
	public int getPreviewOrientation(boolean front) {
		int rotate = getPhotoRotateDegree(front, 0);
		// a front preview is mirrored, so it turns the other way
		return front ? (360 - rotate) % 360 : rotate;
	}

	public boolean isMirrorFrontCamera() {
		DeviceProperty.init();
		return DeviceProperty.isFrontUnreversed();
	}

	/** The live filter needs OpenGL ES 2.0; without it the plain preview is used. */
	public boolean isCloseFrontFilter() {
		ActivityManager am = (ActivityManager) Configuration.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getDeviceConfigurationInfo().reqGlEsVersion < 0x20000;
	}
}
