/*
 * Checks how the app answers intents sent by other apps. Before each test the server is started,
 * storage is mounted and a fresh made.jpg is written. The pick helper opens PreviewActivity on the
 * caller's intent and taps the first photo. The tests check the result for a capture with an
 * output file, a capture whose target is inside the app's files folder, pick and get-content
 * requests, a view request answered through CallbackManager, and an edit request opened cold on
 * DressActivity.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.tencent.qqconnect.dataprovider.CallbackManager;
import com.tencent.qqpicshow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class OtherAppCallsTest {
	/**
	 * Rewritten before each test, so every test picks a freshly written copy.
	 */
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
		// The data extra holds a thumbnail no bigger than 96 by 96.
		assertTrue(small.getWidth() <= 96 && small.getHeight() <= 96);
		// The file at EXTRA_OUTPUT must be a byte-for-byte copy of the picked work.
		assertArrayEquals(Files.readAllBytes(work.toPath()), Files.readAllBytes(out.toPath()));
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	@Test
	public void captureRefusesATargetInTheAppDataFolder() throws Exception {
		File inside = new File(app.getFilesDir(), "evil.jpg");
		ActivityController<ResCenterPackActivity> c = Robolectric.buildActivity(ResCenterPackActivity.class,
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(inside))).setup();
		// The capture result is passed in directly with the work's path, with no grid tap.
		c.get().notifyCaptureResult(work.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		assertTrue(shadowOf(c.get()).getResultIntent().getParcelableExtra("data") instanceof Bitmap);
		// The result is still RESULT_OK with a Bitmap in data, but nothing is written to the
		// requested file.
		assertFalse(inside.exists());
		c.destroy();
	}

	@Test
	public void pickReturnsAFileUriAndQZoneViewAnswersThroughCallback() throws Exception {
		// as other apps pick: the media store's picture list (of the type it gives), or any openable picture
		Intent[] calls = { new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image"),
				new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*") };
		ActivityController<PreviewActivity> c;
		for (Intent call : calls) {
			// Each request must resolve to PreviewActivity under MATCH_DEFAULT_ONLY before it is
			// answered with the work's file Uri.
			assertEquals(PreviewActivity.class.getName(), app.getPackageManager().resolveActivity(call, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
			c = pick(call);
			assertEquals(Uri.fromFile(work), shadowOf(c.get()).getResultIntent().getData());
			c.destroy();
		}
		// Taking the size first lets the check below require exactly one new entry, whose element
		// 1 is the work's path.
		int sent = CallbackManager.SENT.size();
		c = pick(new Intent(Intent.ACTION_VIEW));
		assertEquals(sent + 1, CallbackManager.SENT.size());
		assertEquals(work.getPath(), CallbackManager.SENT.get(sent)[1]);
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	@Test
	public void editOpenedColdSavesThePicture() throws Exception {
		// the first screen of the process, before the app's start-up thread has run
		Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(work), "image/jpeg");
		ResolveInfo r = app.getPackageManager().resolveActivity(edit, PackageManager.MATCH_DEFAULT_ONLY);
		assertEquals(DressActivity.class.getName(), r.activityInfo.name);
		// Window focus is given after setup, and the save button is then awaited until it becomes
		// clickable.
		DressActivity a = Robolectric.buildActivity(DressActivity.class, edit).setup().windowFocusChanged(true).get();
		DressActivityTest.waitFor(() -> a.findViewById(R.id.save).isClickable());
		a.findViewById(R.id.save).performClick();
		DressActivityTest.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent share = shadowOf(a).getNextStartedActivity();
		// The share screen started after saving must report success and name a non-empty saved
		// file.
		assertTrue(share.getBooleanExtra("savepic_succ", false));
		assertTrue(new File(share.getStringExtra("selected_picfile")).length() > 0);
	}
}
