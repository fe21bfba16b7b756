/*
 * Drives the photo-dressing screen under Robolectric against the stub server. One test applies a
 * filter, swaps in frame 1 through the frame chooser, saves, and checks the share intent and the
 * saved picture's size. The other checks that an edit intent with no picture, or a file that is
 * not an image, is refused. Every test relies on the server started once for the class, on
 * external storage reading as mounted, and on waitFor to run the main looper while background work
 * finishes.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabWidget;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.camera.CameraPreference;
import com.tencent.qqpicshow.model.Frame;
import com.tencent.qqpicshow.model.FrameManager;
import com.tencent.qqpicshow.ui.view.PhotoEditView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class DressActivityTest {
	@BeforeClass
	public static void server() {
		PicShowServer.start();
	}

	@Before
	public void mounted() {
		// Set before each test so the editor can save; the first test asserts that the saved path
		// lies under the storage home.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Polls at most 100 times, each round advancing the main looper 100 ms and sleeping 20 ms of
	 * real time for worker threads. It returns quietly if the condition never holds, so callers
	 * assert afterwards.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** A 300x400 orange picture. */
	static File picture() throws Exception {
		Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 60));
		// The file name is fixed, so each call overwrites the previous picture in the cache dir.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.jpg");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return f;
	}

	@Test
	public void filterAndFrameAreSavedAndShared() throws Exception {
		// Frame 1 must be known before the editor opens, since the chooser step later looks for
		// the item with id 1.
		waitFor(() -> FrameManager.getInstance().getFrame(1) != null);
		// The LOW level fixes the 480x640 output checked at the end, even though the input is
		// 300x400.
		new CameraPreference().setPictureLevel(CameraPreference.LOW);
		ActivityController<DressActivity> c = Robolectric.buildActivity(DressActivity.class,
				new Intent().putExtra(DressActivity.TEMP_FILE_NAME, picture().getPath())).setup().windowFocusChanged(true);
		DressActivity a = c.get();
		// Save is clickable only once the photo is ready. The filter click below locks it again
		// until the filtered result arrives.
		waitFor(() -> a.findViewById(R.id.save).isClickable());
		ViewGroup strip = (ViewGroup) a.findViewById(R.id.svContainer);
		((ViewGroup) strip.getChildAt(0)).getChildAt(2).performClick();
		assertFalse(a.findViewById(R.id.save).isClickable());
		// the filtered photo comes back from the renderer and unlocks the save
		waitFor(() -> a.findViewById(R.id.save).isClickable());
		assertTrue(a.findViewById(R.id.save).isClickable());
		((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
		ViewGroup frames = (ViewGroup) strip.getChildAt(0);
		frames.getChildAt(frames.getChildCount() - 1).performClick();
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		// The same start also sits in the plain started-activity queue. Draining it here lets the
		// peek after save see only the share intent.
		shadowOf(a).getNextStartedActivity();
		// The editor is stopped while the chooser runs, then restarted and resumed once it has the
		// result.
		c.pause().stop();
		Activity f = Robolectric.buildActivity(ResCenterFrameActivity.class, request.intent).setup().get();
		GridView grid = (GridView) f.findViewById(R.id.id_grid_view);
		waitFor(() -> grid.getChildCount() > 0);
		// Only the laid-out children are scanned; the click goes to the cell whose adapter item
		// has id 1.
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((Frame) grid.getAdapter().getItem(i)).id == 1)
				grid.getChildAt(i).performClick();
		// Hands the chooser's result code and intent back to the editor as its activity result.
		shadowOf(a).receiveResult(request.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		c.restart().resume();
		waitFor(() -> a.findViewById(R.id.save).isClickable());
		assertEquals(1, ((PhotoEditView) a.findViewById(R.id.photoeditview)).getFrame().id);
		a.findViewById(R.id.save).performClick();
		// Saving runs in the background and then starts the share screen, so wait for that start.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareEntranceActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBooleanExtra("savepic_succ", false));
		String path = share.getStringExtra("selected_picfile");
		assertTrue(path.startsWith(Configuration.getInstance().getStorageHome().getPath()));
		// the picture level's size (legacy graphics draws no canvas pixels to compare)
		Bitmap saved = BitmapFactory.decodeFile(path);
		// The output size follows the picture level, not the 300x400 input.
		assertEquals(480, saved.getWidth());
		assertEquals(640, saved.getHeight());
	}

	@Test
	public void inputItCannotEditIsRefused() throws Exception {
		// An edit action without the temp-file extra gets an alert carrying the refusal message.
		Robolectric.buildActivity(DressActivity.class, new Intent(Intent.ACTION_EDIT)).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("抱歉,传入参数有误", shadowOf(dialog).getMessage().toString());

		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
		// An empty file cannot be decoded as a picture.
		new FileOutputStream(text).close();
		DressActivity a = Robolectric.buildActivity(DressActivity.class,
				new Intent().putExtra(DressActivity.TEMP_FILE_NAME, text.getPath())).setup().get();
		assertTrue(a.isFinishing());
		// A file it cannot read closes the editor at once with result code 101.
		assertEquals(101, shadowOf(a).getResultCode());
	}
}
