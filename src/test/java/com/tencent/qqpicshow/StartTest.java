/*
 * Checks a cold start after PicShowServer.start(). The manifest's launcher must be the splash
 * activity, and that activity must start the home activity while the app fills its catalogues and
 * schedules a repeating poll alarm. The main looper is advanced by hand, with real sleeps in
 * between so work on other threads can finish, and the results are then read through ActiveAndroid
 * Select queries.
 */
package com.tencent.qqpicshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.activeandroid.query.Select;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.model.DEmojiTheme;
import com.tencent.qqpicshow.model.FlagFaceItem;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.service.PollService;
import com.tencent.qqpicshow.ui.activity.MajorActivity;
import com.tencent.qqpicshow.ui.activity.SplashAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherReachesHomeWithTheCatalogueInTheDatabase() throws Exception {
		PicShowServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails at once if the manifest names another launcher.
		assertEquals(SplashAdsActivity.class.getName(), launch.getComponent().getClassName());
		SplashAdsActivity splash = Robolectric.buildActivity(SplashAdsActivity.class, launch).setup().get();
		Intent home = null;
		// At most 100 rounds of 100 ms looper time plus 100 ms sleep. The loop stops only once
		// both the home intent and the flagface_loaded flag are seen, since either may come first.
		for (int t = 0; t < 100 && (home == null || PreferenceUtil.getCommonStore().get("flagface_loaded", null) == null); t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Keeps the first intent found, because getNextStartedActivity removes each intent it
			// returns.
			home = home != null ? home : shadowOf(splash).getNextStartedActivity();
			Thread.sleep(100);
		}
		assertEquals(MajorActivity.class.getName(), home.getComponent().getClassName());
		assertFalse(new Select().from(Item.class).execute().isEmpty());
		// all four catalogues: materials, emoji (type 1), duo emoji (type 2), flag faces
		assertFalse(new Select().from(DEmojiTheme.class).where("type=1").execute().isEmpty());
		assertFalse(new Select().from(DEmojiTheme.class).where("type=2").execute().isEmpty());
		assertFalse(new Select().from(FlagFaceItem.class).execute().isEmpty());
		// InitThread's repeating alarm starts the push poll
		AlarmManager am = app.getSystemService(AlarmManager.class);
		// peekNextScheduledAlarm gives the alarm that is due soonest. The intent saved in that
		// alarm's PendingIntent must carry PollService.ACTION_POLL.
		assertEquals(PollService.ACTION_POLL, shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getAction());
	}
}
