/*
 * Tests the animated emoji flow. A face photo goes into DEmojiActivity, which makes a GIF for each
 * theme item, saves and shares them, takes hot words, and unlocks locked items after a QZone
 * share. Before each test the EmojiLoader singleton is reset. Each test then waits for the app's
 * downloaded themes, opens the screen with head 1 and polls until the GIFs are written. frames()
 * and made() read the GIF files directly. The last test goes through PhotoAdjustActivity, where
 * the photo's detected eyes are moved onto head 1's eyes before the cut is made into emojis.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.tencent.qqface.QQFace;
import com.tencent.qqface.QQFaceNode;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.emoji.EmojiConfig;
import com.tencent.qqpicshow.emoji.EmojiLoader;
import com.tencent.qqpicshow.mgr.DEmojiManager;
import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.DEmotionArgs;
import com.tencent.qqpicshow.ui.dialog.ShareEmotionDialog;
import com.tencent.qqpicshow.ui.view.FaceSelectView;
import com.tencent.qqpicshow.ui.view.PhotoAdjustView;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.Configuration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class DEmojiActivityTest {
	@BeforeClass
	public static void server() {
		PicShowServer.start();
	}

	/** As in a new process: an earlier test's app stopped the emoji engine of this singleton. */
	@Before
	public void freshEmojiEngine() throws Exception {
		// Clears the private static instance by reflection so getInstance() builds a new loader,
		// which is then initialised with a default config.
		Field f = EmojiLoader.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		EmojiLoader.getInstance().init(new EmojiConfig());
	}

	/**
	 * Runs up to 200 rounds of a 50 ms sleep and a main-looper idle, then asserts the condition,
	 * so a timeout fails the test here.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** A photo with a skin-coloured face on a blue ground, of the size the face cut takes as it is. */
	static File face(String name) throws Exception {
		int[] px = new int[600 * 800];
		for (int i = 0; i < px.length; i++) {
			// Here x runs -300..299 and y -380..419 around the centre (300, 380). Dividing by 676
			// gives x^2 + y^2 * (16/26)^2 < 160^2, an ellipse with semi-axes of 160 across and 260
			// down. For example, (300, 100) has y -280, and 20070400 is not below 17305600, so it
			// is blue ground.
			int x = i % 600 - 300;
			int y = i / 600 - 380;
			px[i] = x * x * 676 + y * y * 256 < 160 * 160 * 676 ? Color.rgb(220, 160, 130) : Color.rgb(40, 60, 120);
		}
		Bitmap b = Bitmap.createBitmap(px, 600, 800, Bitmap.Config.ARGB_8888);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, o);
		}
		return f;
	}

	/** A GIF's width, height and number of frames. */
	static int[] frames(File gif) throws Exception {
		byte[] b = Files.readAllBytes(gif.toPath());
		assertEquals("GIF89a", new String(b, 0, 6, "ISO-8859-1"));
		int n = 0;
		// The logical screen descriptor ends at byte 13. When bit 0x80 of its packed byte is set,
		// a global colour table of 3 << (n + 1) bytes follows, where n is the packed byte's low 3
		// bits; for n 7 that is 768 bytes.
		int p = 13 + ((b[10] & 0x80) != 0 ? 3 << ((b[10] & 7) + 1) : 0);
		// Walks the blocks until the 0x3b trailer.
		while (b[p] != 0x3b) {
			// An image descriptor, one for each frame: 10 bytes with its separator, plus a local
			// colour table when its packed byte sets 0x80. After that, p sits on the LZW code-size
			// byte.
			if (b[p] == 0x2c) {
				n++;
				p += 10 + ((b[p + 9] & 0x80) != 0 ? 3 << ((b[p + 9] & 7) + 1) : 0);
			} else {
				// An extension: steps past the 0x21 introducer onto its label byte.
				p += 1;
			}
			// Skips the code-size or label byte, then each data sub-block by its length byte plus
			// one, until the 0 terminator; the following p++ passes that terminator.
			for (p++; b[p] != 0; p += (b[p] & 0xff) + 1);
			p++;
		}
		// Width and height are little-endian 16-bit values at bytes 6-7 and 8-9; for example, 200
		// is stored as c8 00.
		return new int[] { (b[6] & 0xff) | (b[7] & 0xff) << 8, (b[8] & 0xff) | (b[9] & 0xff) << 8, n };
	}

	/** Written to its end. */
	static boolean made(File gif) {
		try {
			byte[] b = Files.readAllBytes(gif.toPath());
			// A finished GIF ends with the 0x3b trailer, so an empty or half-written file counts
			// as not made, and so does a missing one through the IOException.
			return b.length > 0 && b[b.length - 1] == 0x3b;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	static File gif(int theme, int item) {
		return new File(DEmotionArgs.getFileName(theme, item, DEmotionArgs.NORMAL_FLAG, 1));
	}

	/** The camera's shot with head 1, once the app has loaded its themes; waits for theme 1's GIFs. */
	static ActivityController<DEmojiActivity> shot() throws Exception {
		// Themes load in the background, and the screen needs at least one of them.
		await(() -> DEmojiManager.getInstance().getAllDownloadedThemes() != null
				&& !DEmojiManager.getInstance().getAllDownloadedThemes().isEmpty());
		Intent i = new Intent().putExtra("tempfilename", face("shot.jpg").getPath())
				.putExtra("dynamic_select_facefeature_index", 1);
		ActivityController<DEmojiActivity> c = Robolectric.buildActivity(DEmojiActivity.class, i).setup();
		DEmojiActivity a = c.get();
		// Waits until items 1 and 4 of theme 1 have been written out.
		await(() -> made(gif(1, 1)) && made(gif(1, 4)));
		// the waiting animation shows for 3 s, then fades out to the theme pages
		for (int k = 0; k < 10 && a.findViewById(R.id.gridview1) == null; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		return c;
	}

	/** On screen with a size: shown, and not cut away by a parent of no size. */
	static boolean onScreen(View v) {
		// getGlobalVisibleRect returns false when a parent clips the view to nothing.
		return v.isShown() && v.getGlobalVisibleRect(new Rect());
	}

	static void tap(DEmojiActivity a, int position) {
		GridView grid = a.findViewById(R.id.gridview1);
		// The item view is built from the adapter and passed to performItemClick, with the
		// position also used as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void faceMakesThemeGifsSavesOneAndTakesAHotWord() throws Exception {
		DEmojiActivity a = shot().get();
		// the theme page's grid, under the theme tabs, shows the GIF of the face
		GridView grid = a.findViewById(R.id.gridview1);
		assertTrue(onScreen(grid) && onScreen(grid.getChildAt(1).findViewById(R.id.icon_img)));
		// 200x200 with 2 frames.
		assertArrayEquals(new int[] { 200, 200, 2 }, frames(gif(1, 1)));
		// the face, cut under head 1, is in the middle of the first frame
		int skin = BitmapFactory.decodeFile(gif(1, 1).getPath()).getPixel(100, 100);
		assertTrue(Color.red(skin) > Color.blue(skin) + 30);
		// items by index, highest first: the locked "Wink" (4), then "Wave" (1)
		tap(a, 1);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareEmotionDialog);
		share.findViewById(R.id.dialog_share_emotion_save).performClick();
		// The saved copy's name ends with its theme and item numbers.
		File[] saved = Configuration.getInstance().getStorageHome().listFiles((d, n) -> n.endsWith("_1_1.gif"));
		assertEquals(1, saved.length);
		assertArrayEquals(Files.readAllBytes(gif(1, 1).toPath()), Files.readAllBytes(saved[0].toPath()));
		share.dismiss();

		grid.getChildAt(1).findViewById(R.id.interactive_switch_img).performClick();
		Intent words = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(EmojiHotWordActivity.class.getName(), words.getComponent().getClassName());
		// The item's current words, Hi, are handed to the hot-word screen.
		assertEquals("Hi", words.getStringExtra("content"));
		EmojiHotWordActivity h = Robolectric.buildActivity(EmojiHotWordActivity.class, words).setup().get();
		ListView list = h.findViewById(R.id.commend_textlist);
		// The suggestions load asynchronously, and three are expected.
		await(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("加油", ((EditText) h.findViewById(R.id.text_input)).getText().toString());
		h.findViewById(R.id.complete_btn).performClick();
		// 4386 is the result code the screen finishes with; it is passed back to the emoji screen
		// below.
		assertEquals(4386, shadowOf(h).getResultCode());
		Intent result = shadowOf(h).getResultIntent();
		assertEquals("加油", result.getStringExtra("content"));
		assertTrue(result.getBooleanExtra("is_word_change", false));

		// the item is made anew with its new words (drawn text legacy graphics cannot show), which it keeps
		gif(1, 1).setLastModified(1000);
		shadowOf(a).receiveResult(words, 4386, result);
		await(() -> gif(1, 1).lastModified() > 1000 && made(gif(1, 1)));
		// The new words are stored on the item with sid 1 and type 1.
		assertEquals("加油", new Select().from(DEmojiItem.class).where("sid = ? AND type = ?", 1, 1).<DEmojiItem>executeSingle().words);
	}

	@Test
	public void lockedItemOpensOnlyAfterTheQZoneShare() throws Exception {
		DEmojiActivity a = shot().get();
		// Position 0 is the locked item.
		tap(a, 0);
		Dialog unlock = ShadowDialog.getLatestDialog();
		// A locked item shows an unlock prompt, not the share dialog.
		assertFalse(unlock instanceof ShareEmotionDialog);
		unlock.findViewById(R.id.btnPositiveButton).performClick();
		Intent toLogin = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) l.findViewById(R.id.loginUinEditText)).setText("10001");
		((EditText) l.findViewById(R.id.loginPwdEditText)).setText("secret");
		l.findViewById(R.id.loginButton).performClick();
		await(() -> shadowOf(l).peekNextStartedActivity() != null);
		// still locked while the share is only being written
		tap(a, 0);
		assertFalse(ShadowDialog.getLatestDialog() instanceof ShareEmotionDialog);
		// Storage is mounted before ShareActivity opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		s.findViewById(R.id.id_action_container).performClick();
		// The first-share flag turning false in that preference store marks the QZone share as
		// done.
		await(() -> !PreferenceManager.getPreferenceStoreByName("qq_xiangji_inter_demotion").getBoolean("is_first_share_qzone", true));
		// The last share that PicShowServer recorded must have sharetype 0.
		assertEquals("0", PicShowServer.SHARES.get(PicShowServer.SHARES.size() - 1).get("sharetype"));
		tap(a, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareEmotionDialog);
	}

	@Test
	public void opensUnderALocaleWritingADecimalComma() throws Exception {
		Locale before = Locale.getDefault();
		// A locale that writes 0,5 for 0.5; it is restored in finally so later tests keep the
		// default.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertFalse(shot().get().isFinishing());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void historyFaceMakesEmojisAgain() throws Exception {
		// Makes the GIFs once and then tears the screen down.
		shot().pause().stop().destroy();
		// An old timestamp, so a remake of the item shows as a later lastModified.
		gif(1, 1).setLastModified(1000);
		HistoryFaceActivity h = Robolectric.buildActivity(HistoryFaceActivity.class).setup().get();
		GridView grid = h.findViewById(R.id.history_face_gridview);
		await(() -> grid.getAdapter() != null);
		// Picks the first history face; no item view is needed for that.
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(h).getNextStartedActivity();
		// picdatatype must be 0 against a default of 1, so the extra must actually be set.
		assertEquals(0, next.getIntExtra("picdatatype", 1));
		Robolectric.buildActivity(DEmojiActivity.class, next).setup();
		await(() -> gif(1, 1).lastModified() > 1000 && made(gif(1, 1)));
		int skin = BitmapFactory.decodeFile(gif(1, 1).getPath()).getPixel(100, 100);
		assertTrue(Color.red(skin) > Color.blue(skin) + 30);
	}

	/** Legacy graphics' Matrix, but set() of itself keeps it, as on a device (the legacy one empties it first). */
	@Implements(Matrix.class)
	public static class SelfSetMatrix extends ShadowLegacyMatrix {
		@RealObject
		Matrix real;

		@Implementation
		protected void set(Matrix src) {
			if (src != real)
				super.set(src);
		}
	}

	@Test
	@Config(shadows = SelfSetMatrix.class)
	public void galleryPhotoIsAlignedUnderTheHeadThenMadeIntoEmojis() throws Exception {
		await(() -> DEmojiManager.getInstance().getAllDownloadedThemes() != null
				&& !DEmojiManager.getInstance().getAllDownloadedThemes().isEmpty());
		File photo = face("gallery.jpg");
		Intent i = new Intent().putExtra("tempfilename", photo.getPath()).putExtra("dynamic_select_facefeature_index", 1);
		PhotoAdjustActivity p = Robolectric.buildActivity(PhotoAdjustActivity.class, i).setup().windowFocusChanged(true).get();
		PhotoAdjustView v = p.findViewById(R.id.photo_adjust_view);
		// The eyes detected in the photo itself are the points later mapped through the view's
		// matrix.
		QQFaceNode f = QQFace.DetectFaceWithEyes(BitmapUtil.getBitmapFromFileForDisplay(photo.getPath()))[0];
		float[] eyes = { f.leftEye.x, f.leftEye.y, f.rightEye.x, f.rightEye.y };
		// the eyes found in the photo move onto head 1's eyes (rsc/head.js, in 600 x 800)
		float w = p.getWindow().getDecorView().getWidth();
		float h = ((FaceSelectView) p.findViewById(R.id.facefeature_selector_view)).getMaskRectFHeight();
		await(() -> {
			float[] e = eyes.clone();
			v.mMatrix.mapPoints(e);
			// Head 1's eyes sit at x 220 and 380 and y 330 of 600x800, scaled to the window width
			// and the mask height, within 6 px. For a width of 480 the x targets are 176 and 304.
			return Math.abs(e[0] - w * 220 / 600) < 6 && Math.abs(e[2] - w * 380 / 600) < 6 && Math.abs(e[1] - h * 330 / 800) < 6;
		});
		p.findViewById(R.id.centerbtn).performClick();
		await(() -> shadowOf(p).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(DEmojiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("dynamic_select_facefeature_index", 0));
		Bitmap cut = BitmapFactory.decodeFile(next.getStringExtra("tempfilename"));
		// The cut must hold 600x800 pixels, in either orientation.
		assertEquals(600 * 800, cut.getWidth() * cut.getHeight());
		Robolectric.buildActivity(DEmojiActivity.class, next).setup();
		await(() -> made(gif(1, 1)));
		// The cut is made into a 200x200 GIF of 2 frames, as with a camera shot.
		assertArrayEquals(new int[] { 200, 200, 2 }, frames(gif(1, 1)));
	}
}
