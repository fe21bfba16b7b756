package com.tencent.qqpicshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import serverstub.PicShowServer;

/**
 * The start, as a phone does it (README "Start"; not in the test run): the server replacement, then the
 * launcher activity from the manifest and each screen the app starts by itself, with the clock running in
 * real time. A screen that waits and holds a view that pages sideways is swiped right to left, as a user
 * pages through. Prints each screen and writes the last one to start.png in the build folder, drawn in the
 * graphics mode the command line gives (-Drobolectric.graphicsMode=NATIVE where Robolectric has it).
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
	static final int SCREENS = 8, WAIT_MS = 8000, SWIPES = 5;

	@Test
	public void start() throws Exception {
		PicShowServer.start();
		// a phone, with its storage mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> prev = null;
		boolean prevResumed = false;
		Activity a = null;
		Dialog shown = null;
		for (int n = 0; next != null && n < SCREENS; n++) {
			// the system's order: the old screen pauses, the new one comes up, the old one stops (or ends)
			if (prevResumed)
				prev.pause();
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			a = c.create().get();
			boolean resumed = !a.isFinishing();
			if (resumed)
				c.start().postCreate(null).resume().visible();
			if (prevResumed)
				prev.stop();
			if (prev != null && prev.get().isFinishing())
				prev.destroy();
			prev = c;
			prevResumed = resumed;
			next = run(a, WAIT_MS);
			System.out.println("== " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : ""));
			print("", a.getWindow().getDecorView());
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d != shown && d.isShowing())
				print("dialog: ", (shown = d).getWindow().getDecorView());
			for (int i = 0; next == null && i < SWIPES && pages(a.getWindow().getDecorView()); i++) {
				System.out.println("   (swipe to the left)");
				swipe(a);
				next = run(a, 1000);
			}
		}
		View d = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(b));
		// the build folder, as the build wrote it into Robolectric's config
		Properties p = new Properties();
		p.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		File png = new File(new File(p.getProperty("android_resource_apk")).getParentFile(), "start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== PNG of " + a.getClass().getSimpleName() + ": " + png);
	}

	/** Lets the clock run with real time for up to ms; returns the activity the screen started, if any. */
	static Intent run(Activity a, int ms) throws InterruptedException {
		for (int t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null)
				return i;
			Thread.sleep(100);
		}
		return null;
	}

	static void print(String what, View v) {
		List<String> texts = texts(v, new ArrayList<>());
		if (!texts.isEmpty())
			System.out.println("   " + what + String.join(" | ", texts));
	}

	static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString().replace('\n', ' '));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	static boolean pages(View v) {
		if (v.isShown() && (v.canScrollHorizontally(1) || v.canScrollHorizontally(-1)))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (pages(((ViewGroup) v).getChildAt(i)))
					return true;
		return false;
	}

	/** A finger drawn from 80% to 20% of the screen's width, half way down. */
	static void swipe(Activity a) {
		View d = a.getWindow().getDecorView();
		float y = d.getHeight() / 2f, x0 = d.getWidth() * 0.8f, x1 = d.getWidth() * 0.2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 5; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y, 0));
	}
}
