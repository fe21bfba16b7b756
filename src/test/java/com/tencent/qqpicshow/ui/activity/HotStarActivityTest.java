package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.ui.view.HotStarsView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class HotStarActivityTest {
	@BeforeClass
	public static void server() {
		PicShowServer.start();
	}

	static List<HotStarsView> stars(View v, List<HotStarsView> out) {
		if (v instanceof HotStarsView)
			out.add((HotStarsView) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			stars(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	@Test
	public void starFaceMakesEmojis() throws Exception {
		new DEmojiActivityTest().freshEmojiEngine();
		DEmojiActivityTest.await(() -> PreferenceUtil.getCommonStore().get("flagface_loaded", null) != null);
		HotStarActivity a = Robolectric.buildActivity(HotStarActivity.class).setup().get();
		View root = a.getWindow().getDecorView();
		DEmojiActivityTest.await(() -> !stars(root, new ArrayList<>()).isEmpty());
		HotStarsView star = stars(root, new ArrayList<>()).get(0);
		// the first tap downloads the star's face, the next one makes emojis of it
		star.performClick();
		DEmojiActivityTest.await(() -> {
			star.performClick();
			return shadowOf(a).peekNextStartedActivity() != null;
		});
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DEmojiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("picdatatype", 1));
		Robolectric.buildActivity(DEmojiActivity.class, next).setup();
		DEmojiActivityTest.await(() -> DEmojiActivityTest.made(DEmojiActivityTest.gif(1, 1)));
		// the star's face, a cut under head 1, is in the middle of the first frame
		assertArrayEquals(new int[] { 200, 200, 2 }, DEmojiActivityTest.frames(DEmojiActivityTest.gif(1, 1)));
		int skin = BitmapFactory.decodeFile(DEmojiActivityTest.gif(1, 1).getPath()).getPixel(100, 80);
		assertTrue(Color.red(skin) > Color.blue(skin) + 30);
	}
}
