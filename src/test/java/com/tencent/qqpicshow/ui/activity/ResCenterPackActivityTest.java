/*
 * Drives the pack picker end to end against the local PicShowServer, which is started once for the
 * class. A first visit syncs the pack catalogue into the database and is then torn down. A second
 * visit shows pack 2. A first tap on that cell downloads its frame and picture-item files into the
 * hash cache, and a later tap starts CameraActivity with pack 2's id. Polling helpers advance the
 * main looper while background downloads run.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.activeandroid.query.Select;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.Pack;
import com.tencent.snslib.cache.storage.HashCacheStorage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class ResCenterPackActivityTest {
	@BeforeClass
	public static void server() {
		PicShowServer.start();
	}

	/**
	 * Same polling as the frame test: up to 200 rounds of 100 ms looper time plus a 50 ms real
	 * sleep, ending quietly on timeout.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** The cell of pack 2, after the grid's two blank cells. */
	static View packCell(Activity a) {
		GridView grid = (GridView) a.findViewById(R.id.id_grid_view);
		// Grid children are offset by the two blank cells, so child i shows adapter item i - 2;
		// for example, child 2 shows item 0. Items that are not a Pack are skipped.
		for (int i = 2; grid != null && i < grid.getChildCount(); i++) {
			Object p = grid.getAdapter().getItem(i - 2);
			if (p instanceof Pack && ((Pack) p).id == 2)
				return grid.getChildAt(i);
		}
		return null;
	}

	@Test
	public void openingAPackDownloadsItsFilesAndStartsTheCameraWithIt() throws Exception {
		Intent intent = new Intent().putExtra("show_title", true);
		// the first visit syncs the catalogue: pack 2 comes, the built-in pack 1 goes
		ActivityController<ResCenterPackActivity> first = Robolectric.buildActivity(ResCenterPackActivity.class, intent).setup();
		// The sync counts as done only once the resource_loaded flag is stored and a Pack row with
		// sid=2 exists in the database.
		waitFor(() -> PreferenceUtil.getCommonStore().get("resource_loaded", null) != null
				&& new Select().from(Pack.class).where("sid=2").executeSingle() != null);
		// The first activity is fully torn down, so the second build starts from the stored
		// catalogue.
		first.pause().stop().destroy();

		ResCenterPackActivity a = Robolectric.buildActivity(ResCenterPackActivity.class, intent).setup().get();
		waitFor(() -> packCell(a) != null && packCell(a).hasOnClickListeners());
		View pack = packCell(a);
		pack.performClick();
		// The first tap starts the download, which the cell shows with its progress bar.
		assertEquals(View.VISIBLE, pack.findViewById(R.id.id_progress_bar).getVisibility());
		waitFor(() -> !ResourceDownloader.getInstance().getOrCreatePackDownloadable(2).needDownload());
		assertTrue(new HashCacheStorage("http://appimg.example/frame/2.png").getFile().exists());
		assertTrue(new HashCacheStorage("http://appimg.example/picitem/2.png").getFile().exists());

		// The second tap waits until the finish tip is hidden again; pack is the same cell view
		// captured before the download.
		waitFor(() -> pack.findViewById(R.id.download_finish_tip).getVisibility() != View.VISIBLE);
		pack.performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals(2, camera.getIntExtra("result_decoid", 0));
	}
}
