package com.tencent.qqpicshow.mgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.activeandroid.query.Select;
import com.tencent.qqpicshow.listener.OnCharmRankObtainedListener;
import com.tencent.qqpicshow.listener.OnHotWordsObtainedListener;
import com.tencent.qqpicshow.model.CharmRank;
import com.tencent.qqpicshow.model.HotWord;
import com.tencent.qqpicshow.util.DbHelper;
import com.tencent.snslib.connectivity.wns.WnsDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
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
			List<Integer> codes = new ArrayList<>();
			ProtocalManager.getInstance().getHotWords(new OnHotWordsObtainedListener() {
				@Override
				public void onHotWordsObtained(int code, List<HotWord> words) {
					codes.add(code);
				}
			});
			idleUntil(() -> !codes.isEmpty());
			assertEquals(List.of(0), codes);
			List<String> words = new ArrayList<>();
			for (HotWord w : new Select().from(HotWord.class).<HotWord>execute())
				words.add(w.word);
			assertEquals(List.of("新年快乐", "生日快乐", "周末愉快"), words);
		}
	}

	/** A signed-in user's charm picture is uploaded (served back as sent) and ranked under that URL. */
	@Test
	public void charmPictureIsUploadedAndRanked() throws Exception {
		PicShowServer.start();
		idleUntil(DbHelper::getDbStatus);
		WnsDelegate.login("10001", "secret", new WnsDelegate.WnsLoginListener() {
			public void onLoginSucceed() {
			}

			public void onLoginFailed(String errMsg) {
			}

			public void onVerifyCodeRequired(byte[] codeBmpData) {
			}
		});
		idleUntil(WnsDelegate::hasLoggedIn);
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "charm.jpg");
		byte[] sent = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 };
		Files.write(pic.toPath(), sent);
		List<CharmRank> got = new ArrayList<>();
		ProtocalManager.getInstance().uploadPicAndGetFriendCharmRank(87, pic.getPath(), new OnCharmRankObtainedListener() {
			@Override
			public void onCharmRankObtained(int code, List<CharmRank> ranks, int rank, int defeat, int total) {
				assertEquals(0, code);
				got.addAll(ranks);
			}
		});
		idleUntil(() -> !got.isEmpty());
		CharmRank me = null;
		for (CharmRank r : got)
			me = "10001".equals(r.uin) ? r : me;
		assertEquals(87, me.point);
		assertArrayEquals(sent, new URL(me.url).openStream().readAllBytes());
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
