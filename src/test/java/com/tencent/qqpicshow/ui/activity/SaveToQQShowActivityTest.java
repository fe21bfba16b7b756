/*
 * Tests the avatar save flow for a signed-in account that lacks the needed privilege. save() signs
 * in, makes a saved picture, and taps the entrance's save button. It checks the file_path the
 * entrance hands on, builds SaveToQQShowActivity from that intent, draws one frame and taps the
 * action button. The test then waits for the alert and follows its positive button to a browser
 * intent.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.tencent.qqpicshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import serverstub.PicShowServer;

/**
 * The fixed 360x640 dp screen gives the decor view a nonzero size, which the bitmap drawn in
 * save() needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SaveToQQShowActivityTest {
	/** Signs in, opens the avatar save from the share screen of a saved picture, and taps save. */
	public static SaveToQQShowActivity save() throws Exception {
		PicShowServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginActivityTest.login("secret", new Intent());
		File pic = PreviewActivityTest.work("avatar.jpg");
		ShareEntranceActivity e = Robolectric.buildActivity(ShareEntranceActivity.class,
				new Intent().putExtra("selected_picfile", pic.getPath())).setup().get();
		e.findViewById(R.id.id_save_to_qqshow).performClick();
		Intent i = shadowOf(e).getNextStartedActivity();
		assertEquals(pic.getPath(), i.getStringExtra("file_path"));
		SaveToQQShowActivity s = Robolectric.buildActivity(SaveToQQShowActivity.class, i).setup().get();
		// A frame is drawn, as on the phone: the crop view sets its rectangle when it draws.
		View v = s.getWindow().getDecorView();
		// The bitmap is sized to the decor view, so a zero-sized view would make createBitmap
		// throw. Idling the looper afterwards runs anything the draw posted.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
		s.findViewById(R.id.id_action_container).performClick();
		return s;
	}

	@Test
	public void noPrivilegeShowsUpgradeDialog() throws Exception {
		SaveToQQShowActivity s = save();
		// ShareActivityTest.await polls and then asserts, so the test fails here if no dialog ever
		// appears.
		ShareActivityTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s.getString(R.string.tips_saveqqshow_need_qqshow), shadowOf(d).getMessage().toString());
		// The positive button opens a charge page as an ACTION_VIEW intent whose data starts with
		// the charge host.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent charge = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, charge.getAction());
		assertTrue(charge.getDataString().startsWith("http://charge.example/"));
	}
}
