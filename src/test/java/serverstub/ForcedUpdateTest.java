/*
 * Launches the home screen twice against the local PicShowServer. The first launch overrides
 * picshow.getversion to answer version.json with code 0 and upgrade 1, and expects the dialog's
 * remind checkbox to be GONE; the override is undone in finally. The second launch uses the normal
 * answer, ticks the checkbox and presses the negative button, then expects "2.0.0" in preferences.
 */
package serverstub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.PkgManager;
import com.tencent.qqpicshow.ui.activity.MajorActivity;
import com.tencent.qqpicshow.ui.dialog.UpgradeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The home screen's update prompt: a forced release (upgrade=1, set here among the tests) offers no "never remind". */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {
	/**
	 * Each call builds a fresh MajorActivity and waits for an UpgradeDialog newer than the one
	 * shown before the call. After 100 rounds of about 100 ms it gives up and casts whatever the
	 * latest dialog is, so a missing prompt surfaces as a cast error, a null or the previous
	 * dialog.
	 */
	static UpgradeDialog prompt(BaseApp app) throws Exception {
		// Captured before the launch so that a dialog left by an earlier call is not taken for
		// this one.
		Dialog before = ShadowDialog.getLatestDialog();
		// Reset on every call, so each launch starts from the same stored value whatever an
		// earlier launch wrote there.
		app.getPreferenceStore().put("update_last_getconfig_time", "0");
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(MajorActivity.class).setup();
		// Keeps going while the latest dialog is the earlier one or is not an UpgradeDialog. Each
		// round runs main-looper tasks and then sleeps, giving work off the main thread time to
		// post its result.
		for (int t = 0; t < 100 && (ShadowDialog.getLatestDialog() == before || !(ShadowDialog.getLatestDialog() instanceof UpgradeDialog)); t++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return (UpgradeDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void forcedReleaseCannotBeSilencedAPlainOneCan() throws Exception {
		PicShowServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
		app.getPreferenceStore().put("app_first_run_flag", PkgManager.getCurrentVersionName(app));
		// Saved so the finally block can put it back. COMMANDS is static, so otherwise the
		// override would stay for the second launch and for any later test in the same JVM.
		PicShowServer.Command plain = PicShowServer.COMMANDS.get("picshow.getversion");
		PicShowServer.COMMANDS.put("picshow.getversion", c -> {
			JsonObject v = Commands.read("version.json").getAsJsonObject();
			v.addProperty("code", 0);
			v.addProperty("upgrade", 1);
			return Commands.ok(v);
		});
		try {
			assertEquals(View.GONE, prompt(app).findViewById(R.id.cbRemindUpdate).getVisibility());
		} finally {
			PicShowServer.COMMANDS.put("picshow.getversion", plain);
		}
		UpgradeDialog d = prompt(app);
		((CheckBox) d.findViewById(R.id.cbRemindUpdate)).setChecked(true);
		d.findViewById(R.id.btnNegativeButton).performClick();
		// Read with an empty default, so a value that was never saved fails as a mismatch against
		// "".
		assertEquals("2.0.0", app.getPreferenceStore().get("nerver_update_version_code", ""));
	}
}
