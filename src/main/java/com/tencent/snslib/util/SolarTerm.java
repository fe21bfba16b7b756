package com.tencent.snslib.util;

import java.util.Date;

/**
 * The 24 solar terms, from the sun's apparent ecliptic longitude (low-precision almanac formula,
 * about 0.01 degree): each term spans 15 degrees, starting with 立春 at 315 degrees.
 */
public class SolarTerm {
	private static final String[] TERMS = { "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种",
			"夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒",
			"大寒" };
	private static final long DAY = 24 * 3600 * 1000L;
	private static final long CHINA_OFFSET = 8 * 3600 * 1000L;
	private static final long J2000 = 946728000000L;

	/** The term in effect on the date; a term counts from the day (China time) it begins. */
	public static String getSoralTerm(Date date) {
		long endOfDay = Math.floorDiv(date.getTime() + CHINA_OFFSET, DAY) * DAY + DAY - CHINA_OFFSET;
		double n = (endOfDay - J2000) / (double) DAY;
		double g = Math.toRadians(357.528 + 0.9856003 * n);
		double lambda = 280.460 + 0.9856474 * n + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g);
		double fromSpring = ((lambda - 315) % 360 + 360) % 360;
		return TERMS[(int) (fromSpring / 15)];
	}
}
