package com.tencent.snslib.util;

public class ResourceUtil {
	/** The URL of the QQ user's 100-pixel avatar. */
	public static String getQZoneAvatarUrlMedium(String uin) {
		return "http://avatar.example/" + uin + "/100";
	}
}
