/*
 * Tests the cloud caption screen and the screens around it. A typed caption comes back as a
 * rendered image under the storage home's .cloud folder, and the older add-text chain keeps its
 * rendered caption in the cloud history. Stored styles are listed before any server reply, and a
 * blank caption is refused with a toast. Each test starts once frames have loaded from the stub
 * server, which the class starts once, and waitFor drives the main looper between steps.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.CloudHistoryManager;
import com.tencent.qqpicshow.model.CloudPatten;
import com.tencent.qqpicshow.model.FrameManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class DressCloudTextActivityTest {
	@BeforeClass
	public static void server() {
		PicShowServer.start();
	}

	@Before
	public void started() throws InterruptedException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Frames come from the server, so each test waits until at least one has loaded.
		waitFor(() -> FrameManager.getInstance().size() > 0);
	}

	/**
	 * At most 100 rounds of 100 ms looper time plus a 20 ms sleep. It gives up without failing, so
	 * callers assert afterwards.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** The caption screen as the editor opens it for a new text, with the caption typed in its text tab. */
	static DressCloudTextActivity typed(String caption) {
		// Extras as for a new text: empty content, a 20-character limit, uuid t1 (echoed back in
		// the result) and a style pattern.
		Intent i = new Intent().putExtra("content", "").putExtra("max_text_count", 20).putExtra("uuid", "t1")
				.putExtra("pattern", "7_28_45_60_45_1_2_1_0_#ffffff_1_0__1_0_1__1_0_2_#000000_30_120_0");
		// The text input lives in the tab1 child activity of the local activity manager, not in
		// this activity's own views.
		DressCloudTextActivity a = Robolectric.buildActivity(DressCloudTextActivity.class, i).setup().get();
		((EditText) a.getLocalActivityManager().getActivity("tab1").findViewById(R.id.text_input)).setText(caption);
		// Completing starts the rendering; the screen finishes only after the rendered caption is
		// stored.
		a.findViewById(R.id.complete_btn).performClick();
		return a;
	}

	@Test
	public void typedCaptionComesBackRendered() throws Exception {
		Activity a = typed("Hello world");
		// Finishing is the sign that the result intent is set.
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("Hello world", result.getStringExtra("content"));
		assertEquals("t1", result.getStringExtra("uuid"));
		String path = result.getStringExtra("filepath");
		assertTrue(path.startsWith(Configuration.getInstance().getStorageHome().getPath() + "/.cloud/"));
		Bitmap caption = BitmapFactory.decodeFile(path);
		// A short single-line caption renders wider than it is tall.
		assertTrue(caption.getWidth() > caption.getHeight());
	}

	@Test
	public void olderChainKeepsTheRenderedCaptionInTheHistory() throws Exception {
		Bundle extras = new Bundle();
		// add_type 1 is the older add-text chain, whose style screen is opened next.
		extras.putInt("add_type", 1);
		Activity add = Robolectric.buildActivity(AddTextActivity.class, new Intent().putExtras(extras)).setup().get();
		((EditText) add.findViewById(R.id.text_input)).setText("Hi there");
		add.findViewById(R.id.complete_btn).performClick();
		// its style screen opens on the tab that shakes the caption from the server
		Robolectric.buildActivity(TextFontColorActivity.class, shadowOf(add).getNextStartedActivity()).setup();
		// A fresh manager reads the stored history; it stays null until the style screen has saved
		// an entry.
		CloudHistoryManager history = new CloudHistoryManager(add);
		waitFor(() -> history.getCloudHistory() != null);
		CloudHistoryManager.CloudHistoryData kept = history.getCloudHistory().get(0);
		assertEquals("Hi there", kept.text);
		assertTrue(BitmapFactory.decodeFile(kept.filename).getWidth() > 0);
	}

	@Test
	public void storedStylesShowBeforeTheServerAnswers() {
		CloudPatten kept = new CloudPatten();
		kept.setPatten("7_28_45_60_45_1_2_1_0_#ffffff_1_0__1_0_1__1_0_2_#000000_30_120_0");
		kept.setUrl("http://appimg.example/cloud/7.png");
		// Saving stores the style locally, so the list can show it without a server answer.
		kept.save();
		// the style tab as the caption screen opens it
		Intent i = new Intent().putExtra(DressCloudTextActivity.PATTERN, kept.getPatten());
		// Only create() is run and no looper time passes, so the single row must come from the
		// stored style.
		Activity styles = Robolectric.buildActivity(CloudtextHistoryActivity.class, i).create().get();
		assertEquals(1, ((ListView) styles.findViewById(R.id.cloud_history_listview)).getAdapter().getCount());
	}

	@Test
	public void emptyCaptionIsRefused() throws Exception {
		Activity a = typed("  ");
		// Runs all 100 rounds so that any late finish or result would already have happened.
		waitFor(() -> false);
		// A caption of only spaces counts as empty.
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getResultIntent());
	}
}
