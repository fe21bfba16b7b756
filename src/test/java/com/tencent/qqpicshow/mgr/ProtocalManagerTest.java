/*
 * Checks that hot words are fetched from PicShowServer and stored without duplicates. First it
 * waits until DbHelper reports the database ready. Then two identical rounds each pass a fresh
 * listener to getHotWords, wait for its callback and read the whole HotWord table in query order.
 */
package com.tencent.qqpicshow.mgr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.activeandroid.query.Select;
import com.tencent.qqpicshow.listener.OnHotWordsObtainedListener;
import com.tencent.qqpicshow.model.HotWord;
import com.tencent.qqpicshow.util.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class ProtocalManagerTest {
	/** picshow.gethotwords over loopback stores the server's words; asked again, only newer ones come, so none. */
	@Test
	public void hotWordsAreStoredOnce() throws Exception {
		PicShowServer.start();
		idleUntil(DbHelper::getDbStatus);
		for (int i = 1; i <= 2; i++) {
			// A new list each round, so round two checks only its own callback.
			List<Integer> codes = new ArrayList<>();
			ProtocalManager.getInstance().getHotWords(new OnHotWordsObtainedListener() {
				@Override
				public void onHotWordsObtained(int code, List<HotWord> words) {
					codes.add(code);
				}
			});
			idleUntil(() -> !codes.isEmpty());
			// Equal to List.of(0) only if the callback ran exactly once so far, with code 0.
			assertEquals(List.of(0), codes);
			List<String> words = new ArrayList<>();
			for (HotWord w : new Select().from(HotWord.class).<HotWord>execute())
				words.add(w.word);
			assertEquals(List.of("新年快乐", "生日快乐", "周末愉快"), words);
		}
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Bounded by 10 s of wall time, not by a round count. It gives up silently, leaving the
		// assertions to fail. idle() runs the queued tasks without moving the clock.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
