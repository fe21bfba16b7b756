package com.tencent.qqpicshow.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.Pack;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {
	private final ResourceManager rm = ResourceManager.getInstance();

	@BeforeClass
	public static void server() {
		PicShowServer.start();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static boolean has(Class<?> table, int sid) {
		return new Select().from((Class) table).where("sid=?", sid).executeSingle() != null;
	}

	@Test
	public void syncAppliesOnlyANewerCatalogue() throws Exception {
		// the app has put its built-in catalogue into the database
		waitFor(() -> PreferenceUtil.getCommonStore().get("resource_loaded", null) != null);
		// rows an earlier test of this JVM may have left in the database, which the app opens once per process
		new Delete().from(Item.class).where("sid=?", 2).execute();
		new Delete().from(Pack.class).where("sid=?", 2).execute();
		final int[] updates = { 0 };
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updates[0]++;
			}
		}, new IntentFilter("intent_comm_res_update"));
		// an answer of version 23 (the server's whole catalogue, asked as version 0) to a client at 30 is refused
		rm.saveLocalVersion(30);
		rm.canStartUpdate = false;
		rm.getUpdateImpl("picshow.getresource", "type=7&version=0&clientrelease=3");
		waitFor(() -> rm.canStartUpdate);
		assertTrue(rm.canStartUpdate);
		Thread.sleep(500);
		assertEquals(30, rm.getLocalVersion());
		assertFalse(has(Item.class, 2));
		assertTrue(has(Pack.class, 1));

		// at the built-in version 22 the sync brings item 2 and pack 2, and deletes pack 1
		rm.saveLocalVersion(22);
		assertTrue(rm.tryGetUpdateIndex());
		waitFor(() -> rm.getLocalVersion() == 23 && updates[0] > 0);
		assertEquals(23, rm.getLocalVersion());
		assertTrue(has(Item.class, 2));
		assertTrue(has(Pack.class, 2));
		assertFalse(has(Pack.class, 1));
		assertEquals(1, updates[0]);
	}
}
