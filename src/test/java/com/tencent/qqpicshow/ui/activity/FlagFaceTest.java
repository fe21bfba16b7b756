package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.GridView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.camera.CameraManager;
import com.tencent.qqpicshow.mgr.ResourceDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.JpegCamera.class)
public class FlagFaceTest {
	/** Waits, with the app's clock running, until ok holds. */
	static void await(BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; !ok.getAsBoolean(); i++) {
			assertTrue(i < 100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(50);
		}
	}

	static Intent next(Activity a) throws InterruptedException {
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void serverTemplateDownloadedAndBlendedIntoShotFaceThenShared() throws Exception {
		PicShowServer.start();
		FlagChooseActivity a = Robolectric.buildActivity(FlagChooseActivity.class, new Intent()).setup().get();
		GridView[] g = new GridView[1];
		// The asset template and, newest first, the red one picshow.getface adds.
		await(() -> (g[0] = a.findViewById(R.id.id_grid_view)) != null && g[0].getChildCount() == 2
				&& g[0].getChildAt(0).hasOnClickListeners());
		g[0].getChildAt(0).performClick();
		await(() -> ResourceDownloader.getInstance().getOrCreateFlagFaceItemDownloadable(2).getDownloadState() == 100);
		g[0].getChildAt(0).performClick();
		Intent cam = next(a);
		assertTrue(cam.getBooleanExtra(CameraActivity.FLAGFACE_CAPTURE, false));

		// A flag-mode shot on the back camera (legacy graphics draws no pixels through the crop's matrix).
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		CameraManager.get().getCameraPreference().setCameraId(0);
		CameraActivityTest.JpegCamera.jpeg = Files.readAllBytes(CharmValueTest.photo(true).toPath());
		Intent mix = CameraActivityTest.shoot(CameraActivityTest.open(cam));
		FlagFaceActivity f = Robolectric.buildActivity(FlagFaceActivity.class, mix).setup().get();
		await(() -> f.findViewById(R.id.flag_btn_finish).isEnabled());
		f.findViewById(R.id.flag_btn_finish).performClick();
		Intent share = next(f);
		assertEquals(ShareEntranceActivity.class.getName(), share.getComponent().getClassName());
		Bitmap face = BitmapFactory.decodeFile(mix.getStringExtra("tempfilename"));
		Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("selected_picfile"));
		int x = mix.getIntExtra(FlagFaceActivity.EXTRA_KEY_FACE_RECT_X, 0) + mix.getIntExtra(FlagFaceActivity.EXTRA_KEY_FACE_RECT_W, 0) / 2;
		int y = mix.getIntExtra(FlagFaceActivity.EXTRA_KEY_FACE_RECT_Y, 0) + mix.getIntExtra(FlagFaceActivity.EXTRA_KEY_FACE_RECT_H, 0) / 2;
		// Saved at the photo's size; the face box holds the blend's output (dark: legacy graphics crops
		// its inputs blank), the ground stays the photo's, not the red template's.
		assertEquals(face.getWidth(), saved.getWidth());
		assertEquals(face.getHeight(), saved.getHeight());
		assertTrue(Color.green(saved.getPixel(x, y)) < Color.green(face.getPixel(x, y)) - 30);
		assertTrue(Color.red(saved.getPixel(2, 2)) < 60);
	}
}
