/*
 * Exercises the login screen against the PicShowServer. A shared helper types uin 10001 and a
 * password, taps login and idles the main looper, and the tests then read where the screen went.
 * One test follows a good login to the activity named in the jump_activity extra. The other goes
 * through an empty password, a good login, a wrong password and then a verification dialog. Login
 * state lives in LoginManager and WnsDelegate across calls, so the order of the steps in that test
 * matters.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.wns.LoginManager;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.wns.data.Error;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * The looper is idled once after the click, so the caller can read the tips text, the started
	 * activity or the dialog straight away.
	 */
	public static LoginActivity login(String pwd, Intent intent) {
		PicShowServer.start();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.loginUinEditText)).setText("10001");
		((EditText) a.findViewById(R.id.loginPwdEditText)).setText(pwd);
		a.findViewById(R.id.loginButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void loginGoesOnToJumpActivity() {
		// jump_activity names the screen to open after login, and share_platform must be passed on
		// to it unchanged.
		Intent i = new Intent().putExtra("jump_activity", ShareActivity.class).putExtra("share_platform", 1);
		LoginActivity a = login("secret", i);
		assertTrue(LoginManager.getInstance().hasLogin());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("share_platform", 0));
		// With FLAG_ACTIVITY_FORWARD_RESULT set, ShareActivity's result goes to whoever started
		// the login screen.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void emptyOrWrongPasswordIsRefusedThenAVerifyCodeIsAsked() {
		LoginActivity a = login("", new Intent());
		assertFalse(WnsDelegate.hasLoggedIn());
		assertEquals(a.getString(R.string.login_input_password), ((TextView) a.findViewById(R.id.left_tips_text)).getText().toString());
		// A good login followed by logout comes before the wrong password, so the refusal is
		// checked with no session open.
		login("secret", new Intent());
		LoginManager.getInstance().logout();
		a = login("wrong", new Intent());
		assertFalse(LoginManager.getInstance().hasLogin());
		assertEquals(Error.getErrorMessage(Error.PASSWORD), ((TextView) a.findViewById(R.id.left_tips_text)).getText().toString());
		assertFalse(a.isFinishing());
		// After the wrong password, the right one alone no longer logs in; a dialog asking for a
		// code appears instead.
		a = login("secret", new Intent());
		assertFalse(LoginManager.getInstance().hasLogin());
		Dialog d = ShadowDialog.getLatestDialog();
		// The code the stand-in's picture shows.
		((EditText) d.findViewById(R.id.etContent)).setText(a.getSharedPreferences("wns_client", 0).getString("code_10001", null));
		d.findViewById(R.id.btnPositiveButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LoginManager.getInstance().hasLogin());
		// Once the code is accepted, the login screen sets LOGIN_RESULT_CODE as its result.
		assertEquals(LoginActivity.LOGIN_RESULT_CODE, shadowOf(a).getResultCode());
	}
}
