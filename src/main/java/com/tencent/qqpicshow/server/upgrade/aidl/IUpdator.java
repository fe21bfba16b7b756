package com.tencent.qqpicshow.server.upgrade.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The update service's binder: progress of the download and its listener. The service runs in
 * the app's process, so the binder is used directly, without a proxy.
 */
public interface IUpdator extends IInterface {

	boolean registerListener(IUpdateListener listener) throws RemoteException;

	void unregisterListener() throws RemoteException;

	void cancelUpdate() throws RemoteException;

	int getCurrentProgress() throws RemoteException;

	abstract class Stub extends Binder implements IUpdator {
		private static final String DESCRIPTOR = "com.tencent.qqpicshow.server.upgrade.aidl.IUpdator";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IUpdator asInterface(IBinder obj) {
			return obj == null ? null : (IUpdator) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
