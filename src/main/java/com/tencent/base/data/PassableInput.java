/*
 * Abstract reader for the Passable format. Subclasses supply readBytes and readByte; the other
 * defaults decode fixed-size byte groups through Convert: 4 bytes for int, char and float, 2 for
 * short, 8 for long and double, and one byte for boolean. Arrays start with an int element count,
 * strings with an int byte length, and a Passable with its class name and version before its own
 * fields.
 */
package com.tencent.base.data;

import java.io.IOException;

public abstract class PassableInput {

	public abstract int readBytes(byte[] buffer, int offset, int len) throws IOException;

	public abstract int readByte() throws IOException;

	public char readChar() throws IOException {
		return (char) readInt();
	}

	public char[] readCharArray() throws IOException {
		int len = readInt();
		char[] resu = new char[len];
		byte[] b = new byte[4];
		// One 4-byte buffer is reused for every element, so three chars take 4 + 3 × 4 = 16 bytes
		// including the count.
		for (int i = 0; i < len; i++) {
			readBytes(b, 0, 4);
			resu[i] = (char) Convert.bytesToInt(b);
		}
		return resu;
	}

	public int readInt() throws IOException {
		byte[] b = new byte[4];
		readBytes(b, 0, 4);
		return Convert.bytesToInt(b);
	}
	
	public int[] readIntArray() throws IOException {
		int len = readInt();
		int[] resu = new int[len];
		byte[] b = new byte[4];
		for (int i = 0; i < len; i++) {
			readBytes(b, 0, 4);
			resu[i] = Convert.bytesToInt(b);
		}
		return resu;
	}

	public void readByteArray(byte[] val) throws IOException {
		readBytes(val, 0, val.length);
	}

	public boolean readBoolean() throws IOException {
		// Any nonzero byte reads as true.
		return readByte() != 0;
	}

	public boolean[] readBooleanArray() throws IOException {
		int len = readInt();
		boolean[] resu = new boolean[len];
		for (int i = 0; i < len; i++)
			resu[i] = readBoolean();
		return resu;
	}

	public short readShort() throws IOException {
		byte[] b = new byte[2];
		readBytes(b, 0, 2);
		return Convert.bytesToShort(b);
	}

	public short[] readShortArray() throws IOException {
		int len = readInt();
		short[] resu = new short[len];
		byte[] b = new byte[2];
		for (int i = 0; i < len; i++) {
			readBytes(b, 0, 2);
			resu[i] = Convert.bytesToShort(b);
		}
		return resu;
	}

	public long readLong() throws IOException {
		byte[] b = new byte[8];
		readBytes(b, 0, 8);
		return Convert.bytesToLong(b);
	}

	public long[] readLongArray() throws IOException {
		int len = readInt();
		long[] resu = new long[len];
		byte[] b = new byte[8];
		for (int i = 0; i < len; i++) {
			readBytes(b, 0, 8);
			resu[i] = Convert.bytesToLong(b);
		}
		return resu;
	}

	public String readString() throws IOException {
		int len = readInt();
		byte[] buffer = new byte[len];
		readBytes(buffer, 0, len);
		// Bytes are decoded with the platform default charset, and a string with 3 bytes takes 7
		// bytes including its length.
		return new String(buffer);
	}

	public String[] readStringArray() throws IOException {
		int len = readInt();
		String[] resu = new String[len];
		for (int i = 0; i < len; i++)
			resu[i] = readString();
		return resu;
	}

	public float readFloat() throws IOException {
		// Reinterprets the int's bits as a float rather than converting its value.
		return Float.intBitsToFloat(readInt());
	}

	public float[] readFloatArray() throws IOException {
		int len = readInt();
		float[] resu = new float[len];
		byte[] b = new byte[4];
		for (int i = 0; i < len; i++) {
			readBytes(b, 0, 4);
			resu[i] = Float.intBitsToFloat(Convert.bytesToInt(b));
		}
		return resu;
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	public double[] readDoubleArray() throws IOException {
		int len = readInt();
		double[] resu = new double[len];
		byte[] b = new byte[8];
		for (int i = 0; i < len; i++) {
			readBytes(b, 0, 8);
			resu[i] = Double.longBitsToDouble(Convert.bytesToLong(b));
		}
		return resu;
	}

	public Passable readPassable() throws IOException {
		String className = readString();
		int version = readInt();
		Passable obj = Passable.create(className);
		// The subclass receives the version read from the stream, not its own getPassableVersion
		// value.
		obj.loadFromPassableSource(this, version);
		return obj;
	}

	public Passable[] readPassableArray() throws IOException {
		int len = readInt();
		Passable[] resu = new Passable[len];
		for (int i = 0; i < len; i++) {
			// Each element carries its own class name and version, so one array can hold different
			// Passable subclasses.
			resu[i] = readPassable();
		}
		return resu;
	}
}
