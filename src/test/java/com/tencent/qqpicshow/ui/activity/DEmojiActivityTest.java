package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.emoji.EmojiConfig;
import com.tencent.qqpicshow.emoji.EmojiLoader;
import com.tencent.qqpicshow.mgr.DEmojiManager;
import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.model.DEmotionArgs;
import com.tencent.qqpicshow.ui.dialog.ShareEmotionDialog;
import com.tencent.snslib.Configuration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DEmojiActivityTest {
	@BeforeClass
	public static void server() {
		PicShowServer.start();
	}

	/** As in a new process: an earlier test's app stopped the emoji engine of this singleton. */
	@Before
	public void freshEmojiEngine() throws Exception {
		Field f = EmojiLoader.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		EmojiLoader.getInstance().init(new EmojiConfig());
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** A photo with a skin-coloured face on a blue ground. */
	static File face(String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.rgb(40, 60, 120));
		Paint p = new Paint();
		p.setColor(Color.rgb(220, 160, 130));
		c.drawOval(70, 60, 230, 320, p);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, o);
		}
		return f;
	}

	static File gif(int theme, int item) {
		return new File(DEmotionArgs.getFileName(theme, item, DEmotionArgs.NORMAL_FLAG, 1));
	}

	/** The camera's shot with head 1, once the app has loaded its themes; waits for theme 1's GIFs. */
	static DEmojiActivity shot() throws Exception {
		await(() -> DEmojiManager.getInstance().getAllDownloadedThemes() != null
				&& !DEmojiManager.getInstance().getAllDownloadedThemes().isEmpty());
		Intent i = new Intent().putExtra("tempfilename", face("shot.jpg").getPath())
				.putExtra("dynamic_select_facefeature_index", 1);
		DEmojiActivity a = Robolectric.buildActivity(DEmojiActivity.class, i).setup().get();
		await(() -> gif(1, 1).length() > 0 && gif(1, 4).length() > 0);
		// the waiting animation shows for 3 s, then fades out to the theme pages
		for (int k = 0; k < 10 && a.findViewById(R.id.gridview1) == null; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		return a;
	}

	static void tap(DEmojiActivity a, int position) {
		GridView grid = a.findViewById(R.id.gridview1);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void faceMakesThemeGifsSavesOneAndTakesAHotWord() throws Exception {
		DEmojiActivity a = shot();
		assertTrue(new String(Files.readAllBytes(gif(1, 1).toPath()), "ISO-8859-1").startsWith("GIF89a"));
		// items by index, highest first: the locked "Wink" (4), then "Wave" (1)
		tap(a, 1);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareEmotionDialog);
		share.findViewById(R.id.dialog_share_emotion_save).performClick();
		File[] saved = Configuration.getInstance().getStorageHome().listFiles((d, n) -> n.endsWith("_1_1.gif"));
		assertEquals(1, saved.length);
		assertArrayEquals(Files.readAllBytes(gif(1, 1).toPath()), Files.readAllBytes(saved[0].toPath()));
		share.dismiss();

		GridView grid = a.findViewById(R.id.gridview1);
		grid.getChildAt(1).findViewById(R.id.interactive_switch_img).performClick();
		Intent words = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(EmojiHotWordActivity.class.getName(), words.getComponent().getClassName());
		assertEquals("Hi", words.getStringExtra("content"));
		EmojiHotWordActivity h = Robolectric.buildActivity(EmojiHotWordActivity.class, words).setup().get();
		ListView list = h.findViewById(R.id.commend_textlist);
		await(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("加油", ((EditText) h.findViewById(R.id.text_input)).getText().toString());
		h.findViewById(R.id.complete_btn).performClick();
		assertEquals(4386, shadowOf(h).getResultCode());
		Intent result = shadowOf(h).getResultIntent();
		assertEquals("加油", result.getStringExtra("content"));
		assertTrue(result.getBooleanExtra("is_word_change", false));

		byte[] before = Files.readAllBytes(gif(1, 1).toPath());
		shadowOf(a).receiveResult(words, 4386, result);
		await(() -> gif(1, 1).length() > 0 && !java.util.Arrays.equals(before, read(gif(1, 1))));
	}

	static byte[] read(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (Exception e) {
			return new byte[0];
		}
	}

	@Test
	public void lockedItemOpensOnlyAfterTheQZoneShare() throws Exception {
		DEmojiActivity a = shot();
		tap(a, 0);
		Dialog unlock = ShadowDialog.getLatestDialog();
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
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		s.findViewById(R.id.id_action_container).performClick();
		await(() -> !PreferenceManager.getPreferenceStoreByName("qq_xiangji_inter_demotion").getBoolean("is_first_share_qzone", true));
		assertEquals("0", PicShowServer.SHARES.get(PicShowServer.SHARES.size() - 1).get("sharetype"));
		tap(a, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareEmotionDialog);
	}
}
