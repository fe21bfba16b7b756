/*
 * Base for objects that travel through Parcels using the Passable read and write protocol.
 * Unparceling goes through CREATOR, which uses readPassable to read a class name and version,
 * build the object by reflection through create and let the subclass load its fields. Parceling
 * goes through writeToParcel into ParcelPassableOutput, and subclasses supply their load and save
 * logic and version number.
 */
package com.tencent.base.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.base.debug.Trace;

import java.io.IOException;

public abstract class Passable implements Parcelable {

	protected static final int NOT_VERSIONED = 0;

	public static final Parcelable.Creator<Passable> CREATOR = new Parcelable.Creator<Passable>() {
		@Override
		public Passable createFromParcel(Parcel source) {
			Passable obj = null;
			try {
				// An IOException yields null instead of propagating.
				obj = (new ParcelPassableInput(source)).readPassable();
			} catch (IOException e) {
			}
			return obj;
		}

		@Override
		public Passable[] newArray(int size) {
			return new Passable[size];
		}
	};

	public static Passable create(String className) {
		Passable obj = null;
		try {
			// Uses Passable's class loader without initializing the class up front; null results
			// when the class is not found, is not a Passable subtype, or cannot be instantiated
			// through an accessible no-argument constructor.
			Class<?> clazz = Class.forName(className, false, Passable.class.getClassLoader());
			if (clazz != null && Passable.class.isAssignableFrom(clazz))
				obj = (Passable) clazz.newInstance();
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
		}
		return obj;
	}

	public abstract void loadFromPassableSource(PassableInput input, int version) throws IOException;

	public abstract void saveToPassableSource(PassableOutput output) throws IOException;

	public abstract int getPassableVersion();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			(new ParcelPassableOutput(dest)).writePassable(this);
		} catch (IOException e) {
			// Failures are only logged, and the parcel keeps whatever was already written.
			Trace.e(Passable.class.getName(), "Write Parcel Failed", e);
		}
	}
}
