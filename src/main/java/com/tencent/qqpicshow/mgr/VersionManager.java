/*
 * Decides when to offer an app upgrade and builds the dialog for it. checkUpdate waits until the
 * app reports it is initialized, throttles with a timestamp saved in PreferenceStore, and asks the
 * app's VersionCtroller to check. When the check completes, the dialog is shown unless
 * notShowUpdate finds this version or date already declined. The dialog's cancel button writes the
 * preference keys that notShowUpdate later reads, and its confirm button hands off to
 * processUpdate.
 */
package com.tencent.qqpicshow.mgr;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.qqpicshow.server.upgrade.FilePathProvider;
import com.tencent.qqpicshow.server.upgrade.VersionCtroller;
import com.tencent.qqpicshow.ui.dialog.UpgradeDialog;
import com.tencent.snslib.statistics.TSLog;

import java.util.Calendar;

/**
 * 版本更新管理器
 */
public class VersionManager {

	private Activity activity;
	/**
	 * Set true once a call gets past the init test, and never cleared here, so each manager makes
	 * at most one check attempt.
	 */
	private boolean isChkUpdateStartting = false;
	/**
	 * Only decides whether the built dialog is shown; the dialog is still created when this is
	 * false.
	 */
	private boolean isCanShowUpgradeDialog = true;

	public VersionManager(Activity mainActivity) {
		this.activity = mainActivity;
	}

	public void init() {

	}

	public void setCanShowUpgradeDialog(boolean canShow) {
		isCanShowUpgradeDialog = canShow;
	}

	public void checkUpdate() {
		if (!isChkUpdateStartting) {
			// Returns before the flag is set, so a call made before initialization can be retried
			// later.
			if (!((BaseApp) activity.getApplication()).isInitizliaed())
				return;
			isChkUpdateStartting = true;
			PreferenceStore mPreference = ((BaseApp) activity.getApplication()).getPreferenceStore();
			String s = mPreference.get("update_last_getconfig_time", "");
			// An empty or non-numeric stored value leaves last at 0, so the gap equals the current
			// epoch milliseconds and the check goes ahead.
			long last = 0;
			try {
				last = Long.valueOf(s).longValue();
			} catch (Exception e) {
			}
			long now = Calendar.getInstance().getTimeInMillis();

			TSLog.v("time inter:" + Math.abs(last - now));
			// Example: a time stored 400 ms ago is skipped, while one stored 5 s ago runs the
			// check and saves now. abs also lets a stored time in the future pass once it is more
			// than 1000 ms away.
			if (Math.abs(last - now) > 1000) {
				mPreference.put("update_last_getconfig_time", String.valueOf(now));
				TSLog.v("start check upgrade:" + Math.abs(last - now));
				final VersionCtroller versionCtroller = ((BaseApp) activity.getApplication()).getVersionCtroller();
				versionCtroller.checkUpdate(new VersionCtroller.CheckUpdateListener() {
					@Override
					public void onCheckUpdateComplete() {
						if (versionCtroller.needUpdate()) {
							if (!notShowUpdate(versionCtroller)) {
								UpgradeDialog dlg = createUpgradeDialog();
								if (isCanShowUpgradeDialog) {
									dlg.show();
								}
							}
						}
					}
				});
			}
		}
	}

	private UpgradeDialog createUpgradeDialog() {
		final VersionCtroller versionCtroller = ((BaseApp) activity.getApplication()).getVersionCtroller();
		UpgradeDialog.Builder builder = new UpgradeDialog.Builder(activity);
		builder.setAppName(versionCtroller.getAppName()).setVersionName(versionCtroller.getLastestVersionName())
				.setUpdateTime(versionCtroller.getUpdateTime()).setTitle(R.string.update_show_title)
				.setMessage(versionCtroller.getUpdateInfo()).setTitle(R.string.update_found_new_version)
				.setIcon(android.R.drawable.ic_dialog_info).setCancelable(true)
				.setNegativeButton(R.string.update_cancel_update, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UpgradeDialog dlg = (UpgradeDialog) dialog;
						PreferenceStore mPreference = ((BaseApp) activity.getApplication()).getPreferenceStore();
						VersionCtroller versionCtroller = ((BaseApp) activity.getApplication()).getVersionCtroller();
						// "Never" stores the latest version name. Otherwise getNotUpdateDate is
						// stored, and notShowUpdate compares it against the same getter.
						if (dlg.isCurrentVersionNeverUpdate()) {
							mPreference.put("nerver_update_version_code", versionCtroller.getLastestVersionName());
						} else {
							mPreference.put("last_not_update_version_date", versionCtroller.getNotUpdateDate());
						}
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.update_update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When storage is unavailable, a toast is shown and the dialog stays open.
						if (!FilePathProvider.makeSureDiskStorageAvailable()) {
							Toast.makeText(activity, R.string.not_enough_space_tips, Toast.LENGTH_SHORT).show();
						} else {
							((BaseApp) Configuration.getApplication()).getVersionCtroller().processUpdate();
							dialog.dismiss();
						}
					}
				});
		// For a forced update, hideRemindUpdate is applied to the builder before create.
		if (versionCtroller.forceUpdate()) {
			builder.hideRemindUpdate();
		}
		return (UpgradeDialog) builder.create();
	}

	/**
	 * Returns true when the stored never-update version equals the latest version name, or the
	 * stored decline date equals getNotUpdateDate. Example: stored "2.1" with latest "2.1" returns
	 * true; with latest "2.2" it falls through to the date test.
	 */
	private boolean notShowUpdate(VersionCtroller versionCtroller) {
		PreferenceStore mPreference = ((BaseApp) activity.getApplication()).getPreferenceStore();
		String versionCode = mPreference.get("nerver_update_version_code", "");
		if (versionCode != null) {
			if (!(versionCode.equals(""))) {
				TSLog.v("versionCOde:" + versionCode + "," + versionCtroller.getLastestVersionName());
				if (versionCode.equals(versionCtroller.getLastestVersionName())) {
					return true;
				}
			}
		}
		boolean notShow = false;
		String versionDate = mPreference.get("last_not_update_version_date", "");
		if (versionDate != null) {
			if (versionDate.equals(versionCtroller.getNotUpdateDate())) {
				TSLog.v("versionDate:" + versionDate + "," + versionCtroller.getNotUpdateDate());
				notShow = true;
			}
		}
		return notShow;
	}

}
