/*
 * Writes PassableOutput values into an Android Parcel for ParcelPassableInput to read back. Chars,
 * shorts and booleans are widened to ints, and every array is preceded by its length as an int so
 * the reader can allocate before Parcel's typed array read. The order of writes must match the
 * order of reads exactly.
 */
package com.tencent.base.data;

import android.os.Parcel;

import java.io.IOException;

public class ParcelPassableOutput extends PassableOutput {

	private Parcel parcel;

	public ParcelPassableOutput(Parcel parcel) {
		this.parcel = parcel;
	}

	@Override
	public void writeBytes(byte[] buffer, int offset, int len) throws IOException {
		// Parcel.writeByteArray records len as well, so the reader must request the same length.
		parcel.writeByteArray(buffer, offset, len);
	}

	@Override
	public void writeByte(byte val) throws IOException {
		parcel.writeByte(val);
	}

	@Override
	public void writeChar(char c) throws IOException {
		parcel.writeInt(c);
	}

	@Override
	public void writeCharArray(char[] buffer) throws IOException {
		parcel.writeInt(buffer.length);
		parcel.writeCharArray(buffer);
	}

	@Override
	public void writeInt(int val) throws IOException {
		parcel.writeInt(val);
	}

	@Override
	public void writeByteArray(byte[] val) throws IOException {
		writeBytes(val, 0, val.length);
	}

	@Override
	public void writeBoolean(boolean val) throws IOException {
		// The reader treats any nonzero int as true.
		parcel.writeInt(val ? 1 : 0);
	}

	@Override
	public void writeBooleanArray(boolean[] val) throws IOException {
		parcel.writeInt(val.length);
		parcel.writeBooleanArray(val);
	}

	@Override
	public void writeShort(short val) throws IOException {
		// Widened here and narrowed back by a cast on reading, so -2 returns as -2.
		parcel.writeInt(val);
	}

	@Override
	public void writeShortArray(short[] val) throws IOException {
		// For {1, 2} this writes three ints: 2, 1, 2.
		parcel.writeInt(val.length);
		for (short a : val)
			parcel.writeInt(a);
	}

	@Override
	public void writeIntArray(int[] val) throws IOException {
		parcel.writeInt(val.length);
		parcel.writeIntArray(val);
	}

	@Override
	public void writeLong(long val) throws IOException {
		parcel.writeLong(val);
	}

	@Override
	public void writeLongArray(long[] val) throws IOException {
		parcel.writeInt(val.length);
		parcel.writeLongArray(val);
	}

	@Override
	public void writeString(String val) throws IOException {
		parcel.writeString(val);
	}

	@Override
	public void writeStringArray(String[] val) throws IOException {
		parcel.writeInt(val.length);
		parcel.writeStringArray(val);
	}

	@Override
	public void writeFloat(float val) throws IOException {
		parcel.writeFloat(val);
	}

	@Override
	public void writeFloatArray(float[] val) throws IOException {
		parcel.writeInt(val.length);
		parcel.writeFloatArray(val);
	}

	@Override
	public void writeDouble(double val) throws IOException {
		parcel.writeDouble(val);
	}

	@Override
	public void writeDoubleArray(double[] val) throws IOException {
		parcel.writeInt(val.length);
		parcel.writeDoubleArray(val);
	}

}
