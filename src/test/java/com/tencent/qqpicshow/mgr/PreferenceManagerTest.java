package com.tencent.qqpicshow.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.tencent.qqpicshow.model.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {
	/** What one store of a name keeps, a new store of that name reads; a store of another name does not. */
	@Test
	public void storesSurviveANewInstance() {
		PreferenceStore store = PreferenceManager.getPreferenceStoreByName("test_store");
		store.put("word", "v1");
		store.putBoolean("flag", false);
		store.putLong("time", 1234L);
		PreferenceStore again = PreferenceManager.getPreferenceStoreByName("test_store");
		assertEquals("v1", again.get("word", null));
		assertFalse(again.getBoolean("flag", true));
		assertEquals(1234L, again.getLong("time", 0));
		assertNull(PreferenceManager.getPreferenceStoreByName("other_store").get("word", null));
	}
}
