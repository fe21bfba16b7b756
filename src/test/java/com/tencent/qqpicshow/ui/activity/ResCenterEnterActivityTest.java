package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.ItemManager;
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
public class ResCenterEnterActivityTest {
	@BeforeClass
	public static void server() {
		PicShowServer.start();
	}

	/** At most 20 s: the pack centre's sync starts 5 s after it asks. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** The cell of item id on the page the tab shows, the pager's scroll run on as its frames draw it. */
	static View itemCell(Activity tab, int id) {
		ViewPager pager = (ViewPager) tab.findViewById(R.id.id_content_viewpager);
		pager.computeScroll();
		for (int p = 0; p < pager.getChildCount(); p++) {
			GridView grid = (GridView) pager.getChildAt(p).findViewById(R.id.id_grid_view);
			for (int i = 0; pager.getChildAt(p).getLeft() == pager.getScrollX() && i < grid.getChildCount(); i++)
				if (((Item) grid.getAdapter().getItem(i)).id == id)
					return grid.getChildAt(i);
		}
		return null;
	}

	@Test
	public void aStickerDownloadsFromItsTab() throws Exception {
		// the pack centre syncs the catalogue on a first visit and loads it on the next: sticker 2 comes
		Intent packs = new Intent().putExtra("show_title", true);
		ActivityController<ResCenterPackActivity> pc = Robolectric.buildActivity(ResCenterPackActivity.class, packs).setup();
		waitFor(() -> ResourceManager.getInstance().haveUpdateInLocal());
		pc.pause().stop().destroy();
		pc = Robolectric.buildActivity(ResCenterPackActivity.class, packs).setup();
		waitFor(() -> ItemManager.getInstance().getItem(2) != null);
		pc.pause().stop().destroy();
		// Settings, the material centre, its sticker tab and the stickers' page
		ActivityController<SettingActivity> s = Robolectric.buildActivity(SettingActivity.class).setup();
		Intent centre = SettingActivityTest.tap(s, R.id.decocenter_rl);
		ActivityController<ResCenterEnterActivity> ac = Robolectric.buildActivity(ResCenterEnterActivity.class, centre).setup();
		ResCenterEnterActivity a = ac.get();
		a.getTabWidget().getChildAt(2).performClick();
		Activity tab = a.getLocalActivityManager().getCurrentActivity();
		assertEquals(ResCenterItemActivity.class, tab.getClass());
		// it opens on the smart stickers' page, which holds the built-in smart sticker
		waitFor(() -> itemCell(tab, 6) != null);
		assertNotNull(itemCell(tab, 6));
		((ViewGroup) ((ViewGroup) tab.findViewById(R.id.horizontal_scrollview)).getChildAt(0)).getChildAt(1).performClick();
		waitFor(() -> itemCell(tab, 2) != null && itemCell(tab, 2).hasOnClickListeners());
		assertTrue(ResourceDownloader.getInstance().getOrCreateItemDownloadable(2).needDownload());
		itemCell(tab, 2).performClick();
		waitFor(() -> !ResourceDownloader.getInstance().getOrCreateItemDownloadable(2).needDownload());
		assertFalse(ResourceDownloader.getInstance().getOrCreateItemDownloadable(2).needDownload());
		assertTrue(new HashCacheStorage("http://appimg.example/picitem/2.png").getFile().exists());
		// the next visit opens the stickers' tab on the page last shown
		ac.pause().stop().destroy();
		a = Robolectric.buildActivity(ResCenterEnterActivity.class, centre).setup().get();
		a.getTabWidget().getChildAt(2).performClick();
		Activity again = a.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> itemCell(again, 2) != null);
		assertNotNull(itemCell(again, 2));
	}
}
