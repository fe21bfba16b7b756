// Part of the native face library's stand-in (see ShadowQQFace): writes an animated GIF, looping,
// with one fixed 256-colour palette (3 bits red, 3 green, 2 blue) and LZW-coded frames.
package com.tencent.qqface;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GifWriter {
	private final ByteArrayOutputStream mData = new ByteArrayOutputStream();
	private int mBits;
	private int mBitCount;

	/**
	 * frames are ARGB pixels of width x height, shown in order; delays are in hundredths of a
	 * second.
	 */
	static void write(String path, int width, int height, List<int[]> frames, List<Integer> delays)
			throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			out.write("GIF89a".getBytes("US-ASCII"));
			short16(out, width);
			short16(out, height);
			out.write(new byte[] { (byte) 0xf7, 0, 0 });
			for (int i = 0; i < 256; i++) {
				out.write((i >> 5) * 255 / 7);
				out.write((i >> 2 & 7) * 255 / 7);
				out.write((i & 3) * 255 / 3);
			}
			out.write(new byte[] { 0x21, (byte) 0xff, 11 });
			out.write("NETSCAPE2.0".getBytes("US-ASCII"));
			out.write(new byte[] { 3, 1, 0, 0, 0 });
			for (int f = 0; f < frames.size(); f++) {
				out.write(new byte[] { 0x21, (byte) 0xf9, 4, 4 });
				short16(out, delays.get(f));
				out.write(new byte[] { 0, 0, 0x2c, 0, 0, 0, 0 });
				short16(out, width);
				short16(out, height);
				out.write(0);
				int[] px = frames.get(f);
				byte[] index = new byte[px.length];
				for (int i = 0; i < px.length; i++) {
					int c = px[i];
					index[i] = (byte) ((c >> 16 & 0xe0) | (c >> 11 & 0x1c) | (c >> 6 & 3));
				}
				out.write(8);
				byte[] data = new GifWriter().lzw(index);
				for (int i = 0; i < data.length; i += 255) {
					int n = Math.min(255, data.length - i);
					out.write(n);
					out.write(data, i, n);
				}
				out.write(0);
			}
			out.write(0x3b);
		} finally {
			out.close();
		}
	}

	private static void short16(OutputStream out, int v) throws IOException {
		out.write(v & 0xff);
		out.write(v >> 8 & 0xff);
	}

	/** Codes start at 9 bits and grow to 12; a full table is cleared and started again. */
	private byte[] lzw(byte[] index) {
		Map<Integer, Integer> table = new HashMap<Integer, Integer>();
		int size = 9;
		int next = 258;
		emit(256, size);
		int prefix = index[0] & 0xff;
		for (int i = 1; i < index.length; i++) {
			int k = index[i] & 0xff;
			Integer code = table.get(prefix << 8 | k);
			if (code != null) {
				prefix = code;
				continue;
			}
			emit(prefix, size);
			if (next < 4096) {
				table.put(prefix << 8 | k, next++);
				if (next > 1 << size) {
					size++;
				}
			} else {
				emit(256, size);
				table.clear();
				size = 9;
				next = 258;
			}
			prefix = k;
		}
		emit(prefix, size);
		// The reader adds its last entry on reading the code above and may widen for the end code.
		if (next == 1 << size && size < 12) {
			size++;
		}
		emit(257, size);
		if (mBitCount > 0) {
			mData.write(mBits);
		}
		return mData.toByteArray();
	}

	private void emit(int code, int size) {
		mBits |= code << mBitCount;
		mBitCount += size;
		while (mBitCount >= 8) {
			mData.write(mBits & 0xff);
			mBits >>>= 8;
			mBitCount -= 8;
		}
	}
}
