/*
 * Walks the settings screen through its rows with a single controller, so each later check depends
 * on the state earlier ones left. tap() clicks a row, runs the main looper, takes the started
 * intent, then pauses and resumes the screen as if returning to it. confirm() presses the positive
 * button of the latest dialog. The test registers two cameras and signs in. It then checks the
 * about, resource center, feedback, picture level, front-camera calibration, logout, account and
 * Sina rows in turn.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.wns.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/** Taps the row and comes back to the screen; the screen started, if any. */
	static Intent tap(ActivityController<SettingActivity> c, int id) {
		c.get().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(c.get()).getNextStartedActivity();
		// Pausing and resuming replays a return to this screen, so later checks see what it shows
		// after coming back.
		c.pause().resume();
		return i;
	}

	static void confirm() {
		// Expects the latest dialog to use a layout with btnPositiveButton; a missing dialog
		// throws here.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositiveButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(SettingActivity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsOpenTheirScreensLogoutAndSinaBinding() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Camera 0 keeps the default facing and camera 1 faces front, so the calibration screen
		// has a front camera to offer.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, front);
		LoginActivityTest.login("secret", new Intent());
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity s = c.get();
		assertEquals(AboutActivity.class.getName(), tap(c, R.id.about_rl).getComponent().getClassName());
		assertEquals(ResCenterEnterActivity.class.getName(), tap(c, R.id.decocenter_rl).getComponent().getClassName());
		// Only the fixed prefix of the feedback URL is checked, not the sid value.
		assertTrue(tap(c, R.id.feedback_rl).getStringExtra("url").startsWith("http://wap.3g.qq.com/g/s?sid="));
		// picture level: high is kept and shown
		PictureLevelActivity level = Robolectric.buildActivity(PictureLevelActivity.class, tap(c, R.id.pic_level_rl)).setup().get();
		level.findViewById(R.id.high).performClick();
		// Choosing a level finishes that screen; the resume below lets the settings row show the
		// choice.
		assertTrue(level.isFinishing());
		c.pause().resume();
		assertEquals(s.getString(R.string.pic_level_high), text(s, R.id.tv_pic_level_sel));
		// camera calibration of the front camera
		CameraCalibActivity calib = Robolectric.buildActivity(CameraCalibActivity.class, tap(c, R.id.camera_calib)).setup().get();
		calib.findViewById(R.id.calib_f_rl).performClick();
		Intent cam = shadowOf(calib).getNextStartedActivity();
		assertEquals("calibrate", cam.getAction());
		// The front-camera row starts an intent with the calibrate action and front set to true.
		assertTrue(cam.getBooleanExtra("front", false));
		// logout, then the account row opens the login
		assertEquals(View.VISIBLE, s.findViewById(R.id.id_logout).getVisibility());
		s.findViewById(R.id.id_logout).performClick();
		confirm();
		// After logout the logout button is gone, and the account row leads to login instead.
		assertFalse(LoginManager.getInstance().hasLogin());
		assertEquals(View.GONE, s.findViewById(R.id.id_logout).getVisibility());
		assertEquals(LoginActivity.class.getName(), tap(c, R.id.qq_account_rl).getComponent().getClassName());
		// Sina: bind, then unbind
		Intent bind = tap(c, R.id.setting_account_sina_weibo);
		// Built from the bind intent, the binding screen finishes at once; after a resume the
		// subtitle reads bound.
		assertTrue(Robolectric.buildActivity(BindSinaWeiboActivity.class, bind).setup().get().isFinishing());
		c.pause().resume();
		assertEquals(s.getString(R.string.binded), text(s, R.id.setting_account_sina_weibo_subtitle));
		// Tapping the row while bound asks for confirmation, and confirming unbinds.
		s.findViewById(R.id.setting_account_sina_weibo).performClick();
		confirm();
		assertEquals(s.getString(R.string.unbinded), text(s, R.id.setting_account_sina_weibo_subtitle));
	}
}
