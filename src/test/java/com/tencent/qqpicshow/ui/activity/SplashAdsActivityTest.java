/*
 * Tests the splash ad lifecycle against the local PicShowServer. Once the database is ready, an
 * older ad is saved. The first SplashAdsActivity start fetches the ads list and caches the new
 * ad's picture, scaled to the screen width, and the old row is gone afterwards. A second start
 * shows the picture and raises its show counter by one. After the ad's endTime is set in the past,
 * a third start shows nothing and leaves the counter unchanged.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.ImageView;

import com.activeandroid.query.Select;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ads.AdsManager;
import com.tencent.qqpicshow.ads.SplashADs;
import com.tencent.qqpicshow.model.SplashAd;
import com.tencent.qqpicshow.util.DbHelper;
import com.tencent.snslib.cache.storage.HashCacheStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.util.function.BooleanSupplier;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class SplashAdsActivityTest {
	@Test
	public void showsTheAdInsideItsWindowOnly() throws Exception {
		PicShowServer.start();
		waitFor(DbHelper::getDbStatus);
		// an ad stored before gives way to the server's new ad 3
		SplashAd old = new SplashAd();
		old.id = 2;
		old.url = "http://img.adhost.example/camera/ads/splash2.png";
		old.save();
		// the first start pulls the ads JSON and the ad's picture, fitted to the screen's width
		splash();
		SplashADs ads = AdsManager.getInstance().getSplashADs();
		waitFor(() -> {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// Only the image bounds are decoded. A missing or half-written cache file makes this
			// round return false, and polling continues.
			try (FileInputStream in = new FileInputStream(new HashCacheStorage(((SplashAd) ads.getCurAds()).url).getFile())) {
				BitmapFactory.decodeStream(in, null, o);
			} catch (Exception e) {
				return false;
			}
			// The cached picture counts as ready once its width equals BaseActivity.mScreenWidth.
			return o.outWidth == BaseActivity.mScreenWidth;
		});
		assertEquals(3, ((SplashAd) ads.getCurAds()).id);
		// Exactly one SplashAd row remains, and it is the new ad 3.
		assertEquals(1, new Select().from(SplashAd.class).execute().size());
		// the next start shows it and counts the showing
		int shown = ((SplashAd) ads.getCurAds()).showCounter;
		assertNotNull(splash().getDrawable());
		SplashAd ad = (SplashAd) ads.getCurAds();
		assertEquals(shown + 1, ad.showCounter);
		// past its window it is not shown
		ad.endTime = (int) (System.currentTimeMillis() / 1000) - 1;
		ad.save();
		assertNull(splash().getDrawable());
		assertEquals(shown + 1, ((SplashAd) ads.getCurAds()).showCounter);
	}

	private static ImageView splash() {
		return (ImageView) Robolectric.buildActivity(SplashAdsActivity.class).setup().get().findViewById(R.id.major_activity_iv_splash_ads);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of looper idle plus a 100 ms sleep, about 10 seconds, then the
		// condition is asserted.
		for (int t = 0; t < 100 && !done.getAsBoolean(); t++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}
}
