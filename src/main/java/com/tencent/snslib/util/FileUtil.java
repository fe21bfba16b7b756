/*
 * Copies, reads and writes whole files, and takes a file name from a URL. Each stream is opened in
 * try-with-resources, so it is closed even when an IOException is logged instead of thrown.
 */
package com.tencent.snslib.util;

import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers; a failure is logged, and a read gives null. */
public class FileUtil {
	public static void copyFile(File src, File dest) {
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
			byte[] buf = new byte[8192];
			int n;
			// read gives -1 at the end of the stream, which stops the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			TSLog.e("copy " + src + " to " + dest + " failed", e);
		}
	}

	public static byte[] fileToBytes(File file) {
		try (InputStream in = new FileInputStream(file)) {
			byte[] bytes = new byte[(int) file.length()];
			int off = 0;
			int n;
			// One read may return fewer bytes, so this loops until the array, sized from the file
			// length, is full or the stream ends.
			while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
				off += n;
			}
			return bytes;
		} catch (IOException e) {
			TSLog.e("read " + file + " failed", e);
			return null;
		}
	}

	public static void bytesToFile(byte[] bytes, File file) {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		} catch (IOException e) {
			TSLog.e("write " + file + " failed", e);
		}
	}

	/** The part after the last '/', e.g. "http://a/b/c.png" gives "c.png". */
	public static String getFileNameFromUrl(String url) {
		// With no '/', lastIndexOf gives -1 and the whole string comes back. A trailing '/' gives
		// "".
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
