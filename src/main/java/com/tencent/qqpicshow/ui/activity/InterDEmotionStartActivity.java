/*
 * Lets the user put a face on each of two model figures and then build an interactive animated
 * emoji from them. Tapping a model's head sets it as the current target and opens the camera,
 * either directly or after a confirm dialog. The face that comes back is applied to that target in
 * one of two ways: a history face is decoded here and paired with its stored outline, and a new
 * face goes to EmojiHelper.saveFaceImg, which calls back OnFaceSaved. Once both models report
 * their data ready, the OK layout is enabled, and tapping it hands both faces to EmojiLoader and
 * opens InteractiveEmojiActivity. Material download callbacks arrive through onUpdate and are
 * posted to mHandler, which drives the progress text.
 */
package com.tencent.qqpicshow.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.emoji.EmojiHelper;
import com.tencent.qqpicshow.emoji.EmojiLoader;
import com.tencent.qqpicshow.listener.OnFaceSavedListener;
import com.tencent.qqpicshow.listener.OnModelHeadClickedListener;
import com.tencent.qqpicshow.mgr.InterDEmojiManager;
import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.HistoryOutlines;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.model.downloadable.InterDemojiItemDownloadable;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.ui.dialog.AbstractDialog;
import com.tencent.qqpicshow.ui.dialog.CAlertDialog;
import com.tencent.qqpicshow.ui.view.SingleModelView;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterDEmotionStartActivity extends BaseActivity implements View.OnClickListener,
		OnModelHeadClickedListener, OnFaceSavedListener, Listener<DownloadMsg> {

	public static final String INTENT_KEY_DYNAMIC_DEMOTION = "intent_key_dynamic_demotion";
	public static final String BUNDLE_KEY_MASK_ID = "bundle_key_mask_id";
	public static final String BUNDLE_KEY_PHOTO_PATH = "bundle_key_photo_path";

	public static final String PREF_KEY_IS_FIRST_LOAD_APP = "is_first_load_app";

	public static final String PREF_NAME = "qq_xiangji_inter_demotion";
	private static final String PREF_KEY_INTRODUCE = "is_first_click_next_step";

	private static final int MSG_ID_UPDATE = 1;
	private static final int MSG_ID_ENABLE_CLICK = 2;

	/**
	 * Sent when starting CameraActivity, and matched in onActivityResult together with
	 * HistoryFaceActivity.RESULT_CODE_FACE_PATH before any returned face is applied.
	 */
	public static final int REQUEST_CODE_IDYNAMIC_DEMOTION = 43983;
	public static final int RESULT_CODE_IDYNAMIC_DEMOTION = 43984;

	public static final int ByteToKB = 1024;

	private SingleModelView mLeftModel;
	private SingleModelView mRightModel;

	/**
	 * Model whose head was tapped last. It is set in onModelHeadClicked before the dialog or
	 * camera opens, and every face that comes back is applied to this view.
	 */
	private SingleModelView mCurSelView;

	private ImageView mNextStepButton;
	private LinearLayout mOkLayout;
	private ImageView mBackButton;

	private RelativeLayout mBottomLayout;

	private RelativeLayout mMidLayout;
	// update views
	private TextView mDownloadedTextView;

	// data in
	private boolean mFromOtherApp;

	/*from weixin*/
	private boolean mFromWeixin;
	/*from qzone*/
	private boolean mFromQZone;

	/**
	 * Request code used when InteractiveEmojiActivity is started for a result. onActivityResult
	 * then passes its capture path back to this screen's caller.
	 */
	private final static int RESULT_INTER_DEMOTION = 0;

	private InterDEmojiManager mInterDEmojiManager;

	/**
	 * Replaced in initData by the manager's list. The size, progress and report loops all skip
	 * null entries.
	 */
	private List<InterDemojiItemDownloadable> mDownloadAbles = new ArrayList<InterDemojiItemDownloadable>();
	private String mDownloadFormatString;
	/**
	 * Starts at 0. The handler compares the summed downloaded size against it to detect
	 * completion, and updateUIDownload divides by it for the percentage.
	 */
	private long mTotalSize = 0;

	/**
	 * Blocks further head taps while a dialog or the camera is pending. It is cleared by the
	 * dialog's dismiss listener or by the delayed MSG_ID_ENABLE_CLICK message.
	 */
	private boolean isClicked = false;

	/**
	 * Created on the thread that builds the activity, so download callbacks posted here run their
	 * view updates on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_ID_UPDATE:
				DownloadMsg d = (DownloadMsg) msg.obj;
				// Completion is checked first, and the case breaks out so that a final progress or
				// error message does not also update the text or show a second tip.
				long downloadedSize = caculateDownloadedSize();
				if (downloadedSize == mTotalSize) {
					mDownloadedTextView.setVisibility(View.GONE);
					mCenterTips.show("更新完毕", null, null);
					setClickable(true);
					break;
				}
				if (d.isProgress()) {
					updateUIDownload(caculateDownloadedSize());
				}

				if (d.isError()) {
					mCenterTips.show("网络不给力", null, null);
					mDownloadedTextView.setVisibility(View.GONE);
					setClickable(true);
					doReport();
				}
				break;
			// Posted from onResume, so head taps become possible again half a second after the
			// screen returns to the foreground.
			case MSG_ID_ENABLE_CLICK:
				isClicked = false;
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interdemotion_start_layout);
		initUI();
		initData();
		showPromotionPageDelayed();
	}

	/**
	 * Reads the three source flags from the launch intent, which are later forwarded when
	 * building. It then refreshes materials and takes the manager's download list, asking for the
	 * update index only when that list is null or empty.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null && intent.getBooleanExtra("IsFromOtherApp", false)) {
			mFromOtherApp = true;
		}

		if (intent != null && intent.getBooleanExtra("IsFromWeixin", false)) {
			mFromWeixin = true;
		}

		if (intent != null && intent.getBooleanExtra("IsFromQZone", false)) {
			mFromQZone = true;
		}

		mInterDEmojiManager = InterDEmojiManager.getInstance();
		mInterDEmojiManager.updateMaterials();
		mDownloadAbles = mInterDEmojiManager.getDownloadables();
		mDownloadFormatString = getString(R.string.update_materials_downloaded_size);

		if (mDownloadAbles == null || mDownloadAbles.size() <= 0) {
			mInterDEmojiManager.tryGetUpdateIndex();
		}
	}

	private void initUI() {
		mLeftModel = (SingleModelView) findViewById(R.id.idemotion_left_model);
		mRightModel = (SingleModelView) findViewById(R.id.idemotion_right_model);

		mLeftModel.setHeadImage(R.drawable.idemotion_default_left_head_img);
		mRightModel.setHeadImage(R.drawable.idemotion_default_right_head_img);

		mLeftModel.setBodyImage(R.drawable.idemotion_left_body);
		mRightModel.setBodyImage(R.drawable.idemotion_right_body);

		mNextStepButton = (ImageView) findViewById(R.id.idemotion_next_step_btn);
		mOkLayout = (LinearLayout) findViewById(R.id.ok_bkg);

		mBackButton = (ImageView) findViewById(R.id.back);
		mBottomLayout = (RelativeLayout) findViewById(R.id.idemotion_bottom_layout);
		mMidLayout = (RelativeLayout) findViewById(R.id.idemotion_mid_layout);
		mDownloadedTextView = (TextView) findViewById(R.id.idemotion_update_tv);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMidLayout
				.getLayoutParams();

		// measure(0, 0) passes an UNSPECIFIED spec, so the measured heights are the layouts'
		// natural sizes before the first layout pass.
		mBottomLayout.measure(0, 0);
		mMidLayout.measure(0, 0);

		// Half of the height left after removing twice the bottom layout, the mid layout and 50dp.
		// For example, with a screen of 1280, a bottom of 100, a mid of 600 and 50dp equal to
		// 100px, the margin is (1280 - 200 - 600 - 100) / 2 = 190.
		layoutParams.bottomMargin = (int) (0.5f * (mScreenHeight
				- mBottomLayout.getMeasuredHeight() * 2
				- mMidLayout.getMeasuredHeight() - Util.dip2px(
				getApplicationContext(), 50)));

		mLeftModel.setOnModelHeadClickedListener(this);
		mRightModel.setOnModelHeadClickedListener(this);
		mOkLayout.setOnClickListener(this);
		mBackButton.setOnClickListener(this);

		// The OK layout stays disabled until checkIsDataReady finds both models ready.
		mOkLayout.setEnabled(false);
		mRightModel.setLeftMargin();
		// 设置按钮为半透明
		Util.setViewBgAlpha(mNextStepButton, 0.5f);
		Util.setViewBgAlpha(mOkLayout, 0.5f);

		mOkLayout.setEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.sendEmptyMessageDelayed(MSG_ID_ENABLE_CLICK, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what the two model views hold once the screen is gone.
		mLeftModel.recycle();
		mRightModel.recycle();
	}

	/**
	 * 抽取面具后返回
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TSLog.d("result back, data:" + data);
		// Only face results from the camera request are handled here. Any other request is checked
		// against the build request below.
		if (REQUEST_CODE_IDYNAMIC_DEMOTION == requestCode
				&& HistoryFaceActivity.RESULT_CODE_FACE_PATH == resultCode) {
			if (data != null) {
				findViewById(R.id.hint_image).setBackgroundResource(
						R.drawable.idemotion_add_head_img_next);
				String photoPath = data
						.getStringExtra("intent_key_face_path");
				int maskId = data.getIntExtra(
						"dynamic_select_facefeature_index", -1);
				int type = data
						.getIntExtra(
								"picdatatype",
								-1);
				TSLog.d("photoPath:" + photoPath + ",id:" + maskId + ",type:"
						+ type);

				// 如果是最近抓的图片
				if (type == 0) {
					Bitmap faceBitmap = BitmapUtil.getBitmapFromFile(new File(
							photoPath), 800,
							800, false);
					HistoryOutlines outlines = EmojiHelper.getInstance()
							.getOutlinesFromHistory(photoPath);
					if (outlines != null && mCurSelView != null) {
						showLoadingView(getString(R.string.face_building));
						mCurSelView.setOutline(EmojiHelper.getInstance()
								.getOutlinesByHeadId(outlines.faceIndex));
						mCurSelView.setHeadBitmap(faceBitmap,
								outlines.faceIndex,
								new SingleModelView.OnHeadBitmapCreatedListener() {
									public void onHeadBitmapCreated() {
										dismissLoadingView();
										checkIsDataReady();
									}
								});
					}

				}
				// 抓取新人脸图
				else if (1 == type) {
					if (!TextUtils.isEmpty(photoPath)) {
						// 抽取的时候禁止点击
						setClickable(false);
						showLoadingView(getString(R.string.face_building));
						EmojiHelper.getInstance().saveFaceImg(photoPath,
								maskId, this);
					}
				}
			}
		} else if (requestCode == RESULT_INTER_DEMOTION && resultCode == RESULT_OK && data != null) {
			String path = data.getStringExtra("capture_result");
			if (!TextUtils.isEmpty(path)) {
				Intent intent = new Intent();
				intent.putExtra("capture_result", path);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			super.onBackPressed();
			break;
		case R.id.ok_bkg:
			tryBuildIDemotion();
			break;
		}
	}

	/**
	 * 检查是否两个model的人脸data都已经准备好，并且更新按钮的透明度
	 */
	private void checkIsDataReady() {
		// Both models must be ready before the OK layout becomes fully opaque and enabled.
		// Otherwise the OK layout and the next button are dimmed to half alpha.
		if (mLeftModel.isDataReady() && mRightModel.isDataReady()) {
			// 记录已不是第一次点击下一步
			if (PreferenceManager.getPreferenceStoreByName(PREF_NAME)
					.getBoolean(PREF_KEY_INTRODUCE, true)) {
				PreferenceManager.getPreferenceStoreByName(PREF_NAME)
						.putBoolean(PREF_KEY_INTRODUCE, false);
			}

			Util.setViewBgAlpha(mNextStepButton, 1.0f);
			Util.setViewBgAlpha(mOkLayout, 1.0f);
			mOkLayout.setEnabled(true);

			findViewById(R.id.hint_image).setBackgroundResource(
					R.drawable.idemotion_add_head_img_three);
		} else {
			Util.setViewBgAlpha(mNextStepButton, 0.5f);
			Util.setViewBgAlpha(mOkLayout, 0.5f);
			mOkLayout.setEnabled(false);
		}
	}

	/**
	 * 人脸图保存完成后回调，设置到当前选中的model上
	 */
	public void OnFaceSaved(Bitmap faceBitmap, int maskId) {

		// A missing target or an unusable bitmap ends the extraction: a tip is shown, clicks are
		// restored and the loading view is dismissed.
		if (mCurSelView == null || faceBitmap == null
				|| faceBitmap.isRecycled()) {
			mCenterTips
					.show(getString(R.string.fail_to_get_face_img), null, null);
			setClickable(true);
			dismissLoadingView();
		} else {
			mCurSelView.setOutline(EmojiHelper.getInstance()
					.getOutlinesByHeadId(maskId));
			mCurSelView.setHeadBitmap(faceBitmap, maskId,
					new SingleModelView.OnHeadBitmapCreatedListener() {
						public void onHeadBitmapCreated() {
							checkIsDataReady();
							// 抽取完成后恢复点击
							setClickable(true);
							dismissLoadingView();
						}
					});
		}

	}

	/**
	 * 头像点击
	 */
	@Override
	public void onModelHeadClicked(int status, SingleModelView view) {
		if (!isClicked) {
			mCurSelView = view;
			// Status 1 asks for confirmation before opening the camera, and status 2 opens it at
			// once. Any other status only changes mCurSelView and still reports the click event,
			// without setting isClicked.
			switch (status) {
			case 1:

				isClicked = true;
				showSelDialog();
				break;
			case 2:

				isClicked = true;
				fetchFaceImage();
				break;
			}

			AnalysisAdapter.getInstance().reportEvent(this,
					"stat_interdemotion_click_model_face");
		}
	}

	private void fetchFaceImage() {
		Intent intent1 = new Intent(InterDEmotionStartActivity.this,
				CameraActivity.class);
		intent1.putExtra("dynamic_face_type", 1);
		intent1.putExtra("dmotion_capture", true);
		gotoActivityForResult(intent1, REQUEST_CODE_IDYNAMIC_DEMOTION);
	}

	/**
	 * 开始制作动态表情，准备好两个人脸数据后进入InteractiveEmojiActivity
	 */
	private void tryBuildIDemotion() {
		// Index 0 is always the left model and index 1 the right model, in both arrays, so each
		// face stays paired with its own outline.
		Bitmap[] faceBitmaps = new Bitmap[2];
		float[][] outlines = new float[2][];
		faceBitmaps[0] = mLeftModel.getBitmap();
		faceBitmaps[1] = mRightModel.getBitmap();
		outlines[0] = mLeftModel.getOutline();
		outlines[1] = mRightModel.getOutline();
		EmojiLoader.getInstance().prepareTaskParam(faceBitmaps, outlines);
		Intent intent = new Intent(this, InteractiveEmojiActivity.class);
		// True if any of the three source flags is set. In that case the build screen is started
		// for a result so that its capture path can be relayed back to the caller.
		if (mFromOtherApp | mFromWeixin | mFromQZone) {
			intent.putExtra("IsFromOtherApp", mFromOtherApp);
			intent.putExtra("IsFromWeixin", mFromWeixin);
			intent.putExtra("IsFromQZone", mFromQZone);
			gotoActivityForResult(intent, RESULT_INTER_DEMOTION);
		} else {
			gotoActivity(intent);
		}

		AnalysisAdapter.getInstance().reportEvent(this,
				"stat_interdemotion_start_build");
	}

	@SuppressWarnings("deprecation")
	private void showSelDialog() {
		CAlertDialog.Builder builder = new CAlertDialog.Builder(this);
		builder.setTitle(getString(R.string.charm_value_repot_tip_title));
		builder.setMessage(getString(R.string.change_face_content));
		builder.setPositiveButton(getString(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						fetchFaceImage();
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AbstractDialog dialog = builder.create();
		dialog.show();

		// Fires on confirm and on cancel alike, so head taps are unblocked however the dialog
		// closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				isClicked = false;
			}

		});
	}

	/**
	 * Toggles only the model heads. The OK layout is governed separately by checkIsDataReady.
	 */
	private void setClickable(boolean clickable) {
		if (mLeftModel != null)
			mLeftModel.setIsClickable(clickable);
		if (mRightModel != null)
			mRightModel.setIsClickable(clickable);
	}

	/**
	 * Blocks head taps and shows 0% before registering this activity on each downloadable and
	 * starting its download.
	 */
	private void startDownloadMaterials() {
		setClickable(false);
		updateUIDownload(0);
		mDownloadedTextView.setVisibility(View.VISIBLE);
		for (InterDemojiItemDownloadable downloadAble : mDownloadAbles) {
			if (downloadAble != null) {
				downloadAble.addStateListener(this);
				downloadAble.startDownload();
			}
		}
	}

	private void updateUIDownload(long downloadedSize) {
		// The float division keeps the fraction. For example, 512 of 2048 gives 0.25 * 100 = 25%.
		int percentage = (int) ((downloadedSize / (1.0f * mTotalSize)) * 100);
		TSLog.d("percentage:" + percentage);
		String showString = mDownloadFormatString + "("
				+ Integer.toString(percentage) + "%)";
		mDownloadedTextView.setText(showString);
	}

	private long getTotalSize() {
		// Adds the catalogue size of each item the manager knows, skipping ids it cannot find. The
		// sum is built in an int and widened to long on return.
		int totalSize = 0;
		for (InterDemojiItemDownloadable downloadAble : mDownloadAbles) {
			TSLog.d("step 1");
			if (downloadAble != null) {
				DEmojiItem item = InterDEmojiManager.getInstance().getItemById(
						downloadAble.getItemId());
				TSLog.d("step 2, item:" + item);
				if (item != null) {
					totalSize += item.size;
					TSLog.d("step 3, totalSize:" + totalSize);
				}
			}
		}
		return totalSize;
	}

	@Override
	public void onUpdate(DownloadMsg d) {
		// Only forwards the message. All view work happens in mHandler, whatever thread the
		// downloadable calls from.
		Message msg = mHandler.obtainMessage(MSG_ID_UPDATE);
		msg.obj = d;
		mHandler.sendMessage(msg);
	}

	private void doReport() {
		// Every item id is put under the same key, so the map ends up with one entry, holding the
		// last non-null item's id.
		HashMap<String, String> dataMap = new HashMap<String, String>();
		if (mDownloadAbles != null && mDownloadAbles.size() > 0) {
			for (InterDemojiItemDownloadable downloadable : mDownloadAbles) {
				if (downloadable != null) {
					dataMap.put("download_key_interdemoji",
							Integer.toString(downloadable.getItemId()));
				}
			}
		}
		AnalysisAdapter.getInstance().reportEvent(this,
				"stat_download", dataMap);
	}

	/**
	 * Helper method to calculate the current downloaded size of all items,
	 * from each item's download percentage and size.
	 * 
	 * @return the summed downloaded size
	 */
	private long caculateDownloadedSize() {
		long downloadedSize = 0;
		for (InterDemojiItemDownloadable downloadAble : mDownloadAbles) {
			if (downloadAble != null) {
				DEmojiItem item = InterDEmojiManager.getInstance().getItemById(
						downloadAble.getItemId());
				// The download state is treated as a percentage of the item's size. For example, a
				// state of 40 on an item of 2500 adds 40 * 2500 / 100 = 1000.
				downloadedSize += ((long) (downloadAble.getDownloadState()
						* item.size / 100));
			}
		}

		return downloadedSize;
	}

}
