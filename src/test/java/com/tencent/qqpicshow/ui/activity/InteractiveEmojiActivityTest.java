/*
 * Drives the two-person animated emoji flow end to end under Robolectric. It waits for downloaded
 * themes, fills both heads of the start screen through simulated camera results, and opens the
 * interactive screen from the intent that the OK button starts. The generated GIF is checked for
 * its size, its frame count and the colour where each face sits. The theme grid's share dialog
 * then saves that GIF and sends it through the WeChat API. The main looper is idled by hand, so
 * delayed UI work runs, and each wait goes through DEmojiActivityTest.await.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.tencent.qqpicshow.R;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.qqpicshow.mgr.InterDEmojiManager;
import com.tencent.qqpicshow.model.DEmotionArgs;
import com.tencent.qqpicshow.ui.dialog.ShareEmotionDialog;
import com.tencent.qqpicshow.ui.view.SingleModelView;
import com.tencent.snslib.Configuration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class InteractiveEmojiActivityTest {
	/**
	 * Runs once for the class, so the PicShowServer is up before the emoji engine asks for themes.
	 */
	@BeforeClass
	public static void server() {
		PicShowServer.start();
	}

	@Test
	public void twoHeadsMakeTheAnimation() throws Exception {
		new DEmojiActivityTest().freshEmojiEngine();
		// The start screen is only built after the downloaded-theme list is non-null and
		// non-empty.
		DEmojiActivityTest.await(() -> InterDEmojiManager.getInstance().getAllDownloadedThemes() != null
				&& !InterDEmojiManager.getInstance().getAllDownloadedThemes().isEmpty());
		ActivityController<InterDEmotionStartActivity> c = Robolectric.buildActivity(InterDEmotionStartActivity.class).setup();
		InterDEmotionStartActivity s = c.get();
		// Each pass fills one side, left then right, and ends only when that side reports
		// isDataReady, so the second head is tapped after the first is made.
		for (int side : new int[] { R.id.idemotion_left_model, R.id.idemotion_right_model }) {
			// head taps open 500 ms after the screen resumes, once the other head is made
			DEmojiActivityTest.await(() -> {
				// Each attempt advances one second of looper time, which lets the 500 ms delay
				// pass before the tap is retried.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				s.findViewById(side).findViewById(R.id.single_model_head_iv).performClick();
				// Peeking leaves the started intent in place, so getNextStartedActivityForResult
				// below can take it.
				return shadowOf(s).peekNextStartedActivityForResult() != null;
			});
			ShadowActivity.IntentForResult camera = shadowOf(s).getNextStartedActivityForResult();
			assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
			assertEquals(1, camera.intent.getIntExtra("dynamic_face_type", 0));
			// Pausing and stopping before receiveResult, then restarting and resuming, replays the
			// lifecycle the screen goes through when it comes back from the camera.
			c.pause().stop();
			// the camera's shot with head 1
			shadowOf(s).receiveResult(camera.intent, 65485, new Intent()
					.putExtra("intent_key_face_path", DEmojiActivityTest.face("shot" + side + ".jpg").getPath())
					.putExtra("dynamic_select_facefeature_index", 1).putExtra("picdatatype", 1));
			c.restart().resume();
			DEmojiActivityTest.await(() -> ((SingleModelView) s.findViewById(side)).isDataReady());
		}
		DEmojiActivityTest.await(() -> s.findViewById(R.id.ok_bkg).isEnabled());
		// both faces stand above their bodies, the chin under the collar
		for (int side : new int[] { R.id.idemotion_left_model, R.id.idemotion_right_model }) {
			View head = s.findViewById(side).findViewById(R.id.single_model_head_iv);
			// shown is the distance from the head's top to the body's top; for a 100 px head it
			// must exceed 75, so at least three quarters of the head sits above the body.
			int shown = s.findViewById(side).findViewById(R.id.single_model_body_iv).getTop() - head.getTop();
			assertTrue(DEmojiActivityTest.onScreen(head) && shown > head.getHeight() * 3 / 4);
		}
		s.findViewById(R.id.ok_bkg).performClick();
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(InteractiveEmojiActivity.class.getName(), next.getComponent().getClassName());
		InteractiveEmojiActivity a = Robolectric.buildActivity(InteractiveEmojiActivity.class, next).setup().get();
		// The path DEmotionArgs builds for arguments 1, 2, NORMAL_FLAG and 2 is where the
		// generated GIF is expected.
		File gif = new File(DEmotionArgs.getFileName(1, 2, DEmotionArgs.NORMAL_FLAG, 2));
		DEmojiActivityTest.await(() -> DEmojiActivityTest.made(gif));
		// The helper's report for the finished GIF must be exactly 200, 200 and 2.
		assertArrayEquals(new int[] { 200, 200, 2 }, DEmojiActivityTest.frames(gif));
		// both faces, side by side
		Bitmap first = BitmapFactory.decodeFile(gif.getPath());
		// x = 52 and x = 152 lie in the left and right halves of the 200 px wide first frame, at
		// mid-height 100; at each point red must beat blue by more than 30.
		for (int x : new int[] { 52, 152 })
			assertTrue(Color.red(first.getPixel(x, 100)) > Color.blue(first.getPixel(x, 100)) + 30);

		// after the waiting animation, the theme page: the user saves it, then sends it to a WeChat friend
		for (int k = 0; k < 10 && a.findViewById(R.id.gridview1) == null; k++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GridView grid = a.findViewById(R.id.gridview1);
		assertTrue(DEmojiActivityTest.onScreen(grid.getChildAt(0).findViewById(R.id.icon_img)));
		// The clicked view is a fresh one from the adapter for position 0, which is the cell the
		// previous line checked is on screen.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareEmotionDialog);
		share.findViewById(R.id.dialog_share_emotion_save).performClick();
		// The saved copy is found by a name ending in _1_2.gif; exactly one must exist, and it
		// must be byte-for-byte the generated GIF.
		File[] saved = Configuration.getInstance().getStorageHome().listFiles((d, n) -> n.endsWith("_1_2.gif"));
		assertEquals(1, saved.length);
		assertArrayEquals(Files.readAllBytes(gif.toPath()), Files.readAllBytes(saved[0].toPath()));
		// once the save's tip is gone
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		share.findViewById(R.id.dialog_share_emotion_wx_friend).performClick();
		// The newest entry in WXAPIFactory.SENT is the request made by the WeChat-friend button,
		// and it must point at the generated GIF's path.
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		assertEquals(gif.getPath(), ((WXEmojiObject) sent.message.mediaObject).emojiPath);
	}
}
