/*
 * Wraps a stream so that a leading UTF-8 or UTF-16 byte order mark is detected once and dropped.
 * The first read or getEncoding call peeks up to three bytes, picks the encoding, and pushes back
 * any bytes that are not part of the mark.
 */
package com.tencent.qqpicshow.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads a text stream without its byte order mark; getEncoding gives the encoding the mark names,
 * or the default encoding when there is none.
 */
public class UnicodeInputStream extends InputStream {
	private PushbackInputStream mIn;
	private String mDefaultEncoding;
	private String mEncoding;

	public UnicodeInputStream(InputStream in, String defaultEncoding) {
		// Three bytes of pushback can hold every peeked byte that turns out not to be part of a
		// mark.
		mIn = new PushbackInputStream(in, 3);
		mDefaultEncoding = defaultEncoding;
	}

	public String getEncoding() {
		if (mEncoding == null) {
			try {
				byte[] bom = new byte[3];
				int n = mIn.read(bom, 0, 3);
				int skip = 0;
				if (n == 3 && (bom[0] & 0xff) == 0xef && (bom[1] & 0xff) == 0xbb && (bom[2] & 0xff) == 0xbf) {
					mEncoding = "UTF-8";
					skip = 3;
				} else if (n >= 2 && (bom[0] & 0xff) == 0xfe && (bom[1] & 0xff) == 0xff) {
					mEncoding = "UTF-16BE";
					skip = 2;
				} else if (n >= 2 && (bom[0] & 0xff) == 0xff && (bom[1] & 0xff) == 0xfe) {
					mEncoding = "UTF-16LE";
					skip = 2;
				} else {
					mEncoding = mDefaultEncoding;
				}
				// For example, FE FF 41 gives UTF-16BE with skip 2, so only 41 is unread. An empty
				// stream gives n of -1, so nothing is unread.
				if (n > skip) {
					mIn.unread(bom, skip, n - skip);
				}
			} catch (IOException e) {
				mEncoding = mDefaultEncoding;
			}
		}
		return mEncoding;
	}

	@Override
	public int read() throws IOException {
		// Detection runs before the first byte is handed out, so the mark itself is never
		// returned.
		getEncoding();
		return mIn.read();
	}

	@Override
	public void close() throws IOException {
		mIn.close();
	}
}
