/*
 * Uploads a local PNG, and on success shares the returned URL to the hot-star channel only. It
 * then shows a result tip on the owning activity. Every end of the chain re-enables touch and
 * dismisses the loading view: share finished, share error, upload cancelled and upload failed.
 * Upload statistics are reported with the same start time for both outcomes. The caller constructs
 * the uploader with an activity, calls uploadHeadImg, and can stop the work with cancelUploadTask.
 */
package com.tencent.qqpicshow.hotstars;

import android.text.TextUtils;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.listener.BaseJceTaskListener;
import com.tencent.qqpicshow.server.ShareShowPro;
import com.tencent.qqpicshow.task.PicShowApp.CommInterfaceRsp;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.qqpicshow.ui.activity.HotStarActivity;
import com.tencent.qqpicshow.ui.activity.ShareActivity;
import com.tencent.qqpicshow.upload.UploadReport;
import com.tencent.qqpicshow.upload.impl.UploadPictureResult;
import com.tencent.qqpicshow.upload.task.UploadPNGTask;
import com.tencent.qqpicshow.upload.task.UploadTask;
import com.tencent.qqpicshow.wns.LoginManager;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;

import java.io.File;

/**
 * @ClassName: RecommendPicUploader
 * @Description: 负责推荐的图片的上传
 */

public class RecommendPicUploader {
    private BaseActivity mActivity;

    /**
     * Holds only the latest task; a second upload replaces this reference, so cancelUploadTask
     * reaches only that one.
     */
    private UploadTask mUploadAvatarTask;

    public RecommendPicUploader(BaseActivity activity) {
        mActivity = activity;
    }

	public void uploadHeadImg(String path) {

		TSLog.d("filePath:" + path);
		// A null or empty path returns before any task is created, so no listener will fire.
		if (TextUtils.isEmpty(path)) {
			TSLog.w("fail to upload, filepath is null.");
			return;
		}

		final File file = new File(path);
		// Captured before the task runs, so upStatistics measures the whole upload on success and
		// failure alike.
		final long startTime = System.currentTimeMillis();
		final UploadReport uReport = new UploadReport();
		mUploadAvatarTask = new UploadPNGTask(file);

		mUploadAvatarTask
				.addTaskListener(new TaskListener<UploadPictureResult>() {

					@Override
					public void onTaskStart() {
						TSLog.d("onTaskStart");
					}

					@Override
					public void onTaskProgressUpdated(int percent, int total) {

					}


					@Override
					public void onTaskFinished(UploadPictureResult result) {
						TSLog.d("onTaskFinished, url:" + result.sURL);
						// Code 0 marks success. The loading view stays up until the share request
						// below answers.
						uReport.upStatistics(0,startTime,file.length());
						ShareShowPro.ShareShowParams paramw = new ShareShowPro.ShareShowParams();

			            paramw.picUrl = result.sURL;
			            paramw.summary ="";
			            paramw.isGif = false;
			            // Only the hot-star target is enabled; Qzone and Weibo are turned off.
			            paramw.shareToQzone(false).shareToWeibo(false).shareToHotStar(true);

			            ShareShowPro sharePro = new ShareShowPro();

			            sharePro.share(paramw, new BaseJceTaskListener<CommInterfaceRsp>() {

			                @Override
			                public void onTaskFinished(CommInterfaceRsp result) {
			                    enableTouch();
			                    mActivity.dismissLoadingView();
			                    // Success needs a non-null response whose code is 0; anything else
			                    // shows the retry tip.
			                    if (result != null && result.code == 0) {
			                        // 直接弹出成功
			                        mActivity.getCenterTips().showSuccess(
			                                mActivity.getString(R.string.recommend_success));
			                    } else {
			                        mActivity.getCenterTips().show(
			                                mActivity.getString(R.string.share_fail_retry), null, null);
			                    }
			                }

			                @Override
			                public void onError(int errCode, String msg) {
			                    enableTouch();
			                    mActivity.dismissLoadingView();
			                    mActivity.getCenterTips().show(
			                            mActivity.getString(R.string.recommend_failure), null, null);
			                }
			            });
						
					}


					@Override
					public void onTaskCancelled(UploadPictureResult result) {
						enableTouch();
						mActivity.dismissLoadingView();
					}

					@Override
					public void onTaskFailed(UploadPictureResult result,
							TaskException ex) {
						enableTouch();
						mActivity.dismissLoadingView();
						// 登录态失效
						if (ex.getErrorCode() == ShareActivity.ERROR_UIN_PASSWD_CHANGED) {
							LoginManager.getInstance().logout();
						}
						uReport.upStatistics(ex.getErrorCode(),startTime,file.length());
						mActivity.getCenterTips().show(ex.getMessage(), null, null);
					}

				});
		// Listeners are attached before run, so the start callback is not missed.
		mUploadAvatarTask.run();
	}
   

   
    public void cancelUploadTask() {
        // Does nothing when no upload has been started.
        if (mUploadAvatarTask != null) {
            mUploadAvatarTask.cancel();
            mUploadAvatarTask.removeAllTaskListeners();
        }
    }
    
    private void enableTouch(){
        // Only HotStarActivity exposes enableTouch; any other activity is left as is.
        if (mActivity instanceof HotStarActivity) {
            ((HotStarActivity)mActivity).enableTouch();
        }
    }

    public void clear() {
        // Releases the activity reference; cancelUploadTask does not do this itself.
        mActivity = null;
    }

}
