package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.model.Pack;
import com.tencent.qqpicshow.model.PackManager;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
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
		static byte[] jpeg;
		@RealObject
		Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback j) {
			super.takePicture(s, raw, null);
			j.onPictureTaken(jpeg, real);
		}
	}

	@BeforeClass
	public static void server() {
		PicShowServer.start();
	}

	static void until(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** A back and a front camera; the built-in catalogue loaded, plus a pack of the given type as 9. */
	@Before
	public void device() throws Exception {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, front);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		JpegCamera.jpeg = out.toByteArray();
		until(() -> PreferenceUtil.getCommonStore().get("resource_loaded", null) != null);
	}

	static void addPack(int type) {
		Pack p = new Pack();
		p.id = 9;
		p.type = type;
		p.items = "[]";
		p.style = "[1]";
		List<Pack> l = new ArrayList<Pack>(PackManager.getInstance().getList());
		l.add(p);
		PackManager.getInstance().refreshPacks(l);
	}

	/** Opens the camera as the home screen does, with the pack, once the surface is there. */
	static CameraActivity open(int pack) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
				.putExtra("dynamic_face_type", 0).putExtra("result_decoid", pack);
		CameraActivity a = Robolectric.buildActivity(CameraActivity.class, i).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(R.id.preview_surface_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : h.getCallbacks()) {
			cb.surfaceCreated(h);
		}
		until(() -> a.findViewById(R.id.btnShot).isEnabled());
		return a;
	}

	static Intent shoot(Activity a) throws Exception {
		a.findViewById(R.id.btnShot).performClick();
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void plainPackShotOpensEditor() throws Exception {
		Intent next = shoot(open(1));
		assertEquals(DressActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("currentsuite", 0));
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(next.getStringExtra("tempfilename"), o);
		assertEquals(480, o.outWidth);
		assertEquals(640, o.outHeight);
	}

	@Test
	public void charmPackShotOnFrontCameraOpensCharm() throws Exception {
		addPack(Pack.TYPE_PACK_CHARM);
		Intent next = shoot(open(9));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(CharmValueMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(9, next.getIntExtra("currentsuite", 0));
		assertTrue(new java.io.File(next.getStringExtra("tempfilename")).length() > 0);
	}
}
