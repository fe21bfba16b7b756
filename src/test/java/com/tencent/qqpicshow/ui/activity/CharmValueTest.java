/*
 * Tests CharmValueMainActivity, which scores a face photo and ranks the score among QQ friends and
 * among people near a place. photo() paints the synthetic pictures that the camera tests also use,
 * and scored() opens the screen on one and waits for the loading layer to go. PicShowServer
 * supplies the stored scores the ranks are counted against, and login goes through
 * LoginActivityTest.login. The LBS test feeds in a location fix and picks a place through
 * POIListActivity.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.map.lbsapi.api.SOSOMapLBSApiResult;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.lbs.LbsWeatherGetter;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class CharmValueTest {
	@BeforeClass
	public static void server() {
		PicShowServer.start();
	}

	/** A photo with a face of fine stripes on a dark ground (scored about 77), or the ground alone. */
	static File photo(boolean face) throws Exception {
		return photo(face, 480, 640);
	}

	/**
	 * Pixels are row-major, so x is i % w and y is i / w. Inside x 140..339 and y 160..439
	 * (200x280) the face is made of 4-px vertical stripes in two skin tones, chosen by x % 8 < 4.
	 * Everything else, and the whole picture when face is false, is the dark ground. For example,
	 * with w 480 the index 1000 is x 40, y 2: ground.
	 */
	static File photo(boolean face, int w, int h) throws Exception {
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++) {
			int x = i % w, y = i / w;
			px[i] = !face || x < 140 || x >= 340 || y < 160 || y >= 440 ? Color.rgb(30, 40, 60)
					: x % 8 < 4 ? Color.rgb(220, 160, 130) : Color.rgb(235, 172, 142);
		}
		// Every call writes the same cache file, so each photo replaces the one before it.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "charm.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return f;
	}

	static ActivityController<CharmValueMainActivity> scored(boolean face) throws Exception {
		ActivityController<CharmValueMainActivity> c = Robolectric.buildActivity(CharmValueMainActivity.class,
				new Intent().putExtra("tempfilename", photo(face).getPath()).putExtra("currentsuite", -1)).setup();
		// Waits until the background layer is gone, when scoring has ended.
		ShareActivityTest.await(() -> c.get().findViewById(R.id.shot_view_background_ll).getVisibility() == View.GONE);
		return c;
	}

	static String text(CharmValueMainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void scoreRankedAmongFriendsAfterLoginThenCardSavedAndShared() throws Exception {
		ActivityController<CharmValueMainActivity> c = scored(true);
		CharmValueMainActivity a = c.get();
		assertEquals("77.0", text(a, R.id.charm_point_tv));
		a.findViewById(R.id.qq_pk_bt).performClick();
		Intent toLogin = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// The screen is paused while the login screen is in front and resumed after it, as on a
		// device.
		c.pause();
		LoginActivityTest.login("secret", toLogin);
		c.resume();
		ShareActivityTest.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent pk = shadowOf(a).getNextStartedActivity();
		assertEquals(CharmValueQQPkActivity.class.getName(), pk.getComponent().getClassName());
		// 10001's stored 8600 is now this 7703: only 9100 stays above it.
		assertEquals(2, pk.getIntExtra(CharmValueMainActivity.INTENT_KEY_MYRANK, 0));
		assertEquals("2", text(a, R.id.charm_friend_rank_tv));
		c.pause().resume();
		a.findViewById(R.id.card_save).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareEntranceActivity.class.getName(), share.getComponent().getClassName());
		File card = new File(share.getStringExtra("selected_picfile"));
		// The saved card must exist with content before it is shared.
		assertTrue(card.length() > 0);
	}

	@Test
	public void aSquarePhotoIsScoredAndShown() throws Exception {
		CharmValueMainActivity a = Robolectric.buildActivity(CharmValueMainActivity.class,
				new Intent().putExtra("tempfilename", photo(true, 480, 480).getPath()).putExtra("currentsuite", -1)).setup().get();
		ShareActivityTest.await(() -> a.findViewById(R.id.shot_view_background_ll).getVisibility() == View.GONE);
		assertNotEquals("--", text(a, R.id.charm_point_tv));
	}

	@Test
	public void noFaceFoundShowsNoScoreAndNoRank() throws Exception {
		CharmValueMainActivity a = scored(false).get();
		assertEquals("--", text(a, R.id.charm_point_tv));
		assertEquals(a.getString(R.string.charm_value_no_rank), text(a, R.id.charm_friend_rank_tv));
		assertEquals(View.GONE, a.findViewById(R.id.qq_pk_bt).getVisibility());
	}

	@Test
	public void placePickedBehindTheRefusedLicenceLabelsTheCardAndRanksAgain() throws Exception {
		// Behind the refused LBS licence: the SDK's fix for Shanghai, whose lookup brings two places.
		LbsWeatherManager lbs = ((BaseApp) RuntimeEnvironment.getApplication()).getLbsWeatherManager();
		lbs.start();
		SOSOMapLBSApiResult fix = new SOSOMapLBSApiResult();
		fix.Latitude = 31.23;
		fix.Longitude = 121.48;
		// Delivers the fix straight to a location listener, in place of the SDK.
		LbsWeatherGetter.getInstance().new LocListener(1, 0, 0, 12).onLocationUpdate(fix);
		// The place lookup around the fix must bring back exactly two places.
		ShareActivityTest.await(() -> lbs.getPOIList() != null && lbs.getPOIList().size() == 2);
		ActivityController<CharmValueMainActivity> c = scored(true);
		CharmValueMainActivity a = c.get();
		// The expected beat-share text, formatted with 50.0%.
		String won = a.getString(R.string.charm_show_lbs_attack_count, "50.0%");
		// Between Shanghai's stored 8000 (a device's) and 6400.
		ShareActivityTest.await(() -> won.equals(text(a, R.id.charm_show_lbs_attack_count_tv)));
		assertEquals("2", text(a, R.id.charm_lbs_rank_tv));
		a.findViewById(R.id.card_save).performClick();
		String card = shadowOf(a).getNextStartedActivity().getStringExtra("selected_picfile");
		c.pause().resume();

		a.findViewById(R.id.lbs_loc_btn).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// Stopped while the place list is in front.
		c.pause().stop();
		POIListActivity p = Robolectric.buildActivity(POIListActivity.class, pick).setup().get();
		ListView l = p.findViewById(R.id.position_list);
		// Picks the second place, with position and id 1.
		l.performItemClick(l.getChildAt(1), 1, 1);
		p.findViewById(R.id.id_action_container).performClick();
		c.restart();
		// Cleared to see the new answer come: the stop took the fix away, so it ranks at the device's stored place.
		((TextView) a.findViewById(R.id.charm_show_lbs_attack_count_tv)).setText("");
		// Hands the picked place back as the result of the pick request.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		c.resume();
		// The location button now shows the picked place as the list adapter gives it.
		assertEquals(l.getAdapter().getItem(1), text(a, R.id.lbs_loc_btn));
		ShareActivityTest.await(() -> !text(a, R.id.charm_show_lbs_attack_count_tv).isEmpty());
		assertEquals(won, text(a, R.id.charm_show_lbs_attack_count_tv));
		a.findViewById(R.id.card_save).performClick();
		// A card saved after the place change must be a different file from the first.
		assertNotEquals(card, shadowOf(a).getNextStartedActivity().getStringExtra("selected_picfile"));
	}
}
