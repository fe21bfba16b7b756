package com.tencent.snslib.connectivity.wns;

/**
 * Types of the WNS sign-in.
 */
public final class WnsLoginType {

	/** The signed-in account's A2 ticket and B2 key. */
	public static class UserSigInfo {
		public final byte[] mA2;
		public final byte[] mB2;

		public UserSigInfo(byte[] a2, byte[] b2) {
			mA2 = a2;
			mB2 = b2;
		}
	}
}
