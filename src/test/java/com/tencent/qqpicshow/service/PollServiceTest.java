/*
 * Follows an hourly poll from the alarm the app sets at start-up to the notification it posts and
 * the screen that notification's tap opens. PicShowServer answers the app's requests, and external
 * storage is marked mounted before the application is used. The alarm's saved PendingIntent is
 * replayed into PollService. The notification's content intent then builds NotificationActivity,
 * which must start ResCenterPackActivity and finish.
 */
package com.tencent.qqpicshow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.tencent.qqpicshow.ui.activity.NotificationActivity;
import com.tencent.qqpicshow.ui.activity.ResCenterPackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class PollServiceTest {
	@Test
	public void alarmPollsTheMessageIntoANotificationThatOpensThePacks() throws Exception {
		PicShowServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the start-up work sets the hourly alarm
		for (int t = 0; t < 200 && shadowOf(am).peekNextScheduledAlarm() == null; t++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The repeat interval must be one hour.
		assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(am).peekNextScheduledAlarm().interval);
		Intent poll = shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent();
		// Starts the service with the alarm's own intent, as if the alarm had fired, with flags 0
		// and start id 1.
		Robolectric.buildService(PollService.class, poll).create().startCommand(0, 1);
		// The poll and the notification it posts also run in the background, so this waits the
		// same way, up to about 10 s.
		for (int t = 0; t < 200 && shadowOf(nm).getAllNotifications().isEmpty(); t++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新春素材上线", n.extras.getString(Notification.EXTRA_TITLE));
		// The notification must carry a picture in its extras, not only a title.
		assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
		assertEquals(ResCenterPackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
