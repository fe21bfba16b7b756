/*
 * Checks the works screen, which lists pictures saved in the storage home. The work helper writes
 * a small JPEG there, and open starts the screen with open_photo_first set. One test switches to
 * edit mode, selects the newer of two works and deletes it, polling until the grid shrinks. The
 * other opens a photo full screen, shares it from there, and follows the more button to a web
 * page. The work and photos helpers are also used by the other tests of these screens.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;

import com.tencent.qqpicshow.R;
import com.tencent.snslib.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
	/** A saved work of the given name in the storage home. */
	static File work(String name) throws Exception {
		// Writes a 40 by 60 bitmap as JPEG at quality 90, replacing any file of that name.
		File f = new File(Configuration.getInstance().getStorageHome(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	static PreviewActivity open() {
		return Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("open_photo_first", true)).setup().get();
	}

	static GridView photos(PreviewActivity a) {
		// Reads the screen's grid field directly rather than looking it up by view id.
		return a.mGridViewExtPhoto;
	}

	@Test
	public void deleteRemovesTheFile() throws Exception {
		File keep = work("a.jpg"), gone = work("b.jpg");
		// b.jpg is dated 5000 ms after a.jpg; the test relies on the grid putting the newer file
		// at position 0, the one clicked below.
		gone.setLastModified(keep.lastModified() + 5000);
		PreviewActivity a = open();
		// Edit mode comes first, so the tap below selects the photo instead of opening it.
		a.findViewById(R.id.preview_btn_edit).performClick();
		photos(a).performItemClick(null, 0, 0);
		a.findViewById(R.id.preview_btn_delete).performClick();
		// Deleting finishes on a later pass of the looper, so this polls up to 100 rounds of 50 ms
		// until one item is left.
		for (int i = 0; i < 100 && photos(a).getAdapter().getCount() > 1; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(gone.exists());
		assertTrue(keep.exists());
		assertEquals(1, photos(a).getAdapter().getCount());
	}

	@Test
	public void photoOpensFullScreenToShareAndTipsOpenWebPage() throws Exception {
		File f = work("c.jpg");
		PreviewActivity a = open();
		photos(a).performItemClick(null, 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), i.getComponent().getClassName());
		// The full-screen view must receive exactly one path, the only work just written.
		assertArrayEquals(new String[] { f.getAbsolutePath() }, i.getStringArrayExtra("photo_preview_extra_list"));
		PhotoPreviewActivity p = Robolectric.buildActivity(PhotoPreviewActivity.class, i).setup().get();
		p.findViewById(R.id.preview_photo_btn_share).performClick();
		assertEquals(f.getAbsolutePath(), shadowOf(p).getNextStartedActivity().getStringExtra("selected_picfile"));
		// The more button is looked up on the works screen, not on the full-screen view, and must
		// open WebkitActivity.
		a.findViewById(R.id.preview_viewpager_item_btn_more).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(WebkitActivity.class.getName(), i.getComponent().getClassName());
	}
}
