package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.camera.CameraManager;
import com.tencent.qqpicshow.model.FlagFaceItem;
import com.tencent.qqpicshow.ui.view.FlagFaceAdjustView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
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

	/** Taps the chooser's template of this id until it is picked: the asset one (1) or the red one picshow.getface adds (2), which the first tap downloads. */
	static void pick(FlagChooseActivity a, int id) throws InterruptedException {
		View[] cell = new View[1];
		await(() -> {
			GridView g = a.findViewById(R.id.id_grid_view);
			for (int k = 0; g != null && k < g.getChildCount(); k++)
				if (((FlagFaceItem) g.getAdapter().getItem(k)).id == id && g.getChildAt(k).hasOnClickListeners())
					cell[0] = g.getChildAt(k);
			return cell[0] != null;
		});
		await(() -> {
			cell[0].performClick();
			return shadowOf(a).peekNextStartedActivity() != null || a.isFinishing();
		});
	}

	/** Done, once the blend is ready and taps are taken: the saved picture's path, as the share screen gets it; back after a while. */
	static String done(ActivityController<FlagFaceActivity> c) throws InterruptedException {
		await(() -> c.get().findViewById(R.id.flag_btn_finish).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		c.get().findViewById(R.id.flag_btn_finish).performClick();
		Intent share = next(c.get());
		assertEquals(ShareEntranceActivity.class.getName(), share.getComponent().getClassName());
		c.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return share.getStringExtra("selected_picfile");
	}

	@Test
	public void serverTemplateDownloadedAndBlendedIntoShotFaceThenShared() throws Exception {
		PicShowServer.start();
		FlagChooseActivity a = Robolectric.buildActivity(FlagChooseActivity.class, new Intent()).setup().get();
		pick(a, 2);
		Intent cam = next(a);
		assertTrue(cam.getBooleanExtra(CameraActivity.FLAGFACE_CAPTURE, false));

		// A flag-mode shot on the back camera (legacy graphics draws no pixels through the crop's matrix).
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		CameraManager.get().getCameraPreference().setCameraId(0);
		CameraActivityTest.JpegCamera.jpeg = Files.readAllBytes(CharmValueTest.photo(true).toPath());
		Intent mix = CameraActivityTest.shoot(CameraActivityTest.open(cam));
		ActivityController<FlagFaceActivity> fc = Robolectric.buildActivity(FlagFaceActivity.class, mix).setup();
		String first = done(fc);
		Bitmap face = BitmapFactory.decodeFile(mix.getStringExtra("tempfilename"));
		Bitmap saved = BitmapFactory.decodeFile(first);
		int x = mix.getIntExtra(FlagFaceActivity.EXTRA_KEY_FACE_RECT_X, 0) + mix.getIntExtra(FlagFaceActivity.EXTRA_KEY_FACE_RECT_W, 0) / 2;
		int y = mix.getIntExtra(FlagFaceActivity.EXTRA_KEY_FACE_RECT_Y, 0) + mix.getIntExtra(FlagFaceActivity.EXTRA_KEY_FACE_RECT_H, 0) / 2;
		// Saved at the photo's size; the face box holds the blend's output (dark: legacy graphics crops
		// its inputs blank), the ground stays the photo's, not the red template's.
		assertEquals(face.getWidth(), saved.getWidth());
		assertEquals(face.getHeight(), saved.getHeight());
		assertTrue(Color.green(saved.getPixel(x, y)) < Color.green(face.getPixel(x, y)) - 30);
		assertTrue(Color.red(saved.getPixel(2, 2)) < 60);

		// Choose: another template, blended anew and saved anew.
		fc.get().findViewById(R.id.flag_btn_choose).performClick();
		Intent choose = next(fc.get());
		FlagChooseActivity c = Robolectric.buildActivity(FlagChooseActivity.class, choose).setup().get();
		pick(c, 1);
		fc.pause().stop().restart();
		shadowOf(fc.get()).receiveResult(choose, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		fc.resume();
		assertNotEquals(first, done(fc));
	}

	@Test
	public void adjustedCheekBlendsAgainWithTheNewOutline() throws Exception {
		PicShowServer.start();
		FlagChooseActivity a = Robolectric.buildActivity(FlagChooseActivity.class, new Intent()).setup().get();
		pick(a, 1);
		ActivityController<FlagFaceActivity> fc = Robolectric.buildActivity(FlagFaceActivity.class,
				new Intent().putExtra("tempfilename", CharmValueTest.photo(true).getPath())).setup();
		FlagFaceActivity f = fc.get();
		Bitmap first = BitmapFactory.decodeFile(done(fc));

		f.findViewById(R.id.flag_btn_adjust).performClick();
		FlagFaceAdjustView v = f.findViewById(R.id.flag_face_view);
		await(v::isAdjustMode);
		// The window's frame lays the picture out in the view.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		// A finger feels from the left for the first point it can take, the left cheek, and drags it 40 px out.
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		int i = 0, rows = v.getHeight() / 4;
		while (!v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + i / rows * 4, at[1] + i % rows * 4, 0)))
			assertTrue(++i < rows * 80);
		int x = at[0] + i / rows * 4 - 40, y = at[1] + i % rows * 4;
		Point cheek = new Point(v.getControlPoints()[0]);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Point moved = v.getControlPoints()[0];
		assertTrue(moved.x < cheek.x - 20);
		// After the adjust tap's 300 ms, the first tap only takes the guide away.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, f.findViewById(R.id.flag_guide_adjust).getVisibility());
		f.findViewById(R.id.flag_adjust_btn_save).performClick();
		f.findViewById(R.id.flag_adjust_btn_save).performClick();
		Bitmap adjusted = BitmapFactory.decodeFile(done(fc));
		// Beside the cheek's new place the blend now covers what was the photo's ground.
		assertTrue(Math.abs(Color.blue(adjusted.getPixel(moved.x + 8, moved.y)) - Color.blue(first.getPixel(moved.x + 8, moved.y))) > 30);
	}

	@Test
	public void galleryPictureWithoutAFaceIsRefusedAtTheCrop() throws Exception {
		PicShowServer.start();
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
				new Intent().putExtra(CameraActivity.FLAGFACE_CAPTURE, true)).setup().get();
		camera.findViewById(R.id.loGallery).performClick();
		ArrayList<String> picked = new ArrayList<>();
		picked.add(CharmValueTest.photo(false).getPath());
		shadowOf(camera).receiveResult(next(camera), Activity.RESULT_OK, new Intent().putStringArrayListExtra("all_selected_pic", picked));
		FlagFaceCropActivity crop = Robolectric.buildActivity(FlagFaceCropActivity.class, next(camera)).setup().get();
		// The window's first frame sets the crop frame and the picture under it.
		View d = crop.getWindow().getDecorView();
		d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
		crop.findViewById(R.id.flag_crop_btn_save).performClick();
		await(() -> "未检测到人脸！".equals(ShareActivityTest.tip(crop)));
		assertNull(shadowOf(crop).getNextStartedActivity());
	}
}
