/*
 * Checks that the home screen starts the introduction once per app version name. home() builds
 * MajorActivity through create only and returns what it started. Swiping past the last of three
 * pages finishes the introduction and opens the home screen. After that the home screen starts
 * nothing, until the package's versionName changes.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.tencent.qqpicshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsageIntroduceActivityTest {
	@Test
	public void firstRunIntroductionShowsOncePerVersionName() {
		Intent intro = home();
		assertEquals(UsageIntroduceActivity.class.getName(), intro.getComponent().getClassName());
		assertTrue(intro.getBooleanExtra(UsageIntroduceActivity.PARAM_FIRST_RUN, false));
		UsageIntroduceActivity a = Robolectric.buildActivity(UsageIntroduceActivity.class, intro).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_widget);
		assertEquals(3, pager.getAdapter().getCount());
		// the user pages to the last picture and swipes on
		pager.setCurrentItem(2);
		// A drag from x 250 to x 50 within 50 ms on the last page is a leftward swipe past the
		// end, and it must finish the introduction.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		assertTrue(a.isFinishing());
		assertEquals(MajorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNull(home());
		// a new version name shows it again
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.tencent.qqpicshow").versionName = "2.0";
		assertEquals(UsageIntroduceActivity.class.getName(), home().getComponent().getClassName());
	}

	/** Opens the home screen; what it starts by itself. */
	private static Intent home() {
		Activity major = Robolectric.buildActivity(MajorActivity.class).create().get();
		Intent next = shadowOf(major).getNextStartedActivity();
		// Whether something was started must match isFinishing, so MajorActivity finishes only
		// when it hands off to another screen.
		assertEquals(next != null, major.isFinishing());
		return next;
	}
}
