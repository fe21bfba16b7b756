/*
 * Drives CameraActivity through Robolectric's camera. Each test opens the screen with a pack or a
 * capture mode, takes or feeds a picture, and checks which screen opens next and with what extras.
 * The JpegCamera shadow hands the picture callback a JPEG made by CharmValueTest.photo, and it
 * keeps the last camera that started a preview so tests can feed preview frames and focus results
 * to it. device() sets up two cameras and mounted storage, and waits for the built-in catalogue
 * before each test. open() then does what the window would do by creating the preview surface, and
 * until() polls the main looper for asynchronous results.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.tencent.qqface.QQFaceNode;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.camera.CameraManager;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.model.PackManager;
import com.tencent.qqpicshow.ui.dialog.CAlertDialog;
import com.tencent.qqpicshow.ui.view.DetectionView;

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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest {
	/** Robolectric's camera, whose picture callback gets the test's JPEG in place of an empty one. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * The JPEG bytes given to every takePicture. device() sets them, and a test that needs
		 * another size replaces them.
		 */
		static byte[] jpeg;
		/**
		 * The last instance to start a preview; tests reach the opened camera's shadow through it.
		 */
		static JpegCamera last;
		@RealObject
		Camera real;

		@Implementation
		protected void startPreview() {
			super.startPreview();
			last = this;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback j) {
			// The shutter and raw callbacks go to Robolectric as usual. The JPEG callback is
			// withheld from it and called here with the test's bytes instead.
			super.takePicture(s, raw, null);
			j.onPictureTaken(jpeg, real);
		}
	}

	@BeforeClass
	public static void server() {
		PicShowServer.start();
	}

	/**
	 * Polls for up to 10 s, idling 20 ms of main-looper time and sleeping 20 ms each round, and
	 * fails with "timed out" once the deadline has passed.
	 */
	static void until(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** A back and a front camera, storage, the shot a 480x640 JPEG of a face; the built-in catalogue loaded. */
	@Before
	public void device() throws Exception {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Camera 0 has default info and serves as the back camera; camera 1 faces front.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, front);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A 480x640 photo with a face block, the same picture CharmValueTest scores.
		JpegCamera.jpeg = Files.readAllBytes(CharmValueTest.photo(true).toPath());
		// The app loads its catalogue in the background and marks that in the common store; the
		// packs these tests open are only found after that.
		until(() -> PreferenceUtil.getCommonStore().get("resource_loaded", null) != null);
		// last used: the back camera
		CameraManager.get().getCameraPreference().setCameraId(0);
	}

	static Intent camera() {
		// Every intent carries dynamic_face_type 0; further extras choose the pack or the capture
		// mode.
		return new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("dynamic_face_type", 0);
	}

	static CameraActivity open(int pack) throws Exception {
		return open(camera().putExtra("result_decoid", pack));
	}

	/** Opens the camera as the home screen does, the surface given as by the window. */
	static CameraActivity open(Intent i) throws Exception {
		CameraActivity a = Robolectric.buildActivity(CameraActivity.class, i).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(R.id.preview_surface_view)).getFakeSurfaceHolder();
		// The fake holder does not call back by itself, so each registered callback is told here
		// that the surface exists.
		for (SurfaceHolder.Callback cb : h.getCallbacks()) {
			cb.surfaceCreated(h);
		}
		// the UI loads after the camera opens
		until(() -> a.findViewById(R.id.cancelShot).isEnabled());
		return a;
	}

	static Intent shoot(Activity a) throws Exception {
		a.findViewById(R.id.btnShot).performClick();
		// The shot is saved asynchronously before the next screen starts, so this waits until
		// something has been started.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The size of the picture saved as tempfilename, decoded. */
	static String size(Intent next) {
		// Decoding shows that the saved file is a whole image; if it were not, the null bitmap
		// would fail the test here.
		Bitmap b = BitmapFactory.decodeFile(next.getStringExtra("tempfilename"));
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void plainPackShotOpensEditor() throws Exception {
		Intent next = shoot(open(1));
		assertEquals(DressActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("currentsuite", 0));
		assertEquals("480x640", size(next));
	}

	@Test
	public void charmPackShotOnFrontCameraOpensCharm() throws Exception {
		// the built-in charm pack
		Intent next = shoot(open(5));
		// Although device() left camera 0 as the last used, the charm pack opened the front
		// camera, id 1.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(CharmValueMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("currentsuite", 0));
		assertEquals("480x640", size(next));
	}

	@Test
	public void smilePackShotIsScoredThenOpensEditorWithTheScore() throws Exception {
		// a phone with a back camera only (legacy graphics blanks the front camera's mirrored shot), a shot at
		// the scan's 600x800 (legacy graphics draws no pixels into a resized one)
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// A 600x800 version of the same photo; its face block keeps the same pixel coordinates.
		JpegCamera.jpeg = Files.readAllBytes(CharmValueTest.photo(true, 600, 800).toPath());
		// the built-in smile pack: the camera screen scores the shot, then the editor opens
		Intent next = shoot(open(4));
		assertEquals(DressActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("currentsuite", 0));
		// the pack's smile meter draws the score
		Canvas c = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
		// With the score handed to the pack, drawing this element writes it as text, and the first
		// text drawn is the score.
		PackManager.getInstance().getPackage(4).getAllItem().get(0).getItem().getAllElement(1).get(0).draw(c, 1);
		assertEquals("9", shadowOf(c).getDrawnTextEvent(0).text);
	}

	@Test
	public void flagCaptureFindsTheFaceAndOpensFlagFace() throws Exception {
		// a phone with a back camera only (legacy graphics blanks the front camera's mirrored shot)
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Intent next = shoot(open(camera().putExtra("flagface_capture", true)));
		assertEquals(FlagFaceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("480x640", size(next));
		// the face of the shot: x 140 to 340, within the detection's grid
		assertEquals(140, next.getIntExtra("FlagChooseActivity.face.rect.x", 0), 6);
		assertEquals(200, next.getIntExtra("FlagChooseActivity.face.rect.w", 0), 6);
	}

	@Test
	public void previewFrameWithoutAFaceClearsTheFaceOfACharmPack() throws Exception {
		CameraActivity a = open(5);
		DetectionView v = (DetectionView) a.findViewById(R.id.vDetection);
		// the face an earlier frame showed; then a 640x480 NV21 frame all grey goes through detection
		a.drawFace(new QQFaceNode(), 480, 640);
		// NV21 is a full-size luma plane plus a half-size chroma plane: 640 * 480 * 3 / 2 = 460800
		// bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// 128 in every byte gives mid-grey luma and neutral chroma, a frame with nothing to
		// detect.
		Arrays.fill(frame, (byte) 128);
		// Feeds the frame to the preview callback registered on the camera that last started a
		// preview.
		JpegCamera.last.invokePreviewCallback(frame);
		until(() -> v.getFace() == null);
	}

	@Test
	public void emojiCaptureSendsShotToEmojiAndPictureToAdjust() throws Exception {
		// The first instance shoots; a second one is opened to try the gallery path with that
		// shot.
		Intent shot = shoot(open(camera().putExtra("dmotion_capture", true)));
		assertEquals(DEmojiActivity.class.getName(), shot.getComponent().getClassName());
		assertEquals("480x640", size(shot));
		CameraActivity a = open(camera().putExtra("dmotion_capture", true));
		a.findViewById(R.id.loGallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The picker is asked for exactly one picture.
		assertEquals(1, pick.getIntExtra("need_select_pic_num", 0));
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(shot.getStringExtra("tempfilename"));
		// Returns the shot as the picked picture, as the gallery would.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("all_selected_pic", picked));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoAdjustActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(picked.get(0), next.getStringExtra("tempfilename"));
	}

	/** Taps the drawn detection view at its centre. */
	static Intent tap(Activity a) throws Exception {
		DetectionView v = (DetectionView) a.findViewById(R.id.vDetection);
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		int y = v.getHeight() / 2;
		// Down and up at the same centre point, 50 ms apart, make a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2, y, 0));
		// Lets delayed handling of the tap run. The result is null when the tap started no
		// activity.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The legacy canvas, whose drawn texts also go into the description of the bitmap it draws on. */
	@Implements(Canvas.class)
	public static class TextCanvas extends ShadowLegacyCanvas {
		@Implementation
		protected void drawText(String text, float x, float y, Paint paint) {
			super.drawText(text, x, y, paint);
			// Each text is also appended to the canvas description, so tests can search it for
			// what an item drew.
			appendDescription(text);
		}
	}

	@Test
	@Config(shadows = TextCanvas.class)
	public void tapOnCloudTextItemOpensShakeTextAndOnLocationItemTheLocation() throws Exception {
		// the built-in caption and weather packs, each with its item at the centre
		assertEquals(ShakeTextActivity.class.getName(), tap(open(3)).getComponent().getClassName());
		CameraActivity a = open(6);
		Intent next = tap(a);
		assertEquals(ActionImplementActivity.class.getName(), next.getComponent().getClassName());
		// The started screen is told which hot item it serves, here 3.
		assertEquals(3, next.getIntExtra("hotitem_id", 0));
		// a place typed and confirmed; the camera takes the screen's result and its item shows the place
		Activity place = Robolectric.buildActivity(ActionImplementActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		((EditText) place.findViewById(R.id.id_edit)).setText("Lakeside");
		// Confirming the typed place sets that screen's result.
		place.findViewById(R.id.id_action_container).performClick();
		// Hands the place screen's result code and intent back to the camera as the result of its
		// request.
		shadowOf(a).receiveResult(next, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		DetectionView v = (DetectionView) a.findViewById(R.id.vDetection);
		// The item updates asynchronously, so the view is drawn anew each round until the place
		// shows in the drawn text.
		until(() -> {
			Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
			v.draw(c);
			return shadowOf(c).getDescription().contains("Lakeside");
		});
	}

	@Test
	public void tapFocusesAndBeepsWhenFocused() throws Exception {
		// Every media source reports default info so a player can be prepared, and the listener
		// keeps the shadow of each player created.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Pack 1 has nothing at the centre to open, so the tap starts no activity, but it must ask
		// the camera to focus.
		assertNull(tap(open(1)));
		assertTrue(JpegCamera.last.hasRequestedAutoFocus());
		// Reports a successful focus to the callback the activity registered.
		JpegCamera.last.invokeAutoFocusCallback(true, JpegCamera.last.real);
		ShadowLooper.idleMainLooper();
		assertEquals(R.raw.camera_focus, players.get(0).getSourceResId());
		// The first player created must be playing raw/camera_focus.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void flashModeChosenInPopupGoesToCamera() throws Exception {
		// A camera flash is declared before the activity opens, so the screen sees it during
		// set-up.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		CameraActivity a = open(1);
		a.findViewById(R.id.loCameraFlash).performClick();
		// Picks the off entry in the popup that the flash button opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.loFlashN).performClick();
		assertEquals("off", JpegCamera.last.real.getParameters().getFlashMode());
	}

	static void press(int button) {
		// Clicks a button in the dialog that was shown last.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void calibrationTurnsTheFrontPreviewThenRestoresTheCamera() throws Exception {
		// The calibrate action with front set to true calibrates the front camera.
		CameraActivity a = open(camera().setAction("calibrate").putExtra("front", true));
		press(R.id.btnPositiveButton);
		press(R.id.btnNegativeButton);
		// After the positive and then the negative button, the front camera's stored calibration
		// and the preview's orientation must both be 90 degrees.
		assertEquals(90, CameraManager.get().getCameraPreference().getCalib(true));
		assertEquals(90, JpegCamera.last.getDisplayOrientation());
		press(R.id.btnPositiveButton);
		// the picture for step 2 is being taken
		until(() -> ShadowDialog.getLatestDialog() instanceof CAlertDialog && ShadowDialog.getLatestDialog().isShowing());
		press(R.id.btnPositiveButton);
		press(R.id.btnPositiveButton);
		assertTrue(a.isFinishing());
		// Finishing restores the camera id device() stored, 0, the back camera.
		assertEquals(0, CameraManager.get().getCameraPreference().getCameraId());
	}
}
