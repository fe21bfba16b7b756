/*
 * Tests the hot-star screen against the stub server. Tapping a star face downloads it, and a
 * second tap sends it to the emoji maker, whose first GIF is checked for size, frame count and
 * skin colour. Recommending a history face while signed out goes through login and face choice,
 * then an upload that the server records as a share. Waiting, emoji-engine reset and GIF
 * inspection come from DEmojiActivityTest, and both tests first wait for the flagface_loaded
 * preference.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.emoji.EmojiHelper;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.ui.view.HotStarsView;
import com.tencent.qqpicshow.wns.LoginManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class HotStarActivityTest {
	@BeforeClass
	public static void server() {
		PicShowServer.start();
	}

	/**
	 * Walks the view tree depth-first, appending each HotStarsView in pre-order to out. It returns
	 * that same list.
	 */
	static List<HotStarsView> stars(View v, List<HotStarsView> out) {
		if (v instanceof HotStarsView)
			out.add((HotStarsView) v);
		// The instanceof check is in the loop condition, so a plain view ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			stars(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	@Test
	public void starFaceMakesEmojis() throws Exception {
		// A fresh engine means gif(1, 1) can only come from this test's run.
		new DEmojiActivityTest().freshEmojiEngine();
		DEmojiActivityTest.await(() -> PreferenceUtil.getCommonStore().get("flagface_loaded", null) != null);
		HotStarActivity a = Robolectric.buildActivity(HotStarActivity.class).setup().get();
		// the first page, the user's own faces, is the tab above the cursor
		assertEquals(a.findViewById(R.id.emoji_head_tab_cursor).getLeft(), a.findViewById(R.id.emoji_head_tab_history).getLeft());
		View root = a.getWindow().getDecorView();
		// Stars appear only after the server's list arrives, so the whole tree is scanned again on
		// each poll.
		DEmojiActivityTest.await(() -> !stars(root, new ArrayList<>()).isEmpty());
		HotStarsView star = stars(root, new ArrayList<>()).get(0);
		// the first tap downloads the star's face, the next one makes emojis of it
		star.performClick();
		// How long the download takes is unknown, so the tap is repeated until the emoji screen is
		// started.
		DEmojiActivityTest.await(() -> {
			star.performClick();
			return shadowOf(a).peekNextStartedActivity() != null;
		});
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DEmojiActivity.class.getName(), next.getComponent().getClassName());
		// The default of 1 makes a missing extra fail; a star face must arrive as type 0.
		assertEquals(0, next.getIntExtra("picdatatype", 1));
		Robolectric.buildActivity(DEmojiActivity.class, next).setup();
		DEmojiActivityTest.await(() -> DEmojiActivityTest.made(DEmojiActivityTest.gif(1, 1)));
		// the star's face, a cut under head 1, is in the middle of the first frame
		assertArrayEquals(new int[] { 200, 200, 2 }, DEmojiActivityTest.frames(DEmojiActivityTest.gif(1, 1)));
		// A point above the middle of the first frame must be warm, with red at least 31 above
		// blue, as skin is.
		int skin = BitmapFactory.decodeFile(DEmojiActivityTest.gif(1, 1).getPath()).getPixel(100, 80);
		assertTrue(Color.red(skin) > Color.blue(skin) + 30);
	}

	@Test
	public void recommendedFaceIsUploadedAndSharedToHotStarsAfterLogin() throws Exception {
		DEmojiActivityTest.await(() -> PreferenceUtil.getCommonStore().get("flagface_loaded", null) != null);
		// Signing out forces the login detour before the recommendation.
		LoginManager.getInstance().logout();
		// The count before the test is the index the new share will take.
		int shares = PicShowServer.SHARES.size();
		File face = DEmojiActivityTest.face("made.jpg");
		// Puts one face in the history folder, so the face picker shows exactly this picture
		// first.
		Files.copy(face.toPath(), new File(EmojiHelper.getInstance().getHistoryFacePath(), "made.jpg").toPath());
		HotStarActivity a = Robolectric.buildActivity(HotStarActivity.class).setup().get();
		a.findViewById(R.id.hot_star_recommend_btn).performClick();
		// signed out: a tip, then the login page
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login result is passed back, and the hot-star screen then asks for a history face.
		LoginActivity l = LoginActivityTest.login("secret", login.intent);
		shadowOf(a).receiveResult(login.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		HistoryFaceActivity h = Robolectric.buildActivity(HistoryFaceActivity.class, pick.intent).setup().get();
		GridView grid = h.findViewById(R.id.history_face_gridview);
		DEmojiActivityTest.await(() -> grid.getAdapter() != null);
		// Position 0 is the face copied in above.
		grid.performItemClick(null, 0, 0);
		shadowOf(a).receiveResult(pick.intent, shadowOf(h).getResultCode(), shadowOf(h).getResultIntent());
		// The success tip appears only after the upload has finished.
		DEmojiActivityTest.await(() -> a.getString(R.string.recommend_success).equals(ShareActivityTest.tip(a)));
		Map<String, String> share = PicShowServer.SHARES.get(shares);
		assertEquals("4", share.get("sharetype"));
		assertEquals("10001", share.get("uin"));
		// The picture the server serves at picurl must match the face file byte for byte.
		try (InputStream in = new URL(share.get("picurl")).openStream()) {
			assertArrayEquals(Files.readAllBytes(face.toPath()), in.readAllBytes());
		}
	}
}
