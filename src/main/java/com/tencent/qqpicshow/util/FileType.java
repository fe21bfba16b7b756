package com.tencent.qqpicshow.util;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Tells a file's type from its first bytes.
 */
public class FileType {

	/**
	 * True for a JPEG, PNG, GIF, BMP or WebP file.
	 */
	public static boolean isImageFile(String path) {
		if (path == null) {
			return false;
		}
		byte[] h = new byte[12];
		int n = 0;
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			n = in.read(h);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		String ascii = n > 0 ? new String(h, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1) : "";
		return (n >= 3 && (h[0] & 0xff) == 0xff && (h[1] & 0xff) == 0xd8 && (h[2] & 0xff) == 0xff)
				|| ascii.startsWith("\u0089PNG") || ascii.startsWith("GIF8") || ascii.startsWith("BM")
				|| (ascii.startsWith("RIFF") && ascii.startsWith("WEBP", 8));
	}
}
