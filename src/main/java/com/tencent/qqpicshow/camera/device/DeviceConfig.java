/*
 * Holds a camera rotation and the model names it applies to; ualist starts empty so parsing can
 * add to it directly.
 */
package com.tencent.qqpicshow.camera.device;

import java.util.ArrayList;
import java.util.List;

public class DeviceConfig {
	public DeviceConfig() {
		ualist = new ArrayList<String>();
	}
	public int rotate;
	public List<String> ualist;
	@Override
	public String toString() {
		return "DeviceConfig [rotate=" + rotate + ", ualist=" + ualist + "]";
	}
	
}
