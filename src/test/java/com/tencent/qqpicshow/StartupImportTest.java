package com.tencent.qqpicshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.activeandroid.Model;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupImportTest {
	/** BaseApp's start imports rsc/*.js (flags last): each table holds the built-in entries, emoji by type. */
	@Test
	public void importsTheBuiltInCatalogue() throws Exception {
		assertEquals(BaseApp.class, RuntimeEnvironment.getApplication().getClass());
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& PreferenceUtil.getCommonStore().get("flagface_loaded", null) == null;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		for (Class<? extends Model> c : List.of(Item.class, Frame.class, Pack.class, FlagFaceItem.class))
			assertNotNull(c.getName(), new Select().from(c).where("sid = ?", 1).executeSingle());
		for (int type = 1; type <= 2; type++) {
			assertNotNull(new Select().from(DEmojiTheme.class).where("sid = ? and type = ?", 1, type).executeSingle());
			assertNotNull(new Select().from(DEmojiItem.class).where("sid = ? and type = ?", type, type).executeSingle());
		}
	}
}
