/*
 * Compresses and expands whole byte arrays in memory with the zlib deflate streams from
 * java.util.zip.
 */
package com.tencent.qqpicshow.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class CompressUtil {

	public static byte[] compress(byte[] src) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(bos);
		try {
			dos.write(src);
			// Closing finishes the deflater and writes its trailing bytes into bos; on an
			// exception, whatever was written so far is returned.
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	public static byte[] decompress(byte[] src) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InflaterInputStream iis = new InflaterInputStream(
				new ByteArrayInputStream(src));
		byte[] buffer = new byte[1024];
		int len;

		try {
			while ((len = iis.read(buffer)) > 0) {
				bos.write(buffer, 0, len);
			}

		} catch (Exception e) {
			// An EOFException means the input ended early, and the bytes inflated so far are
			// returned; any other error returns null.
			if (!(e instanceof EOFException)) {
				e.printStackTrace();
				return null;
			}
		} finally {
			try {
				iis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bos.toByteArray();
	}
}
