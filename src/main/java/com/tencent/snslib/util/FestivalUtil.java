/*
 * Names the festival on a date. A Gregorian festival from SOLAR wins, else a lunar one from LUNAR,
 * else 除夕 when the next day starts the lunar year. One stateless shared instance serves every
 * caller. find turns a month and day into the four-digit key that every table entry starts with.
 */
package com.tencent.snslib.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.Date;

/** Festivals of the Gregorian and the Chinese lunar calendar. */
public class FestivalUtil {
	private static final FestivalUtil sInstance = new FestivalUtil();
	private static final String[] SOLAR = { "0101元旦", "0214情人节", "0308妇女节", "0312植树节", "0401愚人节",
			"0501劳动节", "0504青年节", "0601儿童节", "0910教师节", "1001国庆节", "1225圣诞节" };
	private static final String[] LUNAR = { "0101春节", "0115元宵节", "0505端午节", "0707七夕", "0815中秋节",
			"0909重阳节" };

	public static FestivalUtil getInstance() {
		return sInstance;
	}

	/** The festival on the date, or null; the last day of the lunar year is 除夕. */
	public String getFestival(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String festival = find(SOLAR, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		ChineseCalendar lunar = new ChineseCalendar(date);
		// A leap month reuses the number of the month before it, so lunar festivals are matched
		// only in the regular month.
		if (festival == null && lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 0) {
			festival = find(LUNAR, lunar.get(ChineseCalendar.MONTH) + 1, lunar.get(ChineseCalendar.DAY_OF_MONTH));
		}
		// This moves lunar itself forward a day, so it must come after the lunar lookup above.
		lunar.add(ChineseCalendar.DAY_OF_MONTH, 1);
		if (festival == null && lunar.get(ChineseCalendar.MONTH) == 0 && lunar.get(ChineseCalendar.DAY_OF_MONTH) == 1) {
			festival = "除夕";
		}
		return festival;
	}

	private static String find(String[] table, int month, int day) {
		// E.g. October 1 gives "1001", which matches "1001国庆节" and returns "国庆节".
		String key = String.format("%02d%02d", month, day);
		for (String entry : table) {
			if (entry.startsWith(key)) {
				return entry.substring(4);
			}
		}
		return null;
	}
}
