/*
 * Binder interface through which the update download reports progress and cancellation. Stub
 * attaches itself under its descriptor, so a lookup in the same process returns the listener
 * object itself.
 */
package com.tencent.qqpicshow.server.upgrade.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told of the update download's progress.
 */
public interface IUpdateListener extends IInterface {

	void progressUpdate(int progress) throws RemoteException;

	void progressCanceled() throws RemoteException;

	abstract class Stub extends Binder implements IUpdateListener {
		private static final String DESCRIPTOR = "com.tencent.qqpicshow.server.upgrade.aidl.IUpdateListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
