/*
 * Opens screens that no other screen starts, plus the test-build launch screen, each from a
 * hand-built intent, and checks that they open, finish or start the expected next screen. The
 * first test waits for resources to load, then runs the start screen twice, first to the
 * introduction and then, with a camera registered, to the camera. It stores a deco package and
 * suite and taps that suite on the package and resource-centre screens. The second test switches
 * the test-build flag by reflection to reach the launch screen from Settings.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.TestActivity;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.model.DecoPackage;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.qqpicshow.model.SuiteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import serverstub.PicShowServer;

/** Screens nothing starts (and the test-build one): each opens from an intent and does its work. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
	/**
	 * Builds the activity through setup, then idles the main looper once so work posted during
	 * creation has run.
	 */
	static Activity open(Class<? extends Activity> c, Intent i) {
		Activity a = Robolectric.buildActivity(c, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The first cell of the screen's suite grid, once its icon is shown. */
	static View firstSuiteLoaded(Activity a) throws Exception {
		GridView g = (GridView) a.findViewById(R.id.id_grid_view);
		// Polls up to 100 times at 50 ms; if the wait runs out with no child, getChildAt returns
		// null and the caller's performClick throws.
		for (int t = 0; t < 100 && (g.getChildCount() == 0 || !g.getChildAt(0).hasOnClickListeners()); t++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return g.getChildAt(0);
	}

	@Test
	public void olderScreensOpen() throws Exception {
		PicShowServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Waits up to 200 rounds of 50 ms for resource_loaded to appear in the common store.
		for (int t = 0; t < 200 && PreferenceUtil.getCommonStore().get("resource_loaded", null) == null; t++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		String pic = PreviewActivityTest.work("p.jpg").getPath();
		Activity start = open(StartActivity.class, new Intent());
		// On this first start the start screen finishes and starts the introduction with first_run
		// set to true.
		assertTrue(start.isFinishing());
		Intent intro = shadowOf(start).getNextStartedActivity();
		assertTrue(intro.getBooleanExtra("first_run", false));
		// the introduction seen, the next start opens the camera
		((UsageIntroduceActivity) open(UsageIntroduceActivity.class, intro)).finishiByCondition();
		// Registering camera 0 lets the camera screen stay open when the second start reaches it.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		assertFalse(CameraActivityTest.open(shadowOf(open(StartActivity.class, new Intent())).getNextStartedActivity()).isFinishing());
		DecoPackage p = new DecoPackage();
		p.id = 7;
		p.name = "Spring";
		// The package is saved with id 7, which is the value the suite's theme field refers to.
		p.save();
		// a suite of that package, of the catalogue's style 1
		DecoSuite s = new DecoSuite();
		s.id = 3;
		s.theme = 7;
		s.style = "1";
		s.content = "hat_0_0_0_0_0";
		s.urlIcon = "http://appimg.example/pack/2.png";
		SuiteManager.getInstance().updateSuit(new ArrayList<DecoSuite>(Arrays.asList(s)));
		// the package screen lists it and takes a tap, as again with its icon cached
		for (int i = 0; i < 2; i++) {
			Activity pack = open(ResPackageActivity.class, new Intent().putExtra(ResPackageActivity.PACKAGE_ID, 7));
			assertEquals("Spring", ((TextView) pack.findViewById(R.id.name)).getText().toString());
			assertTrue(firstSuiteLoaded(pack).performClick());
		}
		// without a package to show, the package screen closes
		assertTrue(open(ResPackageActivity.class, new Intent()).isFinishing());
		// the resource centre's tap opens the camera on the suite
		Activity centre = open(ResCenterActivity.class, new Intent());
		assertTrue(firstSuiteLoaded(centre).performClick());
		// init_suite_id must carry the tapped suite's id, 3.
		assertEquals(3, shadowOf(centre).getNextStartedActivity().getIntExtra("init_suite_id", 0));
		assertTrue(centre.isFinishing());
		assertFalse(open(PicEffectsActivity.class, new Intent().putExtra(PicEffectsActivity.TEMPFILENAME, pic)).isFinishing());
		assertFalse(open(CropImgActivity.class, new Intent().putExtra("file_path", pic)).isFinishing());
		assertFalse(open(SmartCropImgActivity.class, new Intent().putExtra("file_path", pic)).isFinishing());
		// Each of these four screens, given an empty intent, must stay open.
		for (Class<? extends Activity> c : new Class[] { ResourceCenterActivity.class,
				DMotionCreateActivity.class, UpgradeActivity.class, TestActivity.class })
			assertFalse(open(c, new Intent()).isFinishing());
	}

	@Test
	public void testBuildOpensLaunchScreenFromSettings() {
		PicShowServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// isTestBuild = 1 makes Settings show the launch row; the finally block sets it back to -1
		// even when an assertion fails.
		ReflectionHelpers.setStaticField(Configuration.class, "isTestBuild", 1);
		try {
			Activity s = open(SettingActivity.class, new Intent());
			assertEquals(View.VISIBLE, s.findViewById(R.id.launch_rl).getVisibility());
			s.findViewById(R.id.launch_rl).performClick();
			Activity l = open(LaunchActivity.class, shadowOf(s).getNextStartedActivity());
			((EditText) l.findViewById(R.id.et_text)).setText("hello");
			l.findViewById(R.id.btn_hash).performClick();
			// The expected text is a hash of "hello" laid out as a path: its first two hex
			// characters, a separator, the next two, a separator, then the full hash.
			assertEquals("5d" + File.separator + "41" + File.separator + "5d41402abc4b2a76b9719d911017c592",
					((TextView) l.findViewById(R.id.tv_textview)).getText().toString());
			l.findViewById(R.id.btn_select_pic).performClick();
			Intent pick = shadowOf(l).getNextStartedActivity();
			assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
			// The picker must be asked for exactly two pictures.
			assertEquals(2, pick.getIntExtra("need_select_pic_num", 0));
		} finally {
			ReflectionHelpers.setStaticField(Configuration.class, "isTestBuild", -1);
		}
	}
}
