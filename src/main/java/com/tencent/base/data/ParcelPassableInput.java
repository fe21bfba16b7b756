/*
 * Reads PassableInput values from an Android Parcel in the layout ParcelPassableOutput writes.
 * Scalars use Parcel's typed reads, with chars, shorts and booleans carried as ints. Arrays first
 * read an explicit int count written by the output side, allocate the array, and let Parcel's
 * typed array read fill it. Strings use Parcel's own string encoding instead of the base class's
 * length-plus-bytes form.
 */
package com.tencent.base.data;

import android.os.Parcel;

import java.io.IOException;

public class ParcelPassableInput extends PassableInput {

	private Parcel parcel;

	public ParcelPassableInput(Parcel parcel) {
		this.parcel = parcel;
	}

	@Override
	public int readBytes(byte[] buffer, int offset, int len) throws IOException {
		// Parcel.readByteArray expects the stored array to have exactly len elements, so len must
		// equal the count the writer gave writeBytes; the bytes are then copied in at offset.
		byte[] tmp = new byte[len];
		parcel.readByteArray(tmp);
		System.arraycopy(tmp, 0, buffer, offset, len);
		return len;
	}

	@Override
	public int readByte() throws IOException {
		// The Parcel byte is sign-extended to int.
		return parcel.readByte();
	}

	@Override
	public char readChar() throws IOException {
		return (char) parcel.readInt();
	}

	@Override
	public char[] readCharArray() throws IOException {
		// This count is the one writeCharArray writes explicitly before Parcel's own array write.
		int len = readInt();
		char[] val = new char[len];
		parcel.readCharArray(val);
		return val;
	}

	@Override
	public int readInt() throws IOException {
		return parcel.readInt();
	}

	@Override
	public int[] readIntArray() throws IOException {
		int len = readInt();
		int[] val = new int[len];
		parcel.readIntArray(val);
		return val;
	}

	@Override
	public void readByteArray(byte[] val) throws IOException {
		readBytes(val, 0, val.length);
	}

	@Override
	public boolean readBoolean() throws IOException {
		// Matches writeBoolean, which stores 1 or 0 as an int, not the single byte the base class
		// reads.
		return parcel.readInt() != 0;
	}

	@Override
	public boolean[] readBooleanArray() throws IOException {
		int len = readInt();
		boolean[] val = new boolean[len];
		parcel.readBooleanArray(val);
		return val;
	}

	@Override
	public short readShort() throws IOException {
		return (short) parcel.readInt();
	}

	@Override
	public short[] readShortArray() throws IOException {
		int len = readInt();
		short[] val = new short[len];
		// Each short is read as one int, mirroring writeShortArray.
		for (int i = 0; i < val.length; i++)
			val[i] = (short) parcel.readInt();
		return val;
	}

	@Override
	public long readLong() throws IOException {
		return parcel.readLong();
	}

	@Override
	public long[] readLongArray() throws IOException {
		int len = readInt();
		long[] val = new long[len];
		parcel.readLongArray(val);
		return val;
	}

	@Override
	public String readString() throws IOException {
		return parcel.readString();
	}

	@Override
	public String[] readStringArray() throws IOException {
		int len = readInt();
		String[] val = new String[len];
		parcel.readStringArray(val);
		return val;
	}

	@Override
	public float readFloat() throws IOException {
		return parcel.readFloat();
	}

	@Override
	public float[] readFloatArray() throws IOException {
		int len = readInt();
		float[] val = new float[len];
		parcel.readFloatArray(val);
		return val;
	}

	@Override
	public double readDouble() throws IOException {
		return parcel.readDouble();
	}

	@Override
	public double[] readDoubleArray() throws IOException {
		int len = readInt();
		double[] val = new double[len];
		parcel.readDoubleArray(val);
		return val;
	}
}
