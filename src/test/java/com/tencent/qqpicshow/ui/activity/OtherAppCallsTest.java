package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.tencent.qqconnect.dataprovider.CallbackManager;
import com.tencent.qqpicshow.mgr.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class OtherAppCallsTest {
	File work;
	Application app;

	@Before
	public void works() throws Exception {
		PicShowServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		work = PreviewActivityTest.work("made.jpg");
	}

	/** The caller's request answered by picking the saved work in the works screen. */
	ActivityController<PreviewActivity> pick(Intent call) {
		ActivityController<PreviewActivity> c = Robolectric.buildActivity(PreviewActivity.class, call).setup();
		PreviewActivityTest.photos(c.get()).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	@Test
	public void captureReturnsThePictureToExtraOutput() throws Exception {
		File out = new File(app.getExternalCacheDir(), "shot.jpg");
		ActivityController<PreviewActivity> c = pick(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out)));
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		Bitmap small = shadowOf(c.get()).getResultIntent().getParcelableExtra("data");
		assertTrue(small.getWidth() <= 96 && small.getHeight() <= 96);
		assertArrayEquals(Files.readAllBytes(work.toPath()), Files.readAllBytes(out.toPath()));
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	@Test
	public void captureRefusesATargetInTheAppDataFolder() throws Exception {
		File inside = new File(app.getFilesDir(), "evil.jpg");
		ActivityController<ResCenterPackActivity> c = Robolectric.buildActivity(ResCenterPackActivity.class,
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(inside))).setup();
		c.get().notifyCaptureResult(work.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		assertTrue(shadowOf(c.get()).getResultIntent().getParcelableExtra("data") instanceof Bitmap);
		assertFalse(inside.exists());
		c.destroy();
	}

	@Test
	public void pickReturnsAFileUriAndQZoneViewAnswersThroughCallback() throws Exception {
		ActivityController<PreviewActivity> c = pick(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
		assertEquals(Uri.fromFile(work), shadowOf(c.get()).getResultIntent().getData());
		c.destroy();
		int sent = CallbackManager.SENT.size();
		c = pick(new Intent(Intent.ACTION_VIEW));
		assertEquals(sent + 1, CallbackManager.SENT.size());
		assertEquals(work.getPath(), CallbackManager.SENT.get(sent)[1]);
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	@Test
	public void editOpensTheEditorOnThePicture() throws Exception {
		// the app's start-up work has opened the database
		for (int t = 0; t < 200 && PreferenceUtil.getCommonStore().get("resource_loaded", null) == null; t++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(work), "image/jpeg");
		ResolveInfo r = app.getPackageManager().resolveActivity(edit, 0);
		assertEquals(DressActivity.class.getName(), r.activityInfo.name);
		DressActivity a = Robolectric.buildActivity(DressActivity.class, edit).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(a.isFinishing());
	}
}
