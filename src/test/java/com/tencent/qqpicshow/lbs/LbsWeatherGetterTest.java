/*
 * Follows the weather sticker of built-in item 3 through two phases. In the first, the location
 * lookup fails. In the second, a location fix is fed straight into a LbsWeatherGetter.LocListener.
 * After the fix, LbsWeatherManager must hold a city, two POIs and a weather whose low is below its
 * high, and the sticker's text must equal the weather word. waitFor advances the main looper and
 * sleeps between rounds, so callbacks posted from other threads can run.
 */
package com.tencent.qqpicshow.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.tencent.map.lbsapi.api.SOSOMapLBSApiResult;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;
import com.tencent.qqpicshow.model.ItemManager;
import com.tencent.qqpicshow.model.element.Element;
import com.tencent.qqpicshow.ui.activity.ActionImplementActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class LbsWeatherGetterTest {
	@BeforeClass
	public static void server() {
		PicShowServer.start();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 100 ms looper time and 20 ms real sleep. On timeout it returns
		// quietly, leaving the following assertions to report the failure.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** The weather text of the built-in weather sticker (item 3), adjusted as the sticker is drawn. */
	static String weatherText() {
		Element weather = ItemManager.getInstance().getItem(3).getAllElement(1).get(2);
		weather.adjust();
		// The greedy pattern keeps what follows the last ",text:" up to the closing bracket, so
		// "...,text:--]" gives "--". If the string does not match, replaceAll returns it
		// unchanged.
		return weather.toString().replaceAll(".*,text:(.*)]$", "$1");
	}

	@Test
	public void lookupForACityFillsTheWeatherSticker() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		waitFor(() -> ItemManager.getInstance().getItem(3) != null);
		LbsWeatherManager lbs = ((BaseApp) RuntimeEnvironment.getApplication()).getLbsWeatherManager();
		// the SDK refuses the licence: the sticker's place page offers no places and the weather reads "--"
		ActionImplementActivity a = Robolectric.buildActivity(ActionImplementActivity.class,
				new Intent().putExtra("hotitem_id", 3)).setup().get();
		// The supplier never turns true, so this always runs the full 100 rounds, letting the
		// failed lookup settle before the checks.
		waitFor(() -> false);
		assertEquals(0, ((ListView) a.findViewById(R.id.id_list_text)).getCount());
		assertNull(lbs.getWeather());
		assertEquals("--", weatherText());

		// behind the check: the SDK's fix for Shanghai, from the city table
		SOSOMapLBSApiResult fix = new SOSOMapLBSApiResult();
		fix.Latitude = 31.23;
		fix.Longitude = 121.48;
		LbsWeatherGetter.getInstance().new LocListener(1, 0, 0, 12).onLocationUpdate(fix);
		// The fix is handled off the test thread, so the test waits until a weather result is
		// stored.
		waitFor(() -> lbs.getWeather() != null);
		assertEquals("上海", lbs.getCity());
		assertEquals(2, lbs.getPOIList().size());
		assertTrue(Arrays.asList("多云", "小雨", "阴", "晴").contains(lbs.getWeather().weather));
		assertTrue(lbs.getWeather().lowTmep < lbs.getWeather().highTemp);
		assertEquals(lbs.getWeather().weather, weatherText());
	}
}
