package com.tencent.qqpicshow.util;

import com.tencent.snslib.statistics.TSLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells which ARM features the CPU has, from os.arch and /proc/cpuinfo.
 */
public class ArmDetect {
	private static String sCpuInfo;

	private static synchronized String cpuInfo() {
		if (sCpuInfo == null) {
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						sb.append(line).append('\n');
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				TSLog.w("cannot read /proc/cpuinfo: " + e.getMessage());
			}
			sCpuInfo = sb.toString().toLowerCase(Locale.US);
		}
		return sCpuInfo;
	}

	/**
	 * ARMv7 or later: a 64-bit ARM, or a "CPU architecture" of 7 or more in cpuinfo.
	 */
	public static boolean isAboveV7() {
		String arch = System.getProperty("os.arch", "").toLowerCase(Locale.US);
		if (arch.startsWith("aarch64") || arch.startsWith("arm64") || arch.startsWith("armv8")) {
			return true;
		}
		Matcher m = Pattern.compile("cpu architecture\\s*:\\s*(\\d+)").matcher(cpuInfo());
		return m.find() && Integer.parseInt(m.group(1)) >= 7;
	}

	/**
	 * NEON, listed among the CPU features as "neon" (32-bit ARM) or "asimd" (64-bit ARM).
	 */
	public static boolean hasNeon() {
		Matcher m = Pattern.compile("features\\s*:(.*)").matcher(cpuInfo());
		while (m.find()) {
			String features = " " + m.group(1) + " ";
			if (features.contains(" neon ") || features.contains(" asimd ")) {
				return true;
			}
		}
		return false;
	}
}
