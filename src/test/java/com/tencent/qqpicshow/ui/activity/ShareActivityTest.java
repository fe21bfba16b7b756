/*
 * Tests sharing from the share entrance through ShareActivity to several destinations. Results are
 * checked against what the local PicShowServer records and the tip text the screen shows. Each
 * test makes a picture with PreviewActivityTest.work, opens the entrance with its path, and builds
 * each next activity from the intent the previous one started. await and tip are public because
 * other screen tests reuse them to poll and to read the left tip.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.qqpicshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	/**
	 * Unlike the other polling helpers, this one idles the looper without advancing its clock and
	 * asserts at the end. A condition still false after 200 rounds of 50 ms fails the test.
	 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	public static String tip(BaseActivity a) {
		// Returns null when the layout has no tip view, which is why callers write
		// expected.equals(tip(a)).
		TextView t = a.findViewById(R.id.left_tips_text);
		return t == null ? null : t.getText().toString();
	}

	@Test
	public void savedPictureSharedToQZoneAfterLogin() throws Exception {
		PicShowServer.start();
		// SHARES is static and kept across tests, so it is cleared before this test relies on
		// entry 0 being its own share.
		PicShowServer.SHARES.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File pic = PreviewActivityTest.work("share.jpg");
		ShareEntranceActivity e = Robolectric.buildActivity(ShareEntranceActivity.class,
				new Intent().putExtra("selected_picfile", pic.getPath()).putExtra("savepic_succ", true)).setup().get();
		e.findViewById(R.id.id_share_qzone).performClick();
		// Without a login, the QZone button leads to login first; the login screen's next started
		// intent is the share screen.
		Intent toLogin = shadowOf(e).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginActivity l = LoginActivityTest.login("secret", toLogin);
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		s.findViewById(R.id.id_action_container).performClick();
		// Waits until the server has recorded a share and the screen shows the success tip.
		await(() -> !PicShowServer.SHARES.isEmpty() && s.getString(R.string.share_success).equals(tip(s)));
		Map<String, String> share = PicShowServer.SHARES.get(0);
		// The form fields the server recorded are checked: the account's uin, sharetype and isgif.
		assertEquals("10001", share.get("uin"));
		assertEquals("0", share.get("sharetype"));
		assertEquals("0", share.get("isgif"));
		// The picture URL the app sent must serve back exactly the bytes of the local file.
		try (InputStream in = new URL(share.get("picurl")).openStream()) {
			assertArrayEquals(Files.readAllBytes(pic.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void sinaWeiboShareAfterBindingReachesTheUploadHost() throws Exception {
		PicShowServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File pic = PreviewActivityTest.work("sina.jpg");
		ShareEntranceActivity e = Robolectric.buildActivity(ShareEntranceActivity.class,
				new Intent().putExtra("selected_picfile", pic.getPath())).setup().get();
		e.findViewById(R.id.id_share_to_sina_weibo).performClick();
		// The entrance goes to binding first, and the binding screen then starts the share screen.
		BindSinaWeiboActivity b = Robolectric.buildActivity(BindSinaWeiboActivity.class, shadowOf(e).getNextStartedActivity()).setup().get();
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
		s.findViewById(R.id.id_action_container).performClick();
		await(() -> s.getString(R.string.share_success).equals(tip(s)));
	}

	@Test
	public void sensitiveWordsAreRefusedWithTheirMessage() throws Exception {
		LoginActivityTest.login("secret", new Intent());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File pic = PreviewActivityTest.work("weibo.jpg");
		ShareEntranceActivity e = Robolectric.buildActivity(ShareEntranceActivity.class,
				new Intent().putExtra("selected_picfile", pic.getPath())).setup().get();
		e.findViewById(R.id.id_share_to_tencent_weibo).performClick();
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, shadowOf(e).getNextStartedActivity()).setup().get();
		((TextView) s.findViewById(R.id.id_share_text)).setText("no gambling here");
		// The typed text is refused by the server as sensitive, and the screen must show the
		// matching refusal message as its tip.
		s.findViewById(R.id.id_action_container).performClick();
		await(() -> s.getString(R.string.share_content_have_sensitive_code).equals(tip(s)));
	}

	@Test
	public void gifGoesToWeChatChatAsEmojiAndOldWeChatGetsNoTimeline() throws Exception {
		File gif = PreviewActivityTest.work("e.gif");
		PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, new Intent()).setup().get();
		// Clicking the first GIF item in the preview grid opens a share dialog; its WeChat friend
		// entry sends the GIF as an emoji message.
		p.mGridViewExtGif.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_emotion_wx_friend).performClick();
		// WXAPIFactory.SENT records each request sent; the last entry is the one just made.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.message.mediaObject instanceof WXEmojiObject);
		// The wx.api system property is set only for the try block and cleared in finally, so
		// later tests see it unset.
		System.setProperty("wx.api", "0x21000000");
		try {
			ShareEntranceActivity e = Robolectric.buildActivity(ShareEntranceActivity.class,
					new Intent().putExtra("selected_picfile", PreviewActivityTest.work("t.jpg").getPath())).setup().get();
			e.findViewById(R.id.id_share_wechat_friend_cycle).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(e.getString(R.string.wx_unsupport_circle), tip(e));
			// The last sent request is still the emoji one, so the timeline tap sent nothing.
			assertEquals(req, WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1));
		} finally {
			System.clearProperty("wx.api");
		}
	}
}
