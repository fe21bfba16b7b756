/*
 * Base activity for emoji screens, with checks for network and WeChat and two ways of sharing to
 * WeChat Moments. Both share methods first require a login and open LoginActivity otherwise.
 * Unlock flags live in the preference store named PREF_NAME: the Moments unlock flag is set before
 * sending and cleared if the send fails, and isOreoUnlock reads the oreo flag. The GIF share
 * uploads the file first and shares the URL the upload returns.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.upload.impl.UploadPictureResult;
import com.tencent.qqpicshow.upload.task.UploadGIFTask;
import com.tencent.qqpicshow.wns.LoginManager;
import com.tencent.qqpicshow.wxapi.WXShare;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.util.BitmapUtil;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.snslib.view.dialog.AlertDialogBuilder;

import java.io.File;

public class EmojiBaseActivity extends BaseActivity {
	public static final String  PREF_NAME = "qq_xiangji_inter_demotion";
	
	public static final String  PREF_KEY_UNLOCK_OREO_ = "unlock_oreo";	
	public static final String  PREF_KEY_UNLOCK_SHARE_WEIXIN = "unlock_weixin";
	public static final String  PREF_KEY_UNLOCK_SHARE_QZONE = "unlock_qzone";
	public static final String  PREF_KEY_SHARE_WEIXIN = "is_first_share_weixin";
	public static final String  PREF_KEY_SHARE_QZONE = "is_first_share_qzone";
	
	/**
	 * Returns false and shows a network hint when no network is available; callers should stop on
	 * false.
	 */
	public boolean checkNetwork() {
		if (!NetworkUtil.isNetworkAvailable()) {
			mCenterTips.showTextTip(getString(R.string.hint_network_not_available));
			return false;
		}
		return true;
	}
	/**
	 * When WeChat is missing, shows a dialog whose positive button opens an app-store page for it,
	 * and returns false.
	 */
	public boolean checkWechatInstalled() {
		WXShare wxShare = new WXShare(this);
		if (!wxShare.isWxAppInstalled()) {
			AlertDialogBuilder builder = AlertDialogBuilder.builderWithTitle(this);
			View shareView = View.inflate(this, R.layout.weixin_uninstall , null);
			builder.setView(shareView)
			.setTitle(R.string.title_weixin_uninstall)
			.setIcon(R.drawable.alert_icon)
			.setPositiveButton(R.string.weixin_install, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri url = Uri.parse("http://android.myapp.com/android/appdetail.jsp?appid=48157");
					intent.setData(url);
					gotoActivity(intent);
				}
			}).setNegativeButton(R.string.label_cancel, null);
			builder.create().show();
			return false;
		}
		return true;
	}
	/**
	 * Shares a fixed icon image with a fixed link. The icon is written once from the wxcircle_icon
	 * drawable into the temp storage path and reused on later calls.
	 */
	public void shareToWechatFriendCycleUnlockDEmotion() {
		if (!checkLoginStatus()) return ;
		String filename = "picshow_wxcircle_icon.jpg";
		String targetpath = Configuration.getTempStoragePath();			
		targetpath+="/" + filename;
		File targetFile = new File(targetpath);
		if(!targetFile.exists())
		{
			Bitmap icon = BitmapUtil.loadBitmapFromResources(getResources(), R.drawable.wxcircle_icon);
			if(icon != null && !icon.isRecycled())
			{
				boolean result = com.tencent.qqpicshow.util.BitmapUtil.saveBitmap(icon, targetpath);
				if(icon!=null && !icon.isRecycled())
				{
					icon.recycle();
				}
				// If the icon cannot be written, the share is abandoned without any message.
				if(!result)
					return;
			}
			else
				return;
		}
		WXShare wxShare = new WXShare(this);
		// The unlock flag is set before sending and reset to false if
		// sendToFriendCycleWithWebObject reports failure.
		PreferenceManager.getPreferenceStoreByName(PREF_NAME).putBoolean(PREF_KEY_UNLOCK_SHARE_WEIXIN, true);
		boolean b = wxShare.sendToFriendCycleWithWebObject(getString(R.string.share2weixin_circle_description_unlock)	, targetpath , "http://camera.example/weixin");
		if (!b) {
			PreferenceManager.getPreferenceStoreByName(PREF_NAME).putBoolean(PREF_KEY_UNLOCK_SHARE_WEIXIN, false);
			mLoadingView.dismissTips();
			mCenterTips.showFail("分享失败");
		}else
		{
			AnalysisAdapter.getInstance()
			.reportEvent(EmojiBaseActivity.this ,"stat_demoji_share_wxcircle");
		}
	}
	/**
	 * Uploads the file as a GIF with use type 2, then shares the local file together with the
	 * sShareURL from the upload result. Cancellation or failure only shows "分享失败" (share failed).
	 */
	public void  shareToWechatFriendCycle(String filepath ) {
		if (!checkLoginStatus()) return ;
		mLoadingView.showLoadingView("加载中...");
		final WXShare wxShare = new WXShare(this);
		final File file = new File(filepath);
		
		UploadGIFTask uploadGifTask = new UploadGIFTask(file);
		uploadGifTask.setUseType(2);
		uploadGifTask.addTaskListener(new TaskListener<UploadPictureResult>() {
			@Override
			public void onTaskStart() {
				TSLog.d("upload file, task start");
			}
			
			@Override
			public void onTaskProgressUpdated(int totalSize, int currentSize) {
			}
			
			@Override
			public void onTaskFinished(UploadPictureResult result) {
				mLoadingView.dismissTips();
				boolean b = wxShare.sendToFriendCycleWithWebObject(getString(R.string.share2weixin_circle_description), filepath , result.sShareURL);
				if (!b) {
					mLoadingView.dismissTips();
					mCenterTips.showFail("分享失败");
				}else
				{
					AnalysisAdapter.getInstance()
					.reportEvent(EmojiBaseActivity.this ,"stat_demoji_share_wxcircle");
				}
			}
			
			@Override
			public void onTaskCancelled(UploadPictureResult result) {
				mLoadingView.dismissTips();
				mCenterTips.showFail("分享失败");
			}
			
			@Override
			public void onTaskFailed(UploadPictureResult result, TaskException ex) {
				mLoadingView.dismissTips();
				mCenterTips.showFail("分享失败");
			}
		});
		uploadGifTask.run();
	}
	
	/**
	 * When not logged in, starts LoginActivity and returns false, so the share is not retried
	 * automatically after login.
	 */
	private boolean checkLoginStatus() {
		if(!LoginManager.getInstance().hasLogin())
		{
			Intent intent = new Intent(this , LoginActivity.class);
			startActivity(intent);
			return false;
		}
		return true;
	}
	
	protected boolean isOreoUnlock()
	{
		// Reads as locked (false) until the unlock_oreo key has been stored as true.
		return PreferenceManager.getPreferenceStoreByName(EmojiBaseActivity.PREF_NAME).getBoolean(EmojiBaseActivity.PREF_KEY_UNLOCK_OREO_, false);
	}
}
