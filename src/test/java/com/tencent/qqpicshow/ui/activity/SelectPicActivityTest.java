/*
 * Tests the picture picker against Robolectric's media store. Before each test the store is seeded
 * with one picture in DCIM/Camera dated 1 and one in Pictures/Trip dated 2. With
 * need_select_pic_num set to 1, one pick finishes the picker with a list of paths. Going back
 * opens the album list, whose result is fed back through receiveResult. A to_activity extra makes
 * a pick start that screen instead. The shared JigsawSelectPicManager singleton is cleared first,
 * so selections from one test do not carry into the next.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.JigsawSelectPicManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelectPicActivityTest {
	/**
	 * Paths of the two seeded pictures, used to check which one a pick returned.
	 */
	private String camera, trip;

	/** A picture in Robolectric's media store, written where the store puts it, as a camera or scanner does. */
	static String picture(String dir, String name, long time) throws Exception {
		// Inserts a row, reads back the DATA path the store assigned, and writes a real 300x400
		// JPEG at that path, so the file exists when the picker loads it.
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
		// The bucket id is the directory string's hashCode, so pictures in the same directory fall
		// into the same album.
		v.put(MediaStore.Images.Media.BUCKET_ID, dir.hashCode());
		v.put(MediaStore.Images.Media.SIZE, 1);
		v.put(MediaStore.Images.Media.DATE_MODIFIED, time);
		Uri u = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// The query returns only the inserted row; moveToFirst must come before getString.
		Cursor c = cr.query(u, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File f = new File(c.getString(0));
		c.close();
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getPath();
	}

	@Before
	public void gallery() throws Exception {
		// one storage root, as on a phone
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		JigsawSelectPicManager.getInstance().clearSelectPic();
		camera = picture("DCIM/Camera", "a.jpg", 1);
		trip = picture("Pictures/Trip", "b.jpg", 2);
	}

	static void pick(Activity a, int id, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		// performItemClick is given the laid-out child at that position, so the list must already
		// have children; 0 is passed as the row id.
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	static SelectPicActivity open(Intent i) {
		// setClass replaces any component already on the intent, and the count of 1 lets a single
		// pick complete the selection.
		return Robolectric.buildActivity(SelectPicActivity.class,
				i.setClass(RuntimeEnvironment.getApplication(), SelectPicActivity.class).putExtra("need_select_pic_num", 1)).setup().get();
	}

	@Test
	public void pickingOnePictureReturnsItsPath() {
		SelectPicActivity a = open(new Intent());
		// Position 0 of the opening list is expected to be the camera picture.
		pick(a, R.id.pics, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(Arrays.asList(camera), shadowOf(a).getResultIntent().getStringArrayListExtra("all_selected_pic"));
	}

	@Test
	public void anAlbumOfTheMediaStoreListsItsPictures() {
		SelectPicActivity a = open(new Intent());
		a.onBackPressed();
		Intent albums = shadowOf(a).getNextStartedActivity();
		SelectAlbumsActivity s = Robolectric.buildActivity(SelectAlbumsActivity.class, albums).setup().get();
		AdapterView<?> list = (AdapterView<?>) s.findViewById(R.id.jigsaw_albums);
		// One album per seeded directory.
		assertEquals(2, list.getAdapter().getCount());
		// newest album first
		pick(s, R.id.jigsaw_albums, 0);
		// The album screen's result is handed back by hand, because these two activities were
		// built separately.
		shadowOf(a).receiveResult(albums, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		pick(a, R.id.pics, 0);
		// Trip, dated 2, is the newer album, so position 0 in the album list opens it, and
		// position 0 there is its picture.
		assertEquals(Arrays.asList(trip), shadowOf(a).getResultIntent().getStringArrayListExtra("all_selected_pic"));
	}

	@Test
	public void anAlbumChoiceLeftWithBackKeepsThePictures() {
		SelectPicActivity a = open(new Intent());
		a.onBackPressed();
		// A cancelled album choice with no data must leave the picker's current list in place.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		pick(a, R.id.pics, 0);
		assertEquals(Arrays.asList(camera), shadowOf(a).getResultIntent().getStringArrayListExtra("all_selected_pic"));
	}

	@Test
	public void askedForTheEditorOpensItWithThePicture() {
		SelectPicActivity a = open(new Intent().putExtra("to_activity", DressActivity.class));
		pick(a, R.id.pics, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DressActivity.class.getName(), next.getComponent().getClassName());
		// The chosen path travels in the tempfilename extra to the editor.
		assertEquals(camera, next.getStringExtra("tempfilename"));
	}
}
