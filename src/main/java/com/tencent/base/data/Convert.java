/*
 * Builds short, int and long values from the first 2, 4 or 8 bytes of an array, most significant
 * byte first; any later bytes are ignored.
 */
package com.tencent.base.data;

/**
 * Big-endian conversions from bytes to numbers.
 */
public final class Convert {

	private Convert() {
	}

	public static short bytesToShort(byte[] b) {
		// & 0xff stops sign extension, so {0x01, 0xff} gives 511, not a negative value.
		return (short) ((b[0] & 0xff) << 8 | (b[1] & 0xff));
	}

	public static int bytesToInt(byte[] b) {
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
	}

	public static long bytesToLong(byte[] b) {
		long v = 0;
		for (int i = 0; i < 8; i++)
			v = v << 8 | (b[i] & 0xff);
		return v;
	}
}
