/*
 * Abstract sink for typed values and arrays of them; each write may throw IOException, and
 * subclasses decide the byte layout. writePassable is the only concrete method and builds on the
 * abstract writers. It records the object's class name and version before letting the object write
 * its own data, so the reading side can pick the class and deal with older versions. These three
 * writes must stay in this order to match PassableInput.readPassable.
 */
package com.tencent.base.data;

import java.io.IOException;

public abstract class PassableOutput {

	public abstract void writeBytes(byte[] buffer, int offset, int len) throws IOException;

	public abstract void writeByte(byte val) throws IOException;

	public abstract void writeChar(char c) throws IOException;

	public abstract void writeCharArray(char[] buffer) throws IOException;

	public abstract void writeInt(int val) throws IOException;

	public abstract void writeIntArray(int[] val) throws IOException;

	public abstract void writeByteArray(byte[] val) throws IOException;

	public abstract void writeBoolean(boolean val) throws IOException;

	public abstract void writeBooleanArray(boolean[] val) throws IOException;

	public abstract void writeShort(short val) throws IOException;

	public abstract void writeShortArray(short[] val) throws IOException;

	public abstract void writeLong(long val) throws IOException;

	public abstract void writeLongArray(long[] val) throws IOException;

	public abstract void writeString(String val) throws IOException;

	public abstract void writeStringArray(String[] val) throws IOException;

	public abstract void writeFloat(float val) throws IOException;

	public abstract void writeFloatArray(float[] val) throws IOException;

	public abstract void writeDouble(double val) throws IOException;

	public abstract void writeDoubleArray(double[] val) throws IOException;

	/**
	 * Writes what PassableInput.readPassable reads: class name, version, then the object's data.
	 */
	public void writePassable(Passable obj) throws IOException {
		// getName gives the binary name, with a nested class written as Outer$Inner, so renaming
		// or moving a Passable class changes what is written.
		writeString(obj.getClass().getName());
		writeInt(obj.getPassableVersion());
		obj.saveToPassableSource(this);
	}
}
