package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DressActivityTest {
	@BeforeClass
	public static void server() {
		PicShowServer.start();
	}

	@Before
	public void mounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** A 300x400 picture, blue above and orange below. */
	static File picture() throws Exception {
		Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 60));
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 300; x++)
				b.setPixel(x, y, Color.rgb(40, 160, 220));
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.jpg");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return f;
	}

	@Test
	public void filterAndFrameAreSavedAndShared() throws Exception {
		waitFor(() -> FrameManager.getInstance().getFrame(1) != null);
		new CameraPreference().setPictureLevel(CameraPreference.LOW);
		ActivityController<DressActivity> c = Robolectric.buildActivity(DressActivity.class,
				new Intent().putExtra(DressActivity.TEMP_FILE_NAME, picture().getPath())).setup().windowFocusChanged(true);
		DressActivity a = c.get();
		waitFor(() -> a.findViewById(R.id.save).isClickable());
		ViewGroup strip = (ViewGroup) a.findViewById(R.id.svContainer);
		((ViewGroup) strip.getChildAt(0)).getChildAt(2).performClick();
		waitFor(() -> a.findViewById(R.id.save).isClickable());
		((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
		ViewGroup frames = (ViewGroup) strip.getChildAt(0);
		frames.getChildAt(frames.getChildCount() - 1).performClick();
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).getNextStartedActivity();
		c.pause().stop();
		Activity f = Robolectric.buildActivity(ResCenterFrameActivity.class, request.intent).setup().get();
		GridView grid = (GridView) f.findViewById(R.id.id_grid_view);
		waitFor(() -> grid.getChildCount() > 0);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((Frame) grid.getAdapter().getItem(i)).id == 1)
				grid.getChildAt(i).performClick();
		shadowOf(a).receiveResult(request.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		c.restart().resume();
		waitFor(() -> a.findViewById(R.id.save).isClickable());
		a.findViewById(R.id.save).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareEntranceActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBooleanExtra("savepic_succ", false));
		String path = share.getStringExtra("selected_picfile");
		assertTrue(path.startsWith(Configuration.getInstance().getStorageHome().getPath()));
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(480, saved.getWidth());
		assertEquals(640, saved.getHeight());
		// the frame's pink border round the photo, whose blue the filter has lightened
		int border = saved.getPixel(2, 320), photo = saved.getPixel(240, 160);
		assertTrue(Color.red(border) > 200 && Color.green(border) < 100);
		assertTrue(Color.blue(photo) > 200 && Color.red(photo) > 70);
	}

	@Test
	public void inputItCannotEditIsRefused() throws Exception {
		Robolectric.buildActivity(DressActivity.class, new Intent(Intent.ACTION_EDIT)).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("抱歉,传入参数有误", shadowOf(dialog).getMessage().toString());

		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
		new FileOutputStream(text).close();
		DressActivity a = Robolectric.buildActivity(DressActivity.class,
				new Intent().putExtra(DressActivity.TEMP_FILE_NAME, text.getPath())).setup().get();
		assertTrue(a.isFinishing());
		assertEquals(101, shadowOf(a).getResultCode());
	}
}
