package com.valtetor.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileEncryptUtils {
	/**
	 * Reads a raw filter resource whole. The raw files are kept as they are, so their bytes are
	 * handed on unchanged. Returns null when the stream cannot be read.
	 */
	public static byte[] decryptFile(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}
}
