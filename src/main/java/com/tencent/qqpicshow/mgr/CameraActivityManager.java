/*
 * Runs the app's upgrade check from the camera screen. checkUpdate reads the last check time from
 * PreferenceStore and, when more than a second has passed, asks VersionCtroller to check. When an
 * update is needed and the stored user choices do not suppress it, an UpgradeDialog is built and
 * shown if allowed. The dialog's buttons write those choices back (skip this version, or not on
 * this date) or start the update after a storage check. isChkUpdateStartting is set once and never
 * cleared here, so each instance runs at most one check.
 */
package com.tencent.qqpicshow.mgr;

import android.content.DialogInterface;
import android.widget.Toast;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.qqpicshow.server.upgrade.FilePathProvider;
import com.tencent.qqpicshow.server.upgrade.VersionCtroller;
import com.tencent.qqpicshow.ui.activity.CameraActivity;
import com.tencent.qqpicshow.ui.dialog.UpgradeDialog;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;

import java.util.Calendar;

public class CameraActivityManager {
     private CameraActivity activity;
     private boolean isChkUpdateStartting = false;
     /**
      * Read inside the check callback, so setCanShowUpgradeDialog can still block the dialog after
      * the check has started.
      */
     private boolean isCanShowUpgradeDialog = true;
     
     
     public CameraActivityManager( CameraActivity mainActivity )
     {
         activity = mainActivity;
     }

     public void init()
     {
         
     }
     
     public void setCanShowUpgradeDialog( boolean b)
     {
         isCanShowUpgradeDialog = b ;
     }
     public void checkUpdate()
     {
         // Returning before the flag is set lets a later call retry once WNS is initialized.
         if( isChkUpdateStartting || !WnsDelegate.isInitialized()  )  return;
         isChkUpdateStartting = true;
         PreferenceStore mPreference = ((BaseApp)activity.getApplication()).getPreferenceStore();
         String s  = mPreference.get("update_last_getconfig_time", "");
         long last =  0 ;
         // An empty or non-numeric stored value leaves last at 0, which makes the gap huge and
         // forces a check.
         try
         {
             last = Long.valueOf( s ) ;
         }
         catch ( Exception e) {

         }
         long now = Calendar.getInstance().getTimeInMillis();
         TSLog.v( "time inter:" + Math.abs( last - now ) );
         // The gap must exceed 1000 ms; Math.abs means a stored time in the future also counts,
         // for example a time 5000 ms ahead or behind.
         if( Math.abs( last - now ) > 1000) {
             // The time is saved before the result arrives, so a check that fails still counts as
             // done.
             mPreference.put( "update_last_getconfig_time", String.valueOf( now ) );
             TSLog.v( "start check upgrade:" + Math.abs( last - now ) );

             final VersionCtroller versionCtroller = ((BaseApp) activity.getApplication()).getVersionCtroller();
             versionCtroller.checkUpdate(new VersionCtroller.CheckUpdateListener() {
                 @Override
                 public void onCheckUpdateComplete() {
                     if (versionCtroller.needUpdate()) {
                         if (!notShowUpdate(versionCtroller)) {
                             UpgradeDialog upgradeDialog = createUpgradeDialog();
                             // The dialog is built even when it will not be shown.
                             if( isCanShowUpgradeDialog )upgradeDialog.show();
                         }
                     }
                 }
             });
         }
     }
     
     
     private UpgradeDialog createUpgradeDialog() {
         final VersionCtroller versionCtroller = ((BaseApp) activity.getApplication()).getVersionCtroller();
         UpgradeDialog.Builder builder = new UpgradeDialog.Builder( activity);
         builder.setAppName(versionCtroller.getAppName()).setVersionName(versionCtroller.getLastestVersionName())
                 .setUpdateTime(versionCtroller.getUpdateTime()).setTitle(R.string.update_show_title)
                 .setMessage(versionCtroller.getUpdateInfo())
                 .setTitle(R.string.update_found_new_version).setIcon(android.R.drawable.ic_dialog_info)
                 .setCancelable(true)
                 .setNegativeButton(R.string.update_cancel_update, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         UpgradeDialog dlg = (UpgradeDialog) dialog;
                         PreferenceStore mPreference = ((BaseApp) activity.getApplication()).getPreferenceStore();
                         VersionCtroller versionCtroller = ((BaseApp) activity.getApplication())
                                 .getVersionCtroller();
                         // Stores the latest version name when the user chose never to update this
                         // version; otherwise stores the not-update date; notShowUpdate later
                         // compares against these.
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
                         // When storage is not available, a toast is shown and the dialog stays
                         // open.
                         if (!FilePathProvider.makeSureDiskStorageAvailable()) {
                             Toast.makeText(activity, R.string.not_enough_space_tips, Toast.LENGTH_SHORT).show();
                         } else {
                             ((BaseApp) Configuration.getApplication()).getVersionCtroller().processUpdate();
                             dialog.dismiss();
                         }
                     }
                 });
         if (versionCtroller.forceUpdate()) {
             builder.hideRemindUpdate();
         }
         return (UpgradeDialog) builder.create();
     }

     /**
      * True when the stored skipped version equals the latest version name, or the stored date
      * equals getNotUpdateDate(); for example, skipping "2.1" hides the dialog until the latest
      * name changes. An empty stored version skips the first test.
      */
     private boolean notShowUpdate(VersionCtroller versionCtroller) {
         PreferenceStore mPreference = ((BaseApp) activity.getApplication()).getPreferenceStore();
         String versionCode = mPreference.get("nerver_update_version_code", "");
         boolean ret = false;
         if (versionCode != null && !versionCode.equals("")) {
             TSLog.v("versionCOde:" + versionCode + "," + versionCtroller.getLastestVersionName());
             if (versionCode != null && versionCode.equals(versionCtroller.getLastestVersionName())) {
                 return true;
             }
         }
         String versionDate = mPreference.get("last_not_update_version_date", "");
         if (versionDate != null && versionDate.equals(versionCtroller.getNotUpdateDate())) {
             TSLog.v("versionDate:" + versionDate + "," + versionCtroller.getNotUpdateDate());
             ret = true;
         }
         return ret;
     }
}
