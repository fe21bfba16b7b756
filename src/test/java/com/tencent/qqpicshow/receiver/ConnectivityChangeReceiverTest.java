/*
 * Checks that connectivity broadcasts show the no-network toast only while no network is active,
 * and at most once in five seconds. The receiver's static lastToastTime is set directly by
 * reflection: first to 0 so the throttle starts open, later to just past the five-second window.
 */
package com.tencent.qqpicshow.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeReceiverTest {
	/**
	 * Sends the broadcast, then idles the main looper so the receiver has run before the caller
	 * counts toasts.
	 */
	static void change(Application app) {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void networkLostToastsOnceInFiveSeconds() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ReflectionHelpers.setStaticField(ConnectivityChangeReceiver.class, "lastToastTime", 0L);
		change(app);
		// The default shadow still reports an active network, so this broadcast shows nothing.
		assertEquals(0, ShadowToast.shownToastCount());
		shadowOf(cm).setActiveNetworkInfo(null);
		change(app);
		// This loss comes within five seconds of the first toast, so the count stays at 1.
		change(app);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("您当前网络不可用", ShadowToast.getTextOfLatestToast());
		// five seconds on, it tells again
		ReflectionHelpers.setStaticField(ConnectivityChangeReceiver.class, "lastToastTime", System.currentTimeMillis() - 5001);
		change(app);
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
