package com.tencent.snslib.camera.device;

import android.os.Build;

public class PhoneProperty {
	/** Build.MODEL in lower case without spaces, e.g. "Coolpad 8010" gives "coolpad8010". */
	public static final String MODEL = Build.MODEL.toLowerCase().replace(" ", "");
}
