/*
 * Extracts a zip archive into a folder, writing each file entry through one shared buffer. Any
 * entry whose resolved path falls outside the folder is refused.
 */
package com.tencent.qqpicshow.util;

import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

	/**
	 * Unpacks every entry of the zip under folderPath, keeping the entries' paths.
	 */
	public static boolean upZipFile(File zipFile, String folderPath) {
		ZipFile zf = null;
		try {
			zf = new ZipFile(zipFile);
			byte[] buf = new byte[8192];
			// The trailing separator makes a sibling folder such as /data/abc fail the prefix test
			// against /data/ab.
			String base = new File(folderPath).getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File f = new File(folderPath, entry.getName());
				if (!(f.getCanonicalPath() + File.separator).startsWith(base)) {
					TSLog.e("unzip fail: entry outside target folder");
					// Stops at the first such entry, and files already extracted stay in place.
					return false;
				}
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Archives may list files without their directory entries, so the parent folders
				// are made here.
				f.getParentFile().mkdirs();
				InputStream in = null;
				OutputStream out = null;
				try {
					in = zf.getInputStream(entry);
					out = new FileOutputStream(f);
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					// The nested finally closes the input even when closing the output throws.
					try {
						if (out != null)
							out.close();
					} finally {
						if (in != null)
							in.close();
					}
				}
			}
			return true;
		} catch (Exception e) {
			TSLog.e("unzip fail:" + e);
			return false;
		} finally {
			try {
				if (zf != null)
					zf.close();
			} catch (Exception e) {
			}
		}
	}
}
