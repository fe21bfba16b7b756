package com.tencent.qqpicshow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.activeandroid.query.Select;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.DEmojiTheme;
import com.tencent.qqpicshow.model.FlagFaceItem;
import com.tencent.qqpicshow.model.Frame;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.Pack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupImportTest {
	/** BaseApp's start imports rsc/*.js: the catalogue, emoji themes and flags, flags last. */
	@Test
	public void importsTheBuiltInCatalogue() throws Exception {
		assertEquals(BaseApp.class, RuntimeEnvironment.getApplication().getClass());
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& PreferenceUtil.getCommonStore().get("flagface_loaded", null) == null;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(1, new Select().from(Item.class).execute().size());
		assertEquals(1, new Select().from(Frame.class).execute().size());
		assertEquals(1, new Select().from(Pack.class).execute().size());
		assertEquals(2, new Select().from(DEmojiTheme.class).execute().size());
		assertEquals(2, new Select().from(DEmojiItem.class).execute().size());
		assertEquals(1, new Select().from(FlagFaceItem.class).execute().size());
	}
}
