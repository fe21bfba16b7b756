/*
 * Walks the update path from the About screen. The check against PicShowServer shows an
 * UpgradeDialog for 2.0.0, and accepting it starts UpdateService with the APK's URL. The service
 * downloads the APK and asks for it to be installed. Robolectric does not run started or bound
 * services by itself, so the test creates the service, registers its binder for binding, opens
 * ShowUpdateActivity and only then delivers the start command. The expected end state is an
 * install intent for a real zip, a finishing progress screen and no notification left.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.server.upgrade.UpdateService;
import com.tencent.qqpicshow.ui.dialog.UpgradeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.zip.ZipFile;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Test
	public void updateCheckDownloadsTheNewVersionAndInstallsIt() throws Exception {
		PicShowServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 blocks, 50000 free and 50000 available on external storage, so any
		// free-space check on it finds room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Application app = RuntimeEnvironment.getApplication();
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		a.findViewById(R.id.update_rl).performClick();
		// The check runs in the background, so this waits up to 100 rounds of 100 ms for the
		// dialog.
		for (int t = 0; t < 100 && !(ShadowDialog.getLatestDialog() instanceof UpgradeDialog); t++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		UpgradeDialog d = (UpgradeDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) d.findViewById(R.id.tvVersionName)).getText().toString().endsWith(" 2.0.0"));
		d.findViewById(R.id.btnPositiveButton).performClick();
		// Accepting the dialog must have started the service with the download URL.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("http://app.example/update/PicShow-2.0.0.apk", start.getStringExtra(UpdateService.INTENT_URL));
		// the progress screen is bound to the service through IUpdator while the file comes
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create();
		// This must come before ShowUpdateActivity is built, because its setup binds and only
		// receives this service's binder once the mapping exists.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				service.get().onBind(start));
		ShowUpdateActivity progress = Robolectric.buildActivity(ShowUpdateActivity.class).setup().get();
		service.startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 1234 is the id under which the service posts its progress notification.
		Notification n = shadowOf(nm).getNotification(1234);
		assertEquals(R.layout.notification_update, n.contentView.getLayoutId());
		assertEquals(ShowUpdateActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		Intent install = null;
		// The download runs off the main thread, so this polls up to 100 rounds of 100 ms for the
		// install request.
		for (int t = 0; t < 100 && install == null; t++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			install = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must be a readable zip that holds version.txt.
		try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
			assertTrue(apk.getEntry("version.txt") != null);
		}
		assertTrue(progress.isFinishing());
		// Once the install is requested, the progress notification must be gone.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
