/*
 * Walks the home screen through its start-up work and its badges and exits against the
 * PicShowServer. After marking the current version as already introduced, it polls until the
 * update dialog shows and the web-operation ID is stored. It then checks that a resource-update
 * broadcast shows the fun-packs badge, and that visiting the events page and returning hides the
 * events badge. Last, two back presses must produce a toast, then finishing and one local exit
 * broadcast.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.PkgManager;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.ui.dialog.UpgradeDialog;
import com.tencent.qqpicshow.web.SelfWebOperationCdnGet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class MajorActivityTest {
	@Test
	public void homeChecksForUpdatesShowsBadgesAndExitsOnBackTwice() throws Exception {
		PicShowServer.start();
		BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
		// the introduction has been seen and WNS is up
		app.getPreferenceStore().put("app_first_run_flag", PkgManager.getCurrentVersionName(app));
		// Idling here lets pending start-up work run before the home screen is built.
		shadowOf(Looper.getMainLooper()).idle();
		MajorActivity home = Robolectric.buildActivity(MajorActivity.class).setup().get();
		// the update check and the last-content poll reach the server
		for (int t = 0; t < 100 && !(ShadowDialog.getLatestDialog() instanceof UpgradeDialog
				&& "2".equals(PreferenceUtil.getCommonStore().get(SelfWebOperationCdnGet.ID_KEY, null))); t++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("2", PreferenceUtil.getCommonStore().get(SelfWebOperationCdnGet.ID_KEY, null));
		// the catalogue update broadcast lights the fun packs' badge
		View badge = home.findViewById(R.id.btn_funny_templates_newcontent);
		// The badge must start hidden, so the VISIBLE check below can only come from the
		// broadcast.
		assertEquals(View.GONE, badge.getVisibility());
		ResourceManager.getInstance().sendResUpdateBroadCast();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Events: the campaign page loads, which takes its badge away
		View events = home.findViewById(R.id.btn_market_newcontent);
		assertEquals(View.VISIBLE, events.getVisibility());
		home.findViewById(R.id.major_activity_btn_market).performClick();
		Intent toEvents = shadowOf(home).getNextStartedActivity();
		// The events page is built from the exact intent the home screen started, so it sees the
		// same extras.
		ActivityController<WebOperationActivity> web = Robolectric.buildActivity(WebOperationActivity.class, toEvents).setup();
		// Waits up to 100 rounds of 50 ms for the page to record selfwebop_loaded.
		for (int t = 0; t < 100 && !PreferenceUtil.getCommonStore().getBoolean("selfwebop_loaded", false); t++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		web.get().onBackPressed();
		// Whatever result code the events page set on back is handed to the home screen with null
		// data, just as the system would return it.
		shadowOf(home).receiveResult(toEvents, shadowOf(web.get()).getResultCode(), null);
		assertEquals(View.GONE, events.getVisibility());
		// back twice exits
		List<Intent> exits = new ArrayList<>();
		// A local receiver counts exit broadcasts, so the check below can require exactly one.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				exits.add(i);
			}
		}, new IntentFilter("com.tencent.qqpicshow.exit"));
		// The first press must only show the toast and leave the screen open.
		home.onBackPressed();
		assertFalse(home.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		home.onBackPressed();
		// Idling delivers the local exit broadcast before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertEquals(1, exits.size());
	}
}
