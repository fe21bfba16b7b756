package com.tencent.snslib.connectivity.wns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.wns.data.Error;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WnsDelegateTest {
	/** An empty password fails with the password error and leaves no account; a password signs in with tickets. */
	@Test
	public void signsInOnlyWithAPassword() {
		List<String> got = new ArrayList<>();
		WnsDelegate.WnsLoginListener l = new WnsDelegate.WnsLoginListener() {
			public void onLoginSucceed() {
				got.add("ok");
			}

			public void onLoginFailed(String errMsg) {
				got.add(errMsg);
			}

			public void onVerifyCodeRequired(byte[] codeBmpData) {
				got.add("code");
			}
		};
		WnsDelegate.login("10001", "", l);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(Error.getErrorMessage(Error.PASSWORD)), got);
		assertFalse(WnsDelegate.hasLoggedIn());
		assertNull(WnsDelegate.getUserSigInfo());

		got.clear();
		WnsDelegate.login("10001", "secret", l);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("ok"), got);
		assertEquals(10001, WnsDelegate.getUinAsLong());
		assertNotNull(WnsDelegate.getUserSigInfo());
	}
}
