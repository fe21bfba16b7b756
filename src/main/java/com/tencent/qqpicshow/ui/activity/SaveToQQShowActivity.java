/*
 * Lets the user crop a picture to a fixed portrait frame, upload it and save it as their show
 * image on a remote service. Cropping runs on a background executor: the crop is scaled to 270x435
 * and written to the cache, then onSavePicSuccess uploads the file and savePicToQQShow sends the
 * resulting URL to the save request. The bResponseReturn flag is shared along this chain so that
 * only one save runs at a time; every failure exit sets it back to true, while success finishes
 * the screen instead. The crop frame's size comes from getCropViewInitRect, which the base crop
 * view reaches through getCropRectComputer.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.http.ScheduledExecutor;
import com.tencent.qqpicshow.listener.BaseJceTaskListener;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.server.SaveShowPro;
import com.tencent.qqpicshow.task.PicShowApp.CommInterfaceRsp;
import com.tencent.qqpicshow.ui.view.CropRectView;
import com.tencent.qqpicshow.ui.view.ShareNavBar;
import com.tencent.qqpicshow.upload.UploadReport;
import com.tencent.qqpicshow.upload.impl.UploadPictureResult;
import com.tencent.qqpicshow.upload.task.UploadJPGTask;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.wns.LoginManager;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.snslib.util.StringUtil;
import com.tencent.snslib.view.dialog.AlertDialogBuilder;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

public class SaveToQQShowActivity extends CropBaseActivity {

	/********save qqshow parms start********/
	private final static int QQSHOW_PICSHOW_WIDTH = 270;
	/**
	 * Target size of the saved picture; the scaled crop is always this size, and the frame drawn
	 * on screen keeps the same ratio.
	 */
	private final static int QQSHOW_PICSHOW_HEIGHT = 435;
	public final static Rect QQSHOW_DEST_RECT = new Rect(0, 0, 140, 226);
	private static final int MAX_NICK_NAME_SIZE = 6;
	/**
	 * Read from the "currentsuite" intent extra in onCreate, -1 when absent, and only used as the
	 * key in the success statistics event.
	 */
	private int mPackId = -1;
	/** Code 532 is retried once per screen; a later 532 fails like any other error. */
	private int mTryCount = 1;
	ShareNavBar mShareNavBar;
	private View containerView;

	/********save qqshow parms end********/

	private View.OnClickListener actionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveToShowClicked();
		}
	};
	//标记是否正在空tu
	private boolean isCroping = false;

	/**
	 * Positive button of the upgrade dialog: without a session id it sends the user to login,
	 * otherwise it opens the service's page in a VIEW intent with the URL-encoded session id put
	 * into the query.
	 */
	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			bResponseReturn = true;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			String sid = WnsDelegate.getSid();
			if (TextUtils.isEmpty(sid)) {
				goToLogin();
			} else {
				TSLog.d("user sid is available");
				String openQQShowUrl = "http://charge.example/charge-coins.jsp?sid=%s&g_f=19218#pt=2&pid=5";
				Uri url = Uri.parse(String.format(openQQShowUrl, URLEncoder.encode(sid)));
				intent.setData(url);
				gotoActivity(intent);
			}
		}
	};

	/**
	 * Guards against repeated saves: saveToShowClicked sets it false and returns early while it is
	 * false, and each error path, the crop failure paths and the upgrade dialog's buttons set it
	 * back to true.
	 */
	boolean bResponseReturn = true;

	/**
	 * Centres a frame with the 270:435 ratio inside the container, scaled to 4/5 of the largest
	 * size that fits. Example: a 540x960 container gives ratios 2.0 and 2.207, min 2.0*4/5 = 1.6,
	 * frame 432x696, left (540-432)/2 = 54, top (960-696)/2 = 132. It reads the container's
	 * measured size, so it gives a zero frame if called before layout.
	 */
	public Rect getCropViewInitRect(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		View picContainer = containerView;
		float w = picContainer.getWidth();
		float h = picContainer.getHeight();
		float ratio_w = w / QQSHOW_PICSHOW_WIDTH;
		float ratio_h = h / QQSHOW_PICSHOW_HEIGHT;
		float minRatio = Math.min(ratio_h, ratio_w) * 4/5;
		int cropWidth = (int)(QQSHOW_PICSHOW_WIDTH * minRatio);
		int cropHeight = (int)(QQSHOW_PICSHOW_HEIGHT * minRatio);
		int initLeft = (picContainer.getWidth() - cropWidth) / 2;
		int initTop = (picContainer.getHeight() - cropHeight) / 2;
		Rect r = new Rect(initLeft, initTop, initLeft + cropWidth, initTop
				+ cropHeight);
		TSLog.d("rect:" + r.toString());
		return r;

	}

	/**
	 * Subtitle is "nick(account)" with the nickname shortened to MAX_NICK_NAME_SIZE, or empty for
	 * an invalid account; it runs from onResume so the subtitle is refreshed after returning from
	 * login.
	 */
	private void setUinAndNick() {
		String account = WnsDelegate.getAccountName();
		String nickName = WnsDelegate.getNickName();

		if (LoginManager.getInstance().isAccountValid(account)) {
			mShareNavBar.setSubTitle(String.format("%s(%s)", StringUtil.getElipseStringWide(nickName, MAX_NICK_NAME_SIZE), account));
		} else {
			mShareNavBar.setSubTitle("");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_to_qqshow_activity_layout);
		mShareNavBar = (ShareNavBar) findViewById(R.id.id_share_navbar);
		containerView = findViewById(R.id.id_outer_container);
		mShareNavBar.setActionBtnListener(actionListener);
		mPackId = savedIntent.getIntExtra("currentsuite", -1);
		// On failure the screen stays up only until the tip's callback fires, then finishes.
		boolean success = initBitmapAndCropView();
		if (!success) {
			mCenterTips.show(getString(R.string.open_bitmap_file_error), null, new Listener<Object>() {
				@Override
				public void onUpdate(Object newObj) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUinAndNick();
	}

	/**
	 * 图片保存成果，图片位置 fileNameInCache，只能包名下的文件，否则不能访问
	 *
	 * @param fileNameInCache
	 */
	public void onSavePicSuccess(String fileNameInCache) {
		isCroping = false;
		TSLog.d("upload file path fileNameInCache:" + fileNameInCache);
		File f = new File(fileNameInCache);
		if (f.exists() && f.canRead()) {
			uploadPicFile(f);
			showLoadingView(getString(R.string.wait_for_saving_qqshow));
		} else {
			mCenterTips.show(getString(R.string.taost_crop_img_fail), null, null);
			bResponseReturn = true;
		}
	}
	/**
	 * 如果剪裁图片水平居中有问题，重载这个方法
	 */
	@Override
	protected void center() {
		if (mBitmap == null) {
			return;
		}
		getCropViewInitRect();

		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		matrix.mapRect(rect);
		float deltaX = 0, deltaY = 0;

		float rect_width = rect.width();
		float rect_height = rect.height();
		
		int view_width = mScreenWidth;
		if (rect_width < view_width) {
			deltaX = (view_width - rect_width) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < view_width) {
			deltaX = view_width - rect.right;
		}
		int view_height = containerView.getHeight();
		if (rect_height < view_height) {
			deltaY = (view_height - rect_height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < view_height) {
			deltaY = view_height - rect.bottom;
		}
		postTran(deltaX, deltaY + 0.5f);
	}

	/**
	 * 保存到qqshow按钮点击事件
	 */
	private void saveToShowClicked() {
		// Order of checks: busy flag, then network, then login; only after all pass is the flag
		// cleared, so early returns leave the button usable.
		if (!bResponseReturn) {
			return;
		}
		
		if (!NetworkUtil.isNetworkAvailable()) {
			mCenterTips.show(getString(R.string.hint_network_not_available), null, null);
			return;
		}
		if (mCenterTips != null) {
			mCenterTips.dismissTips();
			if (!WnsDelegate.hasLoggedIn()) {
				mCenterTips.show(getString(R.string.fail_unlogin_login_retry), null, new Listener<Object>() {
					@Override
					public void onUpdate(Object newObj) {
						goToLogin();
					}
				});
				return;
			}
		}
		bResponseReturn = false;

			if (!isCroping)
					ScheduledExecutor.getInstance().schedule(new Runnable() {
						public void run() {
							try {
								// The nav bar height is passed to the base crop, and the crop is
								// then stretched to the fixed 270x435 output; the source bitmap is
								// recycled right after scaling and the scaled one right after it
								// is saved, so neither can be reused later.
								Bitmap fianBitmap = getCropBitmap(mShareNavBar.getHeight());

								Bitmap bm = BitmapUtil.createScaledBitmap(fianBitmap, QQSHOW_PICSHOW_WIDTH, QQSHOW_PICSHOW_HEIGHT , true);
								if (fianBitmap != null) {
									fianBitmap.recycle();
								}
								if (bm != null) {
									String path = saveDrawableToCache(bm);
									bm.recycle();
									onSavePicSuccess(path);
								} else {
									TSLog.e("crop and save exceptions");
									mCenterTips.show(getString(R.string.taost_crop_img_fail), null, null);
									bResponseReturn = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
								TSLog.e("crop and save exceptions");
								mCenterTips.show(getString(R.string.taost_crop_img_fail), null, null);
								bResponseReturn = true;
							}

						}
					}, 0);


	}

	private void goToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		gotoActivity(intent);
	}

	/**
	 * 发送图片到qqshow
	 *
	 * @param picUrl
	 */
	public void savePicToQQShow(final String picUrl) {

		SaveShowPro.SaveShowParams params = new SaveShowPro.SaveShowParams();
		params.specialItemNo = 0;
		params.itemUsed = null;
		params.picUrl = picUrl;
		SaveShowPro save = new SaveShowPro();
		TSLog.d("save pic to picshow:" + picUrl);
		save.save(params, new BaseJceTaskListener<CommInterfaceRsp>() {

			@Override
			public void onError(int retCode, String msg) {
				TSLog.d("retCode:" + retCode);
				// Stays -1 for the branches that deal with the error themselves (retry, the -7022
				// tip, the upgrade dialog); the other branches set a string resource id, which is
				// positive, so the shared failure block below runs for them.
				int errorCode = -1;
				if (retCode == 532 && mTryCount-- > 0) {
					TSLog.d("retry save qqshow");
					savePicToQQShow(picUrl);
				} else if (retCode == -7022) {
					mCenterTips.show(getString(R.string.tips_not_support_phone_red_diamond_save), null, null);
					dismissLoadingView();
					bResponseReturn = true;
				} else if (retCode == -7016 || retCode == -7017) {
					// 提示用户升级
					AlertDialogBuilder builder = AlertDialogBuilder.builderWithTitle(SaveToQQShowActivity.this);
					builder.setTitle(R.string.label_upgrade_toqqshow).setMessage(R.string.tips_saveqqshow_need_qqshow)
							.setPositiveButton(R.string.btn_upgrade_qqshow, confirmListener).setNegativeButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							bResponseReturn = true;
						}
					});
					dismissLoadingView();
					// The dialog is shown only while the activity is active; the loading view is
					// dismissed either way.
					if (isActive) {
						builder.create().show();
					}
				} else if (retCode == 515 || retCode == 516 || retCode == 513) {
					errorCode = R.string.toast_network_not_stable;
				} else if (retCode == -1003) {
					errorCode = R.string.saveqqshow_frequency_limit;
				} else {
					errorCode = R.string.toast_save_to_qqshow_fail;
				}
				if (errorCode > 0) {
					dismissLoadingView();
					TSLog.d("save to qqshow fail" + retCode);
					mCenterTips.show(getString(errorCode), null, null);
					bResponseReturn = true;
				}
			}

			@Override
			public void onTaskFinished(CommInterfaceRsp t_shareShowRsp) {
				if (t_shareShowRsp == null || t_shareShowRsp.code != 0) {
					// A null reply is turned into Integer.MAX_VALUE - 1, which no branch matches,
					// so it ends in the generic save-failure message.
					onError(t_shareShowRsp == null ? Integer.MAX_VALUE - 1 : t_shareShowRsp.code, "");
					bResponseReturn = true;
				} else {
					TSLog.d("save to qqshow success, packId:" + mPackId);
					dismissLoadingView();
					HashMap<String, String> dataMap = new HashMap<String, String>();
					// Reports the pack id with value "0" under the "stat_saveshow" event before
					// the success tip; the screen finishes when that tip's callback fires.
					dataMap.put(Integer.toString(mPackId), Integer.toString(0));
					AnalysisAdapter.getInstance().reportEvent(SaveToQQShowActivity.this, "stat_saveshow", dataMap);
					mCenterTips.showSuccess(getString(R.string.toast_save_to_qqshow_success), new Listener<Object>() {
						@Override
						public void onUpdate(Object newObj) {
							finish();
						}
					});
				}
			}
		});
	}

	/**
	 * Shows the upload error's own message, or a generic retry message when it is empty, and
	 * re-enables saving; the code is not used.
	 */
	private void handleError(int code, String errMsg) {
		dismissLoadingView();
		String s = TextUtils.isEmpty(errMsg) ? getString(R.string.upload_pic_fail_please_retry) : errMsg;
		mCenterTips.show(s, null, null);
		bResponseReturn = true;
	}

	/**
	 * 上传文件，失败或成功的处理.调用 savePicToQQshow接口
	 *
	 * @param f
	 */
	public void uploadPicFile(final File f) {
		TSLog.d("upload file:" + f.getAbsolutePath());
		final long start = System.currentTimeMillis();
		final UploadReport uReport = new UploadReport();
		UploadJPGTask uploadAvatarTask = new UploadJPGTask(f);
		uploadAvatarTask.addTaskListener(new TaskListener<UploadPictureResult>() {

			@Override
			public void onTaskStart() {
				TSLog.d("upload file, task start");
			}

			@Override
			public void onTaskProgressUpdated(int totalSize, int currentSize) {
				TSLog.v("upload file, onTaskProgressUpdated, totalSize:" + totalSize + ",currentSize:" + currentSize);

			}

			@Override
			public void onTaskFinished(UploadPictureResult result) {
				TSLog.d("upload file, SUCCESS, result:" + result.sURL);
				uReport.upStatistics(0, start, f.length());
				savePicToQQShow(result.sURL);
				try {
					f.delete();// 成功后删除
				} catch (Exception e) {
					TSLog.d("delete file error");
				}
			}

			@Override
			public void onTaskCancelled(UploadPictureResult result) {
				TSLog.d("upload file, onTaskCancelled,result" + result.sURL);
			}

			@Override
			public void onTaskFailed(UploadPictureResult result, TaskException ex) {
				TSLog.d("upload file, FAILURE, result:" + result + ",ex:" + ex);
				uReport.upStatistics(ex.getErrorCode(), start, f.length());
				handleError(ex.getErrorCode(), ex.getMessage());
			}
		});
		uploadAvatarTask.run();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBitmap();
	}

	@Override
	public CropRectView.CropViewConfiguration getCropRectComputer() {
		return computorRect;
	}
	/**
	 * Tells the crop view to use its maximum scale and to ignore the given size, always taking the
	 * frame from getCropViewInitRect.
	 */
	private CropRectView.CropViewConfiguration computorRect =  new CropRectView.CropViewConfiguration() {
      public boolean useMaxScale() {
          return true;
      }

      public Rect computeCropRect(int width, int height) {
          return getCropViewInitRect();
      }
	};
}
