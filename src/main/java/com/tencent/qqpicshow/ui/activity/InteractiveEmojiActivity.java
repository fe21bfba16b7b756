/*
 * Builds animated emoji for a captured face and shows them page by page, one grid per downloaded
 * theme, with a last page that downloads missing theme material. onCreate updates materials on a
 * background thread and posts UPDATE_DATA_SUCCESS. mHandler then waits for the unzip callback,
 * which posts UNZIP_SUCCESS; that loads the sorted theme list and starts a waiting GIF through
 * WaitingGifBuilder. When the waiting GIF arrives, or its preload fails, the theme pages and a
 * FaceFeatureSelector are built, and EmojiLoader builds every item of the current theme, reporting
 * each file path to mEmojiCallback. The static mGifFlag tags each build, and results carrying an
 * older flag are not applied to the grids.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.emoji.EmojiLoader;
import com.tencent.qqpicshow.emoji.EmojiOptions;
import com.tencent.qqpicshow.emoji.IEmojiCallback;
import com.tencent.qqpicshow.emoji.InterEmojiBuilder;
import com.tencent.qqpicshow.emoji.WaitingGifBuilder;
import com.tencent.qqpicshow.listener.OnEmotionPreloadedListener;
import com.tencent.qqpicshow.mgr.DEmojiManager;
import com.tencent.qqpicshow.mgr.InterDEmojiManager;
import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.mgr.ResourceDmotionDownloadManager;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.DEmojiTheme;
import com.tencent.qqpicshow.model.DEmotionArgs;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.model.downloadable.Downloadable;
import com.tencent.qqpicshow.model.downloadable.InterDemojiItemDownloadable;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.ui.adapter.ResCenterDMotionGridAdapter;
import com.tencent.qqpicshow.ui.dialog.AbstractDialog;
import com.tencent.qqpicshow.ui.dialog.CAlertDialog;
import com.tencent.qqpicshow.ui.dialog.ShareEmotionDialog;
import com.tencent.qqpicshow.ui.dialog.SharePicDialog;
import com.tencent.qqpicshow.ui.view.ExpandableHeightGridView;
import com.tencent.qqpicshow.ui.view.FaceFeatureSelector;
import com.tencent.qqpicshow.ui.view.gif.GifView;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitPageGridHolder;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.BitmapUtil;
import com.tencent.snslib.util.FileUtil;
import com.tencent.snslib.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InteractiveEmojiActivity extends EmojiBaseActivity implements
		Listener<DownloadMsg> {
	/**
	 * Message codes for mHandler: UPDATE_DATA_SUCCESS is sent by the background thread in onCreate
	 * after updateMaterials returns, and UNZIP_SUCCESS by the unzip listener set up in
	 * waitForUnzipBack.
	 */
	public static final int UNZIP_SUCCESS = 10;
	public static final int UPDATE_DATA_SUCCESS = 11;
	/**
	 * Build generation counter shared by all instances because it is static; createGif, addGif and
	 * rebuildGif pre-increment it before starting a build, and the preload and emoji callbacks
	 * compare their vflag with it to decide whether a result is current.
	 */
	private static int mGifFlag = 0;
	/**
	 * Set in onPause after the current theme's GIFs are stopped, so that onResume knows to switch
	 * them back on, and cleared once it has.
	 */
	private boolean mAllGifPaused;

	private RelativeLayout mBackbtn;
	private Button rightbtn;

	/**
	 * Options for the running EmojiLoader build; created in the preload callbacks, then mutated in
	 * place (theme, item, flag) before each buildAllEmoji or buildSingEmoji, and passed to
	 * stopBuildEmoji when the screen is left. It stays null until one of the two preload callbacks
	 * has run.
	 */
	private EmojiOptions taskParam;
	/**
	 * Id of the theme whose grid is allowed to animate; adjustGifShowByThemeId and
	 * configCurThemeGifShow match adapters against it, and it is reset to the first entry of the
	 * sorted list whenever the pages are rebuilt.
	 */
	private int curThemeId;

	private ViewPager mPager;// 页卡内容

	private int currIndex = 0;// 当前页卡编号
	private int mHeadFeatureId;

	public RelativeLayout mNavBar;
	public TextView mTitle;
	private Button mActionbtn;
	private boolean mFromOtherApp;
	private boolean mFromWeixin;
	private boolean mFromQZone;
	private int mType = 0;
	private CAlertDialog.Builder builder;
	private BroadcastReceiver mReceiver;


	private LinearLayout mParentLayout;
	private LinearLayout mWaitingLayout;
	private GifView mWaitingGifView;
	private WaitingGifBuilder mWaitingGifBuilder;

	public ImageView mDEmotionFirstTipImg;
	/**
	 * Preference key in the "qq_xiangji_inter_demotion" store; it reads true until the first-use
	 * tip image has been shown once, after which it is written false.
	 */
	private static final String PREF_KEY_INTRODUCE = "is_first_create_gif";

	private View mHideView;

	private ShareEmotionDialog shareDialog;
	private SharePicDialog sharePicDialog;

	// 头部中关于页卡的变量
	private List<View> listViews;

	public FaceFeatureSelector featureSelector;
	private List<View> contentViews;
	/**
	 * Downloaded themes in sorted order; its indices must match the selector's page indices,
	 * because every click handler looks up the theme with featureSelector.getCurSelectIndex().
	 */
	private List<DEmojiTheme> mEmojiThemeList = new ArrayList<DEmojiTheme>();
	/**
	 * Every theme known to the manager, sorted the same way, listed on the download page whether
	 * downloaded or not.
	 */
	private List<DEmojiTheme> mAllEmojiThemeList = new ArrayList<DEmojiTheme>();
	/**
	 * 下载界面变量定义开始
	 */
	private List<InterDemojiItemDownloadable> mDownloadAbleList = new ArrayList<InterDemojiItemDownloadable>();
	private Button mDownloadAll;
	private TextView mDownloadInfo;
	private ResourceDmotionDownloadManager mDmotionDownloadManager = ResourceDmotionDownloadManager.getInstance();
	private ResCenterDMotionGridAdapter rescentGridAdapter;
	private TextView t1, t2, t3;
	private ImageView cursor;// 动画图片
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度

	/** The last remain size. */
	private double lastRemainSize = Double.MAX_VALUE;
	/** The format. */
	private DecimalFormat format = new DecimalFormat("0.0");
	/** If i can show this size. */
	private boolean canShowSizeLeft = true;
	/** The size to download. */
	private double sizeToDownload = 0.0;

	/** The temp file path. */
	private String mTempFilePath = "";

	private Button mCancelAllDownload;
	/**
	 * Static flag read through canShowDownloadingProgress(); downloadAll sets it true and
	 * initDownloadPage and the cancel action set it false.
	 */
	private static boolean canShowDownloadingProgress;
	private static final String PREF_KEY_QIAOMEN = "is_first_show_qiaomen";

	/**
	 * Records items already copied to storage, keyed "themeId_itemId_status"; because the status
	 * from InterEmojiBuilder is part of the key, an item switched to another variant is saved
	 * again, while repeated saves of the same variant are skipped.
	 */
	private Map<String, Boolean> mItemSaveStateMap = new HashMap<String, Boolean>();
	/**
	 * Theme id to its downloaded items; the grids, the share lists and the save methods all index
	 * this list by grid position.
	 */
	private Map<Integer, List<DEmojiItem>> mThemeItemsMap = new HashMap<Integer, List<DEmojiItem>>();
	/**
	 * Theme id to the grid adapter built for it; refreshGif and onBackPressed walk it to destroy
	 * every cached GifView.
	 */
	private Map<Integer, MyAdapter> mAdapterMap = new HashMap<Integer, MyAdapter>();
	/**
	 * Theme id to the generated GIF paths reported by onSuccess; a theme counts as fully generated
	 * when this list has as many entries as its item list in mThemeItemsMap.
	 */
	private Map<Integer, ArrayList<String>> mGifPathListMap = new HashMap<Integer, ArrayList<String>>();

	/**
	 * Bytes per megabyte (1024 × 1024), used to turn item sizes into the MB figures shown on the
	 * download page.
	 */
	private static final double ByteToMB = 1048576;

	private InterDEmojiManager mInterDEmojiManager;

	/**
	 * Cleared before saveToMyProduction runs and set by its IOException handler, so
	 * saveThemeGifToMyProduction can tell which toast to show afterwards.
	 */
	private boolean mThemeSaveFailed;

	/**
	 * Receives the waiting GIF built by createGif; both callbacks end by building the per-theme
	 * pages, but only the success path shows the waiting animation before the selector appears.
	 */
	private OnEmotionPreloadedListener mOnEmotionPreloadedListener = new OnEmotionPreloadedListener() {
		@Override
		public void onEmotionPreloaded(String gifPath, int vflag) {
			mLoadingView.dismissTips();
			// Only the preload started by the newest createGif call puts the waiting animation on
			// screen; an older preload still falls through and starts the full build below.
			if (vflag == mGifFlag) {
				onGetWaitingGif(gifPath);
			}
			// The face bitmap and outlines come from the loader's current task, copied into a new
			// all-items task (taskType 1) for the first sorted theme; mEmojiThemeList must be
			// non-empty here or get(0) throws.
			EmojiOptions emojiOptions = EmojiLoader.getInstance()
					.getTaskParam();
			taskParam = new EmojiOptions.Builder()
					.faceBitmap(emojiOptions.mFaceBitmap)
					.outlines(emojiOptions.mOutlines)
					.taskType(1)
					.themeId(mEmojiThemeList.get(0).id)
					.callback(mEmojiCallback).flag(mGifFlag).build();

			// The previous task is stopped before the new one starts, so only one build for this
			// face runs at a time.
			EmojiLoader.getInstance().stopBuildEmoji(emojiOptions);
			EmojiLoader.getInstance().buildAllEmoji(taskParam);
		}

		@Override
		public void onPreloadError(int themeId, int itemId, int code, int vflag) {
			mLoadingView.dismissTips();
			// A fresh page list is needed because initDEmotionDatas appends one page per theme
			// plus the download page to contentViews.
			contentViews = new ArrayList<View>();
			initDEmotionDatas();
			featureSelector = new FaceFeatureSelector(
					InteractiveEmojiActivity.this);
			featureSelector.initial(mEmojiThemeList, contentViews, -1, -1);
			featureSelector.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			featureSelector.invalidate();
			featureSelector.setHandler(mHandler);
			featureSelector.setScreenWidth(mScreenWidth);
			curThemeId = mEmojiThemeList.get(0).id;
			EmojiOptions emojiOptions = EmojiLoader.getInstance()
					.getTaskParam();
			taskParam = new EmojiOptions.Builder()
					.faceBitmap(emojiOptions.mFaceBitmap)
					.outlines(emojiOptions.mOutlines)
					.taskType(1)
					.themeId(curThemeId)
					.callback(mEmojiCallback).flag(mGifFlag).build();
			// Turns animation on for the first theme's adapter and off for the rest before the
			// selector is shown.
			adjustGifShowByThemeId();
			mParentLayout.setBackgroundColor(Color.WHITE);
			destroyGif();
			mParentLayout.removeAllViews();
			// The tip image is shown on first use only; the flag is written false in the same step
			// so it does not appear again.
			if (PreferenceManager.getPreferenceStoreByName(
					"qq_xiangji_inter_demotion").getBoolean(
					PREF_KEY_INTRODUCE, true)) {
				mDEmotionFirstTipImg.setVisibility(View.VISIBLE);
				PreferenceManager.getPreferenceStoreByName(
						"qq_xiangji_inter_demotion").putBoolean(
						PREF_KEY_INTRODUCE, false);
			}

			if (featureSelector != null) {
				mParentLayout.addView(featureSelector);
				// The selector's "more" badge shows how many themes are still not downloaded.
				int num = mInterDEmojiManager.getUndownloadedThemeNum();
				featureSelector.setMoreTagNum(num);
			}

		}
	};

	/**
	 * The download handler.
	 */
	private Handler downloadHandler = new Handler() {

		// Runs on the thread that created the activity, because onUpdate forwards download
		// messages here instead of touching views from the caller's thread.
		@Override
		public void handleMessage(Message msg) {

			// canShowSizeLeft is false for 500 ms after an error, so progress messages arriving in
			// that window are dropped and the error text stays visible.
			if (canShowSizeLeft) {

				DownloadMsg b = (DownloadMsg) msg.obj;
				if (b.isProgress()) {

					// A value of 100 means the item finished; manageDownloadList then marks each
					// of its themes downloaded once all items of that theme are finished.
					if (b.value == 100) {
						manageDownloadList(b.fromId);
					}
					// sizeToDownload is the sum of per-theme sizes in MB, so floating-point error
					// keeps the remainder from reaching exactly zero. Anything up to 0.11 MB counts
					// as finished.
					if (calculateSizeLeft() <= 0.11) {
						mDownloadInfo.setText("全部下载完毕！");
						mDownloadAll.setVisibility(View.GONE);
						mCancelAllDownload.setVisibility(View.GONE);

					} else if (lastRemainSize < calculateSizeLeft()) {
						// lastRemainSize starts at Double.MAX_VALUE, so the first value is always
						// shown; afterwards a larger remainder is ignored so the figure never goes
						// back up, for example 3.2M shown then 3.4M computed leaves 3.2M on
						// screen.
						return;
					} else {
						// The remainder is formatted with one decimal, so 2.96 MB appears as
						// "3.0".
						lastRemainSize = calculateSizeLeft();
						// The text says "downloading" only while the download manager still lists
						// themes as downloading.
						if (mDmotionDownloadManager.getDownloadingList().size() == 0) {
							mDownloadInfo.setText("素材剩余"
									+ format.format(lastRemainSize) + "M");
						} else {
							mDownloadInfo.setText("素材下载中，剩余"
									+ format.format(lastRemainSize) + "M");
						}
					}

				}
				// On a network error the download button is offered again and the cancel button
				// hidden, so the user can restart from the same list.
				if (b.isError()) {
					mDownloadInfo.setText("网络异常，请稍后重试");
					mDownloadAll.setVisibility(View.VISIBLE);
					mCancelAllDownload.setVisibility(View.GONE);
					canShowSizeLeft = false;
					// The no-argument Handler posts to the current thread's looper, so the flag is
					// restored on the same thread half a second later.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							canShowSizeLeft = true;
						}

					}, 500);

					// Each downloadable that shares at least one theme with the failing item is
					// stopped and loses its view listener, and the failing item's themes leave the
					// downloading list, so a half-downloaded theme is not reported as in progress.
					for (InterDemojiItemDownloadable downloadAble : mDownloadAbleList) {
						for (Integer downloadAbleId : getThemeIdByItem(downloadAble
								.getItemId())) {
							if (getThemeIdByItem(b.fromId).contains(
									downloadAbleId)) {
								mDmotionDownloadManager
										.removeDownloadingList(getThemeIdByItem(b.fromId));
								downloadAble.stopDownload();
								downloadAble.removeViewListener();
							}
						}
					}
				}
			}

		}

	};
	/**
	 * Main-thread handler shared with the selector and the picture share dialog; besides the named
	 * codes it handles 0, 1024 and 999, whose senders are described at each case.
	 */
	private Handler mHandler = new Handler() {
		// 处理消息
		public void handleMessage(android.os.Message msg) {
			String path;
			switch (msg.what) {
			// A non-empty path in message 0 is handed back through notifyCaptureResult and the
			// screen closes; an empty or null path is ignored.
			case 0:
				path = (String) msg.obj;
				if (!TextUtils.isEmpty(path)) {
					notifyCaptureResult(path);
					finish();
				}
				break;
			// startGetGif must run first, because it fills mEmojiThemeList and the path lists that
			// the preload callback started by createGif reads.
			case UNZIP_SUCCESS:
				dismissLoadingView();
				startGetGif();
				createGif();
				break;
			// Waiting for the unzip callback starts only after updateMaterials has returned on the
			// background thread.
			case UPDATE_DATA_SUCCESS:
				// A screen left before the update ended registers no listener.
				if (!isFinishing())
					waitForUnzipBack();
				break;
			// Sent with a theme id in arg1; the new theme becomes current, animation moves to its
			// grid and all its items are rebuilt with the existing taskParam, which must already
			// exist.
			case 1024:
				int themeId = msg.arg1;
				curThemeId = themeId;
				adjustGifShowByThemeId();
				taskParam.mThemeId = themeId;
				EmojiLoader.getInstance().buildAllEmoji(taskParam);
				break;

			// Posted 3000 ms after the waiting GIF appears; the waiting layout fades from full to
			// 20% opacity over 500 ms, and only when the fade ends is it replaced by the selector
			// and the navigation bar shown.
			case 999: {
				AlphaAnimation animation = new AlphaAnimation(1f, 0.2f);
				animation.setDuration(500);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mParentLayout.setBackgroundColor(Color.WHITE);
						destroyGif();
						mParentLayout.removeAllViews();
						if (PreferenceManager.getPreferenceStoreByName(
								"qq_xiangji_inter_demotion")
								.getBoolean(PREF_KEY_INTRODUCE, true)) {
							mDEmotionFirstTipImg.setVisibility(View.VISIBLE);
							PreferenceManager.getPreferenceStoreByName(
									"qq_xiangji_inter_demotion")
									.putBoolean(PREF_KEY_INTRODUCE, false);
						}

						if (featureSelector != null) {
							mParentLayout.addView(featureSelector);
							int num = mInterDEmojiManager
									.getUndownloadedThemeNum();
							featureSelector.setMoreTagNum(num);
						}
						mNavBar.setVisibility(View.VISIBLE);
					}
				});
				// onBackPressed removes pending 999 messages, but a fade already started still
				// runs its end callback.
				mWaitingLayout.startAnimation(animation);
			}
				break;
			}
		}
	};

	/**
	 * Exactly the adapter of curThemeId is switched on and refreshed; other adapters are refreshed
	 * only when they were showing GIFs, so idle grids are not redrawn.
	 */
	private void adjustGifShowByThemeId() {
		for (Map.Entry<Integer, MyAdapter> entry : mAdapterMap.entrySet()) {
			int themeid = entry.getKey();
			MyAdapter mAdapter = entry.getValue();
			if (themeid == curThemeId) {
				mAdapter.setShowGif(true);
				mAdapter.notifyDataSetChanged();
			} else if (mAdapter.getShowGif()) {
				mAdapter.setShowGif(false);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Called by EmojiLoader for each generated item; results whose vflag differs from mGifFlag
	 * belong to an older build and are discarded.
	 */
	private IEmojiCallback mEmojiCallback = new IEmojiCallback() {
		@Override
		public void onSuccess(int themeId, int itemId, String path, int vflag) {
			TSLog.d("themeId:" + themeId + ",itemId:" + itemId
					+ ",path:" + path + ",vflag:" + vflag);
			if (vflag == mGifFlag) {
				if (mLoadingView != null) {
					mLoadingView.dismissTips();
				}
				// Re-enables touches on the grid, which a single-item switch blocks until its
				// result arrives.
				updateHideViewTouchmode(false);
				// The path replaces any earlier path of the same item at the same index, otherwise
				// it is appended; a theme's list therefore reaches its item count once every item
				// has reported, which is what save-all and the switch buttons check.
				List<String> list = mGifPathListMap.get(themeId);
				if (list != null && path != null) {
					// Items are matched by the "themeId_itemId_" substring inside the reported
					// path.
					int index = findItemInList(list, themeId, itemId);
					if (index != -1) {
						list.remove(index);
						list.add(index, path);
					} else {
						list.add(path);
					}
				}
				MyAdapter mAdapter = mAdapterMap.get(themeId);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		// Failures are only logged, so the theme's path list stays shorter than its item list and
		// save-all keeps reporting that generation is still in progress.
		@Override
		public void onFailure(int code, int themeId, int itemId, int vflag) {
			TSLog.w("code:" + code + ",themeId:" + themeId
					+ ",itemId:" + itemId);
		}
	};


	/**
	 * The badge count is refreshed because themes may have been downloaded on another screen in
	 * the meantime.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (featureSelector != null) {
			int num = mInterDEmojiManager.getUndownloadedThemeNum();
			featureSelector.setMoreTagNum(num);
		}
		
		// Restarts the current theme's GIFs only if onPause stopped them.
		if (this.mAllGifPaused) {
			configCurThemeGifShow(true);
			this.mAllGifPaused = false;
		}
	}

	/**
	 * Finds the adapter of curThemeId, sets its showGif flag and refreshes it; when disabling,
	 * every cached cell's GifView is also stopped directly, since a refresh alone does not halt
	 * running animations. It returns after the first match.
	 */
	private void configCurThemeGifShow(boolean enable) {
		if (this.mAdapterMap == null || this.mAdapterMap.entrySet() == null
				|| this.mAdapterMap.entrySet().size() <= 0) {
			return;
		}
		Iterator<Map.Entry<Integer, MyAdapter>> iter = this.mAdapterMap
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, MyAdapter> entry = iter.next();
			int themeid = entry.getKey();
			MyAdapter mAdapter = entry.getValue();
			if (themeid == this.curThemeId) {
				mAdapter.setShowGif(enable);
				mAdapter.notifyDataSetChanged();
				// viewMap also holds cells displaced under negative keys, so stopped views include
				// ones no longer bound to a position.
				Iterator<Integer> it = mAdapter.viewMap.keySet()
						.iterator();
				while (it.hasNext()) {
					Integer key = it.next();
					View viewChild = mAdapter.viewMap.get(key);
					if (!enable) {
						GifView gifView = (GifView) viewChild
								.findViewById(R.id.icon_img);
						gifView.stopShowGif();
					}
				}
				return;
			}
		}
	}

	/**
	 * Returns the index of the first path containing "themeId_itemId_", or -1 for a null or empty
	 * list or no match; the trailing underscore keeps item 2 from matching a path of item 23.
	 */
	private int findItemInList(List<String> list, int themeId, int itemId) {
		String key = Integer.toString(themeId) + "_"
				+ Integer.toString(itemId) + "_";
		if (list == null || list.size() == 0)
			return -1;
		for (int i = 0; i < list.size(); i++) {
			String item = list.get(i);
			if (item.contains(key))
				return i;
		}
		return -1;
	}

	/**
	 * Starts the waiting GIF preload with the face data from the loader's current task; the flag
	 * is pre-incremented so this preload becomes the current generation before its callback
	 * arrives.
	 */
	private void createGif() {
		EmojiOptions emojiOptions = EmojiLoader.getInstance().getTaskParam();
		if (this.mWaitingGifBuilder == null) {
			this.mWaitingGifBuilder = new WaitingGifBuilder();
		}
		// The result arrives through mOnEmotionPreloadedListener, either onEmotionPreloaded or
		// onPreloadError.
		this.mWaitingGifBuilder.buildInterEmojiWaitingGif(
				emojiOptions.mFaceBitmap, emojiOptions.mOutlines,
				++InteractiveEmojiActivity.mGifFlag,
				this.mOnEmotionPreloadedListener);
	}

	/**
	 * Loads and sorts the downloaded themes; with none it builds a selector holding just the
	 * download page, otherwise it prepares the per-theme item lists and empty path lists that the
	 * build callbacks fill.
	 */
	private void startGetGif() {
		this.mEmojiThemeList = this.mInterDEmojiManager
				.getAllDownloadedThemes();
		this.sortDEmojiThemeList(this.mEmojiThemeList);
		// sortDEmojiThemeList has already dereferenced the list, so the null test here only
		// matters for the size check.
		if (this.mEmojiThemeList == null || this.mEmojiThemeList.size() == 0) {
			this.mParentLayout.setBackgroundColor(Color.WHITE);
			destroyGif();
			this.mParentLayout.removeAllViews();

			initDownloadPage();
			this.featureSelector = new FaceFeatureSelector(
					InteractiveEmojiActivity.this);
			this.featureSelector.initial(this.mEmojiThemeList,
					this.contentViews, -1, -1);
			this.featureSelector.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			this.featureSelector.invalidate();
			this.featureSelector.setHandler(mHandler);
			this.featureSelector.setScreenWidth(mScreenWidth);
			adjustGifShowByThemeId();
		} else {
			if (this.mEmojiThemeList == null
					|| this.mEmojiThemeList.size() == 0) {
				this.curThemeId = -100;
			} else {
				this.curThemeId = this.mEmojiThemeList.get(0).id;
			}

			// Each theme starts with a new, empty path list, so paths from a previous build are
			// not kept.
			for (DEmojiTheme theme : this.mEmojiThemeList) {
				this.mThemeItemsMap
						.put(theme.id, this.mInterDEmojiManager.getDownloadedItemByTheme(theme.id));
				ArrayList<String> list = new ArrayList<String>();
				this.mGifPathListMap.put(theme.id, list);
			}		
			adjustGifShowByThemeId();
		}
	}

	/**
	 * Reads the source flags from the intent, inflates the layout and wires the buttons, then
	 * starts the material update on a background thread; the pages are built later from mHandler
	 * messages.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTempFilePath = DEmotionArgs.getGifTempDir();
		// picdatatype defaults to 1 when the caller does not pass it.
		mType = this.getIntent().getIntExtra("picdatatype", 1);
		mFromOtherApp = this.getIntent().getBooleanExtra("IsFromOtherApp",
				false);
		mFromWeixin = this.getIntent().getBooleanExtra("IsFromWeixin", false);
		mFromQZone = this.getIntent().getBooleanExtra("IsFromQZone", false);
		mWaitingGifBuilder = new WaitingGifBuilder();
		setContentView(R.layout.gif);
		// 图片列表加载View
		mNavBar = (RelativeLayout) this.findViewById(R.id.navbar);
		mBackbtn = (RelativeLayout) findViewById(R.id.backBtn);
		mTitle = (TextView) findViewById(R.id.text_title);
		mActionbtn = (Button) findViewById(R.id.btn_action);
		mBackbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mActionbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog();
			}
		});

		mLoadingView.showLoadingView("请稍候...");
		
		mHideView = findViewById(R.id.hide_view);
		mDEmotionFirstTipImg = (ImageView) this
				.findViewById(R.id.idemotion_click_tip);
		mDEmotionFirstTipImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDEmotionFirstTipImg.setVisibility(View.GONE);
			}
		});

		mParentLayout = (LinearLayout) findViewById(R.id.gif_show);
		mParentLayout.setBackgroundColor(0xfffcf8e8);
		mInterDEmojiManager = InterDEmojiManager.getInstance();
		showLoadingView("数据初始化中...");
		// updateMaterials runs off the main thread; UPDATE_DATA_SUCCESS is sent before
		// tryGetUpdateIndex, so the screen proceeds without waiting for the index check, whose
		// result is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mInterDEmojiManager.updateMaterials();
				mHandler.sendEmptyMessage(InteractiveEmojiActivity.UPDATE_DATA_SUCCESS);
				boolean isUpdate = mInterDEmojiManager.tryGetUpdateIndex();
				TSLog.d("isUpdate:" + isUpdate);
			}
		}).start();
	}

	/**
	 * A touch listener returning true consumes every touch on the covering view, blocking the grid
	 * during a single-item switch; returning false lets touches through again.
	 */
	private void updateHideViewTouchmode(final boolean touchable) {
		this.mHideView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return touchable;
			}
		});
	}
	/**
	 * The listener removes itself on the first callback that finds downloaded themes, so
	 * UNZIP_SUCCESS is posted once; callbacks finding none only log and leave the listener in
	 * place.
	 */
	private void waitForUnzipBack(){
		mInterDEmojiManager.setOnUnzipListener(new DEmojiManager.OnLocalUnZipListener() {
			
			@Override
			public void onUnzip() {
				TSLog.d("onUnzip callback. size:"+mInterDEmojiManager.getAllDownloadedThemes().size());
				if(mInterDEmojiManager.getAllDownloadedThemes().size()!=0){
					mInterDEmojiManager.setOnUnzipListener(null);
					mHandler.sendEmptyMessage(UNZIP_SUCCESS);
				}else{
					TSLog.d("test theme read.unZip failed");
				}
			}
		});
	}

	/**
	 * Detaches this activity from the manager and from every downloadable, so later callbacks do
	 * not reach a destroyed screen, and releases the download page adapter's data.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mInterDEmojiManager != null) {
			mInterDEmojiManager.setOnUnzipListener(null);
		}
		for (InterDemojiItemDownloadable downloadAble : mDownloadAbleList) {
			downloadAble.removeStateListener(this);
		}
		if (rescentGridAdapter != null) {
			rescentGridAdapter.cleanUpData();
		}
	}
	
	/**
	 * 弹出对话框
	 */
	private void alertDialog() {
		// A non-null builder means a dialog is already open, so nothing is shown; every button and
		// the dismiss listener set it back to null so the next request can open one.
		if (builder == null) {
			builder = new CAlertDialog.Builder(InteractiveEmojiActivity.this);
			builder.setTitle("返回首页");
			builder.setMessage("是否返回首页？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					// FLAG_ACTIVITY_CLEAR_TOP returns to an existing home screen instance, and the
					// source flags travel with the intent so the home screen keeps the same
					// sharing behaviour.
					Intent intent = new Intent(InteractiveEmojiActivity.this,
							MajorActivity.class);
					intent.putExtra("IsFromOtherApp", mFromOtherApp);
					intent.putExtra("IsFromWeixin", mFromWeixin);
					intent.putExtra("IsFromQZone", mFromQZone);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The running build is stopped before leaving so no results are delivered to
					// this screen afterwards.
					EmojiLoader.getInstance().stopBuildEmoji(taskParam);
					gotoActivity(intent);
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					builder = null;
				}
			});

			AbstractDialog dialog = builder.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					builder = null;
				}
			});
			dialog.show();
		}

	}

	/**
	 * 下载的情况下管理更新文件列表
	 */
	private void manageDownloadList(int fromId) {
		// For every theme that contains the finished item, downloadables whose item belongs to
		// that theme are collected; the list is not reset per theme, and any unfinished entry
		// returns from the whole method, leaving the remaining themes unmarked.
		List<InterDemojiItemDownloadable> downloadAbleListInSameTheme = new ArrayList<InterDemojiItemDownloadable>();
		for (int themeId : getThemeIdByItem(fromId)) {
			List<DEmojiItem> list = InterDEmojiManager.getInstance()
					.getItemsByTheme(themeId);
			for (InterDemojiItemDownloadable downloadAble : mDownloadAbleList) {
				for (DEmojiItem item : list) {
					if (item.id == downloadAble.getItemId()) {
						downloadAbleListInSameTheme.add(downloadAble);

					}
				}
			}
			for (InterDemojiItemDownloadable downloadAble : downloadAbleListInSameTheme) {
				if (downloadAble.getDownloadState() != Downloadable.DOWNLOAD_FINISHED) {
					// 还有未下载完的素材，停止处理
					return;
				}
			}
			// A theme whose collected items are all DOWNLOAD_FINISHED moves from the downloading
			// list to the downloaded list and is reported once.
			mDmotionDownloadManager.removeDownloadingList(String.valueOf(themeId));
			mDmotionDownloadManager.addDownloadedList(String.valueOf(themeId));
			doReport(themeId);
		}
	}

	/**
	 * 下载完成后统计下载的东西
	 */
	private void doReport(int themeId) {
		// The statistics event carries the theme id as a string under one fixed key.
		HashMap<String, String> data_map = new HashMap<String, String>();
		data_map.put("download_key_interdemoji", "" + themeId);
		AnalysisAdapter.getInstance().reportEvent(this, "stat_download",  data_map);
	}

	/**
	 * @return 剩余未下载的素材大小（M）
	 */
	private double calculateSizeLeft() {
		// Sums the bytes already fetched and subtracts them, in MB, from sizeToDownload; items
		// that no longer need downloading count in full, others by getDownloadState() taken as a
		// percentage.
		double downloadedSize = 0;
		for (InterDemojiItemDownloadable downloadAble : mDownloadAbleList) {
			if (!downloadAble.needDownload()) {
				DEmojiItem item = mInterDEmojiManager.getItemById(downloadAble
						.getItemId());
				downloadedSize += item.size;
			} else {
				DEmojiItem item = mInterDEmojiManager.getItemById(downloadAble
						.getItemId());
				// For example, a 2,097,152-byte item at state 50 adds 1,048,576 bytes, which is 1
				// MB after the division below.
				downloadedSize += item.size * downloadAble.getDownloadState()
						/ 100;
			}

		}
		TSLog.d("sizeleft" + String.valueOf(sizeToDownload - downloadedSize
				/ ByteToMB));
		// With sizeToDownload at 3.0 MB and 1,572,864 bytes fetched the result is 3.0 − 1.5 = 1.5
		// MB.
		return sizeToDownload - downloadedSize / ByteToMB;
	}

	/**
	 * 下载的情况下退出弹出提示框
	 */
	private void alertStopDownloadDialog() {
		// Same builder guard as the other dialogs; leaving stops every downloadable in the list
		// before the screen finishes with a slide-out animation.
		if (builder == null) {
			builder = new CAlertDialog.Builder(InteractiveEmojiActivity.this);
			builder.setTitle("放弃下载");
			builder.setMessage("素材下载中，关闭离开会中断下载");
			builder.setPositiveButton("暂时离开",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							builder = null;
							// Downloads are stopped, not cancelled here, so items keep whatever
							// progress their downloadable retains.
							for (final InterDemojiItemDownloadable downloadAble : mDownloadAbleList) {
								downloadAble.stopDownload();
							}

							finish();
							overridePendingTransition(0, R.anim.bottom_out);
						}
					});
			builder.setNegativeButton("继续下载",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							builder = null;
						}
					});

			AbstractDialog dialog = builder.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					builder = null;
				}
			});
			dialog.show();
		}
	}

	// 供动态表情添加切换的viewpager添加viewgifview
	public void addGif(DEmojiTheme theme) {
		// Themes not in the downloaded list are ignored.
		if (!mInterDEmojiManager.getAllDownloadedThemes().contains(theme)) {// 没有下载成功
		} else {
			// A theme already on screen is skipped, so a repeated call does not add a second page.
			if (mEmojiThemeList.contains(theme)) {
				return;
			}
			// The list is re-sorted after the insert, so the new theme may land before existing
			// ones; addDEmotionData inserts its page at that sorted index to keep pages and
			// indices aligned.
			mEmojiThemeList.add(theme);
			sortDEmojiThemeList(mEmojiThemeList);
			mThemeItemsMap.put(theme.id, mInterDEmojiManager.getDownloadedItemByTheme(theme.id));
			if (!mGifPathListMap.keySet().contains(theme.id)) {
				ArrayList<String> list = new ArrayList<String>();
				mGifPathListMap.put(theme.id, list);
			}

			addDEmotionData(theme);

			if (this.featureSelector == null) {
				this.featureSelector = new FaceFeatureSelector(this);
			}
			featureSelector.setmThemes(mEmojiThemeList);
			featureSelector.setListViews(contentViews);
			featureSelector.addGifView(theme);
			adjustGifShowByThemeId();
			// A new flag makes results from the previous build stale, and the current theme is
			// rebuilt with it.
			this.taskParam.mFlag = ++mGifFlag;
			this.taskParam.mThemeId = this.curThemeId;
			EmojiLoader.getInstance().buildAllEmoji(this.taskParam);
		}
	}

	/*
	 * 从人物创建界面切换皮肤后，刷新当前显示的gif
	 */
	public void refreshGif() {
		// Tears down every page and cached GifView, then rebuilds from the manager's current theme
		// list; path lists in mGifPathListMap are kept, while item lists and adapters are
		// discarded.
		if (mParentLayout != null) {
			mParentLayout.removeAllViews();
			mParentLayout.invalidate();
		}
		if (contentViews != null) {
			contentViews.clear();
		}
		// Every cell, including displaced ones under negative keys, has its GifView destroyed
		// before the adapter's cache is cleared.
		for (int themeid : mAdapterMap.keySet()) {
			MyAdapter mAdapter = mAdapterMap.get(themeid);
			Iterator<Integer> iterator = mAdapter.viewMap.keySet().iterator();
			while (iterator.hasNext()) {
				int key = iterator.next();
				View viewChild = mAdapter.viewMap.get(key);
				GifView gifView = (GifView) viewChild.findViewById(R.id.icon_img);
				TSLog.v("gifview:" + key + ",size:" + mAdapter.viewMap.size() + ",hash:" + gifView.toString());
				gifView.destroy();
			}
			mAdapter.viewMap.clear();
		}
		// Clearing the adapter map matters because initDEmotionDatas, called from rebuildGif,
		// creates new adapters for the same theme ids.
		mThemeItemsMap.clear();
		mAdapterMap.clear();
		rebuildGif();
	}

	/**
	 * Reloads and sorts the downloaded themes, rebuilds all pages and the selector and attaches it
	 * at once, then starts a new all-items build for the first theme; with no themes the screen is
	 * closed through onBackPressed.
	 */
	private void rebuildGif() {
		this.mEmojiThemeList = this.mInterDEmojiManager
				.getAllDownloadedThemes();
		sortDEmojiThemeList(this.mEmojiThemeList);
		// sortDEmojiThemeList is called before this check, so a null list would already have
		// thrown.
		if (this.mEmojiThemeList == null || this.mEmojiThemeList.size() == 0) {
			// 没有本地主题，退出当前界面
			onBackPressed();
		} else {
			for (DEmojiTheme theme : this.mEmojiThemeList) {
				this.mThemeItemsMap.put(theme.id, this.mInterDEmojiManager
						.getDownloadedItemByTheme(theme.id));
				if (!this.mGifPathListMap.keySet().contains(theme.id)) {
					ArrayList<String> list = new ArrayList<String>();
					this.mGifPathListMap.put(theme.id, list);
				}
			}

			// A new page list is created because the previous one was cleared in refreshGif and
			// the old selector still references it.
			contentViews = new ArrayList<View>();
			initDEmotionDatas();
			this.featureSelector=new FaceFeatureSelector(this);
			this.featureSelector.initial(this.mEmojiThemeList, this.contentViews, -1, -1);
			this.featureSelector.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			this.featureSelector.invalidate();
			this.featureSelector.setHandler(this.mHandler);
			this.curThemeId = this.mEmojiThemeList.get(0).id;

			destroyGif();
			this.mParentLayout.removeAllViews();
			if (this.featureSelector != null) {
				this.mParentLayout.addView(this.featureSelector);
				int num = this.mInterDEmojiManager.getUndownloadedThemeNum();
				this.featureSelector.setMoreTagNum(num);
			}

			adjustGifShowByThemeId();
			// taskParam must already exist, so this path assumes one of the preload callbacks has
			// run.
			this.taskParam.mFlag = ++mGifFlag;
			this.taskParam.mThemeId = this.curThemeId;
			EmojiLoader.getInstance().buildAllEmoji(this.taskParam);
		}

	}

	/**
	 * Puts the waiting animation on screen, builds the pages and a selector that is not yet
	 * attached, and schedules message 999 three seconds later to fade the animation out and attach
	 * the selector.
	 */
	private void onGetWaitingGif(final String waitingGifPath) {
		newGifView(waitingGifPath);
		contentViews = new ArrayList<View>();
		initDEmotionDatas();
		featureSelector = new FaceFeatureSelector(InteractiveEmojiActivity.this);
		featureSelector.initial(mEmojiThemeList, contentViews, -1, -1);
		featureSelector.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		featureSelector.invalidate();
		featureSelector.setHandler(mHandler);
		featureSelector.setScreenWidth(mScreenWidth);
		curThemeId = mEmojiThemeList.get(0).id;
		adjustGifShowByThemeId();
		// onBackPressed removes this message if the user leaves during the three seconds.
		mHandler.sendEmptyMessageDelayed(999, 3000);
	}

	/**
	 * Stops the current theme's animations while the screen is hidden and records that onResume
	 * must restart them.
	 */
	@Override
	public void onPause() {
		super.onPause();
		configCurThemeGifShow(false);
		this.mAllGifPaused = true;
	}

	/**
	 * Releases all GIF resources before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		// Removing the pending 999 message keeps it from attaching views after the screen is left.
		mHandler.removeMessages(999);
		// Exceptions from unregistering are swallowed, so a receiver that was never registered
		// does not stop the cleanup below.
		try {
			unregisterReceiver(this.mReceiver);
		} catch (Exception e) {
		}
		// Each adapter's cached cells have their GifViews destroyed and the caches are cleared.
		for (int themeid : mAdapterMap.keySet()) {
			MyAdapter mAdapter = mAdapterMap.get(themeid);
			Iterator<Integer> iterator = mAdapter.viewMap.keySet().iterator();
			while (iterator.hasNext()) {
				int key = iterator.next();
				View viewChild = mAdapter.viewMap.get(key);
				GifView gifView = (GifView) viewChild.findViewById(R.id.icon_img);
				TSLog.v("gifview:" + key + ",size:" + mAdapter.viewMap.size() + ",hash:" + gifView.toString());
				gifView.destroy();
			}
			mAdapter.viewMap.clear();
		}
		mAdapterMap.clear();
		destroyGif();
		if (featureSelector != null) {
			featureSelector.doFree();
		}
		// Stops the build so no further results are delivered after leaving.
		EmojiLoader.getInstance().stopBuildEmoji(taskParam);
		super.onBackPressed();
	}

	/**
	 * Builds the waiting layout, a vertical stack of a head image, a 160 dp GIF and a tip image,
	 * and replaces the parent layout's content with it.
	 */
	private void newGifView(String waitingGifPath) {
		destroyGif();
		mWaitingGifView = new GifView(this);
		LinearLayout.LayoutParams gifParams = new LinearLayout.LayoutParams(
				Util.dip2px(this, 160), Util.dip2px(this, 160));
		gifParams.gravity = Gravity.CENTER;
		ImageView headTextView = new ImageView(this);
		headTextView.setImageResource(R.drawable.gif_creating_head_single_tip);
		headTextView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		headParams.gravity = Gravity.CENTER;
		headTextView.setLayoutParams(headParams);
		mWaitingGifView.setLayoutParams(gifParams);
		mWaitingGifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mWaitingGifView.setGifImage(waitingGifPath);
		mParentLayout.removeAllViews();
		mWaitingLayout = new LinearLayout(this);
		mWaitingLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams waitingLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The margins centre a box of roughly 180 × 300 dp: with a 1080 px wide screen and 180 dp
		// converting to 540 px, the left margin is 540 − 270 = 270 px.
		waitingLayoutParams.leftMargin = mScreenWidth / 2
				- Util.dip2px(this, 180) / 2;
		waitingLayoutParams.topMargin = mScreenHeight / 2
				- Util.dip2px(this, 300) / 2;
		mWaitingLayout.setLayoutParams(waitingLayoutParams);
		ImageView tipTextView = new ImageView(this);
		tipTextView.setImageResource(R.drawable.gif_creating_tip_1);
		tipTextView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		textParams.topMargin = Util.dip2px(this, 10);
		textParams.gravity = Gravity.CENTER;
		tipTextView.setLayoutParams(textParams);
		// The animation starts before the views are attached, so it is already running when the
		// layout appears.
		mWaitingGifView.startShowGif();
		mWaitingLayout.addView(headTextView);
		mWaitingLayout.addView(mWaitingGifView);
		mWaitingLayout.addView(tipTextView);
		mParentLayout.addView(mWaitingLayout);
	}

	/**
	 * Builds one grid page for a single theme, the same way initDEmotionDatas builds each page,
	 * and inserts it at the theme's position in the sorted list.
	 */
	private void addDEmotionData(DEmojiTheme theme) {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.facetype1, null);
		ExpandableHeightGridView gridView = (ExpandableHeightGridView) view
				.findViewById(R.id.gridview1);
		gridView.setExpanded(true);
		gridView.setMinusHeight(210);
		gridView.setVerticalScrollBarEnabled(false);
		MyAdapter mAdapter = new MyAdapter(this,
				mThemeItemsMap.get(theme.id));
		gridView.setAdapter(mAdapter);
		mAdapterMap.put(theme.id, mAdapter);
		gridView.setNumColumns(2);

		// 添加点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any tap hides the first-use tip.
				mDEmotionFirstTipImg.setVisibility(View.GONE);
				// Taps are resolved against the selector's current page, not the grid that was
				// tapped; indices past the theme list, such as the download page, are ignored.
				int curSelIndex = featureSelector.getCurSelectIndex();
				if (curSelIndex < mEmojiThemeList.size()) {
					List<DEmojiItem> dEmojiItems = mThemeItemsMap
							.get(mEmojiThemeList.get(curSelIndex).id);
					// Unlike the page built in initDEmotionDatas, this lookup has no bounds or
					// null check on the item list.
					DEmojiItem item = dEmojiItems.get(position);
					if (item != null)
						if (item.lock == 1
								&& PreferenceManager
										.getPreferenceStoreByName(
												"qq_xiangji_inter_demotion")
										.getBoolean(
												"is_first_share_weixin",
												true)) {
							if (builder == null) {
								builder = new CAlertDialog.Builder(
										InteractiveEmojiActivity.this);
								builder.setTitle("解锁表情");
								builder.setMessage("该表情需要分享到微信朋友圈才能解锁，是否分享?");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
												// Sharing starts only with a network connection and
												// the chat app installed; both checks are done by
												// inherited helpers.
												if (checkNetwork()
														&& checkWechatInstalled()) {
													shareToWechatFriendCycleUnlockDEmotion();
												}
											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
												builder = null;
											}
										});
								AbstractDialog dialog = builder.create();
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(
											DialogInterface arg0) {
										builder = null;
									}
								});
								dialog.show();
							}

						} else if (item.lock == 2
								&& PreferenceManager
										.getPreferenceStoreByName(
												"qq_xiangji_inter_demotion")
										.getBoolean(
												"is_first_share_qzone",
												true)) {
							if (builder == null) {
								builder = new CAlertDialog.Builder(
										InteractiveEmojiActivity.this);
								builder.setTitle("解锁表情");
								builder.setMessage("该表情需要分享到QQ空间才能解锁，是否分享?");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
												if (checkNetwork()) {
													Intent intent = new Intent();

													intent.putExtra(
															"currentsuite", 0);

													String srcFile = "picshow_qzone_icon.jpg";
													// The share image is written to temp storage only
													// once; later taps reuse the existing file.
													String targetpath = Configuration
															.getTempStoragePath();

													targetpath = targetpath
															+ "/" + srcFile;
													File targetFile = new File(
															targetpath);
													// If the icon cannot be loaded or saved, the method
													// returns without starting the share.
													if (!targetFile.exists()) {

														Bitmap icon = BitmapUtil
																.loadBitmapFromResources(
																		getResources(),
																		R.drawable.qzone_icon);
														if (icon == null
																|| icon.isRecycled())
															return;
														boolean result = com.tencent.qqpicshow.util.BitmapUtil
																.saveBitmap(
																		icon,
																		targetpath);
														if (icon != null
																&& !icon.isRecycled())
															icon.recycle();
														if (!result)
															return;
													}
													intent.putExtra("file_path",
															targetpath);
													intent.putExtra(
															"share_platform",
															1);
													intent.putExtra(
															"report_event_id",
															"stat_demoji_share_qzone");
													intent.putExtra(
															"share_qzone_unlock_demoji",
															true);
													intent.putExtra(
															"share_come_from",
															1);
													// A signed-out user goes to the login screen, which
													// is given ShareActivity as the screen to open
													// afterwards.
													if (!WnsDelegate
															.hasLoggedIn()) {
														intent.setClass(
																InteractiveEmojiActivity.this,
																LoginActivity.class);
														intent.putExtra(
																"jump_activity",
																ShareActivity.class);
													} else {
														intent.setClass(
																InteractiveEmojiActivity.this,
																ShareActivity.class);
													}
													startActivity(intent);
													overridePendingTransition(
															R.anim.bottom_in,
															R.anim.disappear_slowly);
												}
											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
												builder = null;
											}
										});
								AbstractDialog dialog = builder.create();
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(
											DialogInterface arg0) {
										builder = null;
									}
								});
								dialog.show();
							}

						} else {
							// The tapped position must already have a non-blank generated path;
							// otherwise the tap does nothing, which covers items still being
							// built.
							List<String> allGifList = mGifPathListMap
									.get(mEmojiThemeList.get(
											featureSelector.getCurSelectIndex()).id);
							// An empty body on a true condition means the tap is ignored.
							if (allGifList == null || allGifList.size() == 0
									|| position >= allGifList.size()
									|| allGifList.get(position) == null
									|| ("").equals(allGifList.get(position).trim())) {

							} else {
								List<DEmojiItem> itemList = mThemeItemsMap
										.get(mEmojiThemeList.get(
												featureSelector.getCurSelectIndex()).id);
								// The share list holds only items whose file exists and whose lock
								// is satisfied, so its positions can differ from grid positions.
								List<String> mListGif = new ArrayList<String>();
								for (DEmojiItem dEmojiItem : itemList) {
									File srcFile = new File(getEmojiFilePath(dEmojiItem));
									boolean canshowdemotion = true;
									if (!srcFile.exists()) {
										canshowdemotion = false;
									} else if (PreferenceManager
											.getPreferenceStoreByName(
													"qq_xiangji_inter_demotion")
											.getBoolean(
													"is_first_share_weixin",
													true)
											&& dEmojiItem.lock == 1) {
										canshowdemotion = false;
									} else if (PreferenceManager
											.getPreferenceStoreByName(
													"qq_xiangji_inter_demotion")
											.getBoolean(
													"is_first_share_qzone",
													true)
											&& dEmojiItem.lock == 2) {
										canshowdemotion = false;
									} else if(dEmojiItem.lock == 8 && !isOreoUnlock()) {
										canshowdemotion = false;
									} else {
										canshowdemotion = true;
									}
									if (canshowdemotion) {
										mListGif.add(srcFile.getAbsolutePath());
									}
								}
								// When either share dialog is visible the tap opens nothing new.
								if (((shareDialog != null && shareDialog.isShowing()) || (sharePicDialog != null && sharePicDialog
										.isShowing()))) {
									// 已有分享框显示时不再弹出新的
								} else {
									// The tapped item's generated path is located in the filtered
									// list; -1 means it was filtered out and nothing is shown.
									int index = getItemIndexByPath(mListGif,
											allGifList.get(position));
									if (index != -1) {
										// Callers marked as coming from another app get the
										// picture dialog, which reports back through mHandler;
										// everyone else gets the emotion dialog with its save
										// callback.
										if ((mFromOtherApp | mFromWeixin | mFromQZone)) {

											sharePicDialog = new SharePicDialog(
													InteractiveEmojiActivity.this,
													mListGif, mHandler, index);
											sharePicDialog.show();
										} else {
											showShareEmotionDialog(mListGif, index);
										}
									}

								}
							}
						}
				}

			}
		});
		gridView.setVerticalScrollBarEnabled(false);

		// The field is reassigned for each page built, and the click listener below reads the
		// field rather than the local button.
		rightbtn = (Button) view.findViewById(R.id.rightbtn);
		rightbtn.setText("保存整套");
		rightbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** stat **/
				HashMap<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("stat_interdemoji_save_key", "themd_id:"
						+ curThemeId);
				AnalysisAdapter.getInstance().reportEvent(
						InteractiveEmojiActivity.this,
						"stat_interdemoji_save_theme", dataMap);
				/** stat **/

				// 隐藏新手引导
				mDEmotionFirstTipImg.setVisibility(View.GONE);
				// The save runs synchronously on the main thread between disabling and re-enabling
				// the button.
				rightbtn.setClickable(false);
				mLoadingView.showLoadingView("正在保存中");
				saveThemeGifToMyProduction(mEmojiThemeList
						.get(featureSelector.getCurSelectIndex()));
				rightbtn.setClickable(true);
			}
		});

		// The download page was appended last, so inserting at the theme's sorted index keeps it
		// last and keeps page indices equal to theme indices.
		contentViews.add(
				mEmojiThemeList.indexOf(theme), view);
		return;
	}

	/**
	 * Returns the index of the first entry equal to the path, or -1 when none matches.
	 */
	private int getItemIndexByPath(List<String> gifPathList, String path) {
		int index = -1;
		for (int i = 0; i < gifPathList.size(); i++) {
			if (gifPathList.get(i).equals(path)) {
				index = i;
				break;
			}
		}
		return index;
	}

	private void initDEmotionDatas() {

		// One page per theme in list order, followed by the download page, so page index i always
		// corresponds to mEmojiThemeList.get(i).
		for (DEmojiTheme theme : mEmojiThemeList) {
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.facetype1, null);
			ExpandableHeightGridView gridView = (ExpandableHeightGridView) view
					.findViewById(R.id.gridview1);
			gridView.setExpanded(true);
			gridView.setMinusHeight(210);
			gridView.setVerticalScrollBarEnabled(false);
			// The adapter shares the theme's item list from mThemeItemsMap, and the mAdapterMap
			// entry is overwritten for each theme id.
			MyAdapter mAdapter = new MyAdapter(this,
					mThemeItemsMap.get(theme.id));
			gridView.setAdapter(mAdapter);
			mAdapterMap.put(theme.id, mAdapter);
			gridView.setNumColumns(2);

			// 添加点击事件
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mDEmotionFirstTipImg.setVisibility(View.GONE);
					// The item list comes from the selector's current page; a missing list or a
					// position past its end ends the tap.
					List<DEmojiItem> dEmojiItems = mThemeItemsMap.get(mEmojiThemeList
							.get(featureSelector.getCurSelectIndex()).id);
					// Locks are checked in order: 1 and 2 depend on the share preference flags, 8
					// on isOreoUnlock(), and anything else goes to sharing.
					if (dEmojiItems == null || dEmojiItems.size() <= position) {
						return;
					} else {
						DEmojiItem item = dEmojiItems.get(position);
						if (item != null)
							if (item.lock == 1
									&& PreferenceManager
											.getPreferenceStoreByName(
													"qq_xiangji_inter_demotion")
											.getBoolean(
													"is_first_share_weixin",
													true)) {
								if (builder == null) {
									builder = new CAlertDialog.Builder(
											InteractiveEmojiActivity.this);
									builder.setTitle("解锁表情");
									builder.setMessage("该表情需要分享创意相机到微信朋友圈才能使用，是否分享？");
									builder.setPositiveButton("分享",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.dismiss();
													if (checkNetwork()
															&& checkWechatInstalled()) {
														shareToWechatFriendCycleUnlockDEmotion();
													}
												}
											});
									builder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.dismiss();
													builder = null;
												}
											});
									AbstractDialog dialog = builder.create();
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface arg0) {
											builder = null;
										}
									});
									dialog.show();
								}

							} else if (item.lock == 2
									&& PreferenceManager
											.getPreferenceStoreByName(
													"qq_xiangji_inter_demotion")
											.getBoolean(
													"is_first_share_qzone",
													true)) {
								if (builder == null) {
									builder = new CAlertDialog.Builder(
											InteractiveEmojiActivity.this);
									builder.setTitle("解锁表情");
									builder.setMessage("该表情需要分享创意相机到QQ空间才能使用，是否分享？");
									builder.setPositiveButton("分享",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.dismiss();
													if (checkNetwork()) {
														Intent intent = new Intent();

														intent.putExtra(
																"currentsuite",
																0);

														String srcFile = "picshow_qzone_icon.jpg";
														String targetpath = Configuration
																.getTempStoragePath();

														targetpath = targetpath
																+ "/"
																+ srcFile;
														File targetFile = new File(
																targetpath);
														if (!targetFile
																.exists()) {

															Bitmap icon = BitmapUtil
																	.loadBitmapFromResources(
																			getResources(),
																			R.drawable.qzone_icon);
															if (icon == null
																	|| icon.isRecycled())
																return;
															boolean result = com.tencent.qqpicshow.util.BitmapUtil
																	.saveBitmap(
																			icon,
																			targetpath);
															if (icon != null
																	&& !icon.isRecycled())
																icon.recycle();
															if (!result)
																return;
														}
														intent.putExtra(
																"file_path",
																targetpath);
														intent.putExtra(
																"share_platform",
																1);
														intent.putExtra(
																"report_event_id",
																"stat_demoji_share_qzone");
														intent.putExtra(
																"share_qzone_unlock_demoji",
																true);
														intent.putExtra(
																"share_come_from",
																1);
														if (!WnsDelegate
																.hasLoggedIn()) {
															intent.setClass(
																	InteractiveEmojiActivity.this,
																	LoginActivity.class);
															intent.putExtra(
																	"jump_activity",
																	ShareActivity.class);
														} else {
															intent.setClass(
																	InteractiveEmojiActivity.this,
																	ShareActivity.class);
														}
														startActivity(intent);
														overridePendingTransition(
																R.anim.bottom_in,
																R.anim.disappear_slowly);
													}
												}
											});
									builder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.dismiss();
													builder = null;
												}
											});
									AbstractDialog dialog = builder.create();
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface arg0) {
											builder = null;
										}
									});
									dialog.show();
								}

							} else if(item.lock == 8 && !isOreoUnlock()){
								// Lock 8 items stay blocked until isOreoUnlock() returns true;
								// confirming opens OreoPincodeVerifyActivity with the item id,
								// provided a network is available.
								if (builder == null) {
									builder = new CAlertDialog.Builder(
											InteractiveEmojiActivity.this);
									builder.setTitle("解锁表情");
									builder.setMessage("神秘表情需要输入奥利奥包装上的兑换码解锁才能使用，是否解锁？");
									builder.setPositiveButton("解锁",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.dismiss();
													if (checkNetwork()){
														// popupActivity is inherited; the item id is passed
														// as intent_key_item_id.
														Intent intent = new Intent(
																InteractiveEmojiActivity.this,
																OreoPincodeVerifyActivity.class);
														intent.putExtra(
																"intent_key_item_id",
																item.id);
														popupActivity(intent);
													}
												}
											});
									builder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.dismiss();
													builder = null;
												}
											});
									AbstractDialog dialog = builder.create();
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										
										@Override
										public void onDismiss(
												DialogInterface arg0) {
											builder = null;
										}
									});
									dialog.show();
								}
							} else {
								// Same share path as in addDEmotionData: the tapped item needs a
								// generated path, then the filtered list decides the dialog's
								// starting position.
								List<String> allGifList = mGifPathListMap.get(mEmojiThemeList
										.get(featureSelector.getCurSelectIndex()).id);
								if (allGifList == null || allGifList.size() == 0
										|| position >= allGifList.size()
										|| allGifList.get(position) == null
										|| ("").equals(allGifList.get(position).trim())) {

								} else {
									List<DEmojiItem> itemList = mThemeItemsMap.get(mEmojiThemeList
											.get(featureSelector.getCurSelectIndex()).id);
									// The filter matches the one used when saving a whole theme,
									// so locked or missing files are neither shared nor saved.
									List<String> mListGif = new ArrayList<String>();
									for (DEmojiItem dEmojiItem : itemList) {
										File srcFile = new File(
												getEmojiFilePath(dEmojiItem));
										boolean canshowdemotion = true;
										if (!srcFile.exists()) {
											canshowdemotion = false;
										} else if (PreferenceManager
												.getPreferenceStoreByName(
														"qq_xiangji_inter_demotion")
												.getBoolean(
														"is_first_share_weixin",
														true)
												&& dEmojiItem.lock == 1) {
											canshowdemotion = false;
										} else if (PreferenceManager
												.getPreferenceStoreByName(
														"qq_xiangji_inter_demotion")
												.getBoolean(
														"is_first_share_qzone",
														true)
												&& dEmojiItem.lock == 2) {
											canshowdemotion = false;
										} else if(dEmojiItem.lock == 8 && !isOreoUnlock()) {
											canshowdemotion = false;
										} else {
											canshowdemotion = true;
										}
										if (canshowdemotion) {
											mListGif.add(srcFile.getAbsolutePath());
										}
									}
									// Returning here keeps a second share dialog from opening
									// while one is visible.
									if (((shareDialog != null && shareDialog.isShowing()) || (sharePicDialog != null && sharePicDialog
											.isShowing())))
										return;
									int index = getItemIndexByPath(mListGif,
											allGifList.get(position));
									if (index != -1) {

										if ((mFromOtherApp | mFromWeixin | mFromQZone)) {

											sharePicDialog = new SharePicDialog(
													InteractiveEmojiActivity.this,
													mListGif, mHandler, index);
											sharePicDialog.show();
										} else {
											showShareEmotionDialog(mListGif, index);
										}
									}
									return;
								}
							}
					}
				}
			});
			gridView.setVerticalScrollBarEnabled(false);

			rightbtn = (Button) view.findViewById(R.id.rightbtn);
			rightbtn.setText("保存整套");
			rightbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/** stat **/
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("stat_interdemoji_save_key", "themd_id:"
							+ curThemeId);
					AnalysisAdapter.getInstance().reportEvent(
							InteractiveEmojiActivity.this,
							"stat_interdemoji_save_theme", dataMap);
					/** stat **/

					// 隐藏新手引导
					mDEmotionFirstTipImg.setVisibility(View.GONE);
					rightbtn.setClickable(false);
					mLoadingView.showLoadingView("正在保存中");
					saveThemeGifToMyProduction(mEmojiThemeList
							.get(featureSelector.getCurSelectIndex()));
					rightbtn.setClickable(true);
				}
			});

			// Pages are appended in theme order, so the download page added next ends up last.
			contentViews.add(view);
		}

		// The download page is rebuilt each time the theme pages are, replacing the previous
		// download adapter.
		initDownloadPage();
		return;
	}

	/**
	 * Builds the last page: a grid of every theme with its download state, the remaining-size
	 * text, and download and cancel buttons wired to the shared mDownloadAbleList.
	 */
	private void initDownloadPage() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dmotioncardlist, null);
		ExpandableHeightGridView gridView = (ExpandableHeightGridView) view
				.findViewById(R.id.id_grid_view);
		gridView.setExpanded(true);
		gridView.setMinusHeight(210);
		gridView.setVerticalScrollBarEnabled(false);
		ResCenterSuitPageGridHolder viewHolder = new ResCenterSuitPageGridHolder(
				view);
		// Both assignments point at the same list, because sorting happens in place and returns
		// its argument.
		mAllEmojiThemeList = mInterDEmojiManager.getThemes();
		mAllEmojiThemeList = sortDEmojiThemeList(mAllEmojiThemeList);
		// The old adapter's data is released before it is replaced.
		if (rescentGridAdapter != null) {
			rescentGridAdapter.cleanUpData();
		}
		rescentGridAdapter = new ResCenterDMotionGridAdapter(this,
				mAllEmojiThemeList);
		viewHolder.setGridViewAdapter(rescentGridAdapter);
		// Progress display is off until the user starts a download.
		setShowDownloadingProgress(false);

		mDownloadAll = (Button) view.findViewById(R.id.download_all);
		mCancelAllDownload = (Button) view.findViewById(R.id.cancel_all_download);
		mDownloadInfo = (TextView) view.findViewById(R.id.download_info);

		// The list must be filled before the buttons can act on it; initDownloadList also sets the
		// initial size text and button visibility.
		initDownloadList();
		addDownloadListListener(mDownloadAbleList);
		mDownloadAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network a failure tip is shown; on a mobile network the user confirms
				// first; on Wi-Fi downloading starts at once.
				if (!NetworkUtil.isNetworkAvailable()) {
					mCenterTips.showNetWorkFailure();
				} else if (!NetworkUtil.isWifi()) {
					alertNoWifiDialog();
				} else {
					// State listeners are registered again for items still needing download before
					// starting.
					addDownloadListListener(mDownloadAbleList);
					downloadAll();
				}

			}
		});
		
		mCancelAllDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same builder guard as the other dialogs; confirming stops every downloadable and
				// then restores the idle buttons.
				if (builder == null){
					builder = new CAlertDialog.Builder(InteractiveEmojiActivity.this);
					builder.setTitle("放弃下载");
					builder.setMessage("素材下载中，关闭离开会中断下载");
					builder.setPositiveButton("放弃下载", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							builder = null;
							for (final InterDemojiItemDownloadable downloadAble : mDownloadAbleList) {
								downloadAble.stopDownload();
							}
							// The button and adapter reset is posted to the current looper, so it
							// runs after the click handling and dialog dismissal have finished.
							new Handler().post(new Runnable() {
								
								@Override
								public void run() {
									mCancelAllDownload.setVisibility(View.GONE);
									mDownloadAll.setVisibility(View.VISIBLE);
									setShowDownloadingProgress(false);
									rescentGridAdapter.notifyDataSetChanged();
								}
							});
						}
					});
					builder.setNegativeButton("继续下载", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							builder = null;
						}
					});

					AbstractDialog dialog = builder.create();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							builder = null;
						}
					});
					dialog.show();
				}
			}
		});
		contentViews.add(view);
	}
	
	/**
	 * Confirms downloading over a mobile network; only confirmation starts downloadAll, and the
	 * dismiss listener clears the builder in both cases.
	 */
	private void alertNoWifiDialog(){
		if (builder == null) {
			builder = new CAlertDialog.Builder(InteractiveEmojiActivity.this);
			builder.setTitle("提示");
			builder.setMessage("您当前不在Wi-Fi网络下，是否使用移动网络下载？");
			// downloadAll runs before the dialog is dismissed; the builder is reset by the dismiss
			// listener.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					downloadAll();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					builder = null;
				}
			});

			AbstractDialog dialog = builder.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					builder = null;
				}

			});
			dialog.show();
		}
		
	}
	
	/**
	 * Starts each downloadable that still needs downloading and marks every theme containing its
	 * item as downloading, so the progress and error handlers can later move or remove those
	 * themes.
	 */
	private void downloadAll(){
		setShowDownloadingProgress(true);
		mDownloadAll.setVisibility(View.GONE);
		mCancelAllDownload.setVisibility(View.VISIBLE);
		for (final InterDemojiItemDownloadable downloadAble : mDownloadAbleList) {
			// Items already finished are skipped, so pressing the button again only restarts
			// outstanding ones.
			if (!downloadAble.needDownload()) {
				continue;
			} else {
				// A connection lost mid-loop stops further starts; items started earlier keep
				// running.
				if (!NetworkUtil.isNetworkAvailable()) {
					mCenterTips.showNetWorkFailure();
					break;
				} else {
					if (downloadAble.getHolder() != null) {
						downloadAble.getHolder().initDownloadingState();
					}
					// A single item can belong to several themes, and each of them is added to the
					// downloading list.
					if (getThemeIdByItem(downloadAble.getItemId()).size() != 0) {
						for (int themeId : getThemeIdByItem(downloadAble.getItemId())) {
							TSLog.d("add downloading list :" + themeId);
							mDmotionDownloadManager.addDownloadingList(String.valueOf(themeId));
						}
					}
					setShowDownloadingProgress(true);
					// The state listener registered earlier forwards progress from this download
					// to onUpdate.
					downloadAble.startDownload();
				}
			}
		}
	}

	/**
	 * Rebuilds mDownloadAbleList and sizeToDownload from all themes: only items whose downloadable
	 * still needs downloading are listed, and their sizes are summed per theme.
	 */
	private void initDownloadList() {
		mDownloadAbleList.clear();
		sizeToDownload = 0.0;
		for (DEmojiTheme theme : mAllEmojiThemeList) {
			double themeSize = 0;
			List<DEmojiItem> list = mInterDEmojiManager.getItemsByTheme(theme.id);
			if (list != null) {
				for (DEmojiItem item : list) {
					InterDemojiItemDownloadable d = ResourceDownloader
					.getInstance().getOrCreateInterDEmojiItemDownloadable(item.id);
					// For example, items of 1,048,576 and 524,288 bytes still to fetch give a
					// theme size of 1.5 MB, shown as "1.5M" once added.
					if (d.needDownload()) {
						mDownloadAbleList.add(d);
						themeSize += item.size;
					}
				}
				// Each theme's size is converted to MB before it is added.
				sizeToDownload += themeSize / ByteToMB;
			}
		}
		// Exactly zero means no item needs downloading, and the download button is hidden.
		if (sizeToDownload == 0) {
			mDownloadInfo.setText("全部下载完毕！");
			mDownloadAll.setVisibility(View.GONE);
		} else {
			mDownloadInfo.setText("全部素材大小："
					+ format.format(sizeToDownload) + "M");
			mDownloadAll.setVisibility(View.VISIBLE);
			mCancelAllDownload.setVisibility(View.GONE);
		}
		// Items needing download get this activity as state listener so their progress reaches
		// onUpdate.
		addDownloadListListener(mDownloadAbleList);

	}

	/**
	 * Downloadables that no longer need downloading are not listened to.
	 */
	private void addDownloadListListener(List<InterDemojiItemDownloadable> list) {
		for (InterDemojiItemDownloadable downloadAble : list) {
			if (downloadAble.needDownload()) {
				downloadAble.addStateListener(this);
			}
		}
	}

	/**
	 * 查找包含该素材的所有主题id
	 */
	private List<Integer> getThemeIdByItem(int itemId) {
		// Scans every theme's item list and collects each theme that contains the item; an unknown
		// item yields an empty list, and an item in several themes yields several ids.
		List<Integer> themeIdList = new ArrayList<Integer>();

		for (DEmojiTheme theme : mInterDEmojiManager.getThemes()) {
			List<DEmojiItem> list = mInterDEmojiManager
					.getItemsByTheme(theme.id);
			// This loop assumes getItemsByTheme returns a list for every known theme.
			for (DEmojiItem item : list) {
				if (item.id == itemId) {
					themeIdList.add(theme.id);
				}
			}
		}
		return themeIdList;

	}

	/**
	 * Forwards the message to downloadHandler so view updates run on the activity's thread rather
	 * than the caller's.
	 */
	@Override
	public void onUpdate(DownloadMsg msg) {
		Message message = downloadHandler.obtainMessage();
		message.obj = msg;
		downloadHandler.sendMessage(message);
	}
	/**
	 * 表单排序
	 * 
	 * @param themeList
	 * @return
	 */
	private List<DEmojiTheme> sortDEmojiThemeList(
			List<DEmojiTheme> themeList) {
		// Sorts in place and returns the same list, so callers may ignore the return value.
		Collections.sort(themeList, new CompratorThemeList());
		return themeList;
	}

	/**
	 * Orders themes that still need downloading after those that do not, and otherwise by
	 * modifytime, newest first.
	 */
	private class CompratorThemeList implements Comparator<DEmojiTheme> {

		@Override
		public boolean equals(Object object) {
			return true;
		}

		/**
		 * Example: lhs modifytime 100 and rhs 200 give 200 − 100 = 100, so 1 is returned and lhs
		 * sorts after rhs; the difference is kept in a long and reduced to its sign, so no int
		 * overflow is returned.
		 */
		@Override
		public int compare(DEmojiTheme lhs, DEmojiTheme rhs) {
			// 需要下载的主题排在后面，其余按修改时间倒序
			long result = 1;
			try {
				result = rhs.modifytime - lhs.modifytime;
				// The download test overrides the time order: a theme needing download always
				// sorts after one that does not.
				if (themeNeedDownload(rhs) && !themeNeedDownload(lhs)) {
					return 1;
				} else if (themeNeedDownload(lhs) && !themeNeedDownload(rhs)) {
					return -1;
				}
			} catch (NullPointerException e) {
				// A NullPointerException thrown anywhere in the block makes the pair compare as 1.
				result = 1;
			}
			return result > 0 ? 1 : (result < 0 ? -1 : 0);
		}
	}

	/**
	 * True as soon as one item of the theme needs downloading; a theme with no item list counts as
	 * not needing a download.
	 */
	private boolean themeNeedDownload(DEmojiTheme theme) {
		boolean downloadable = false;
		List<DEmojiItem> list = mInterDEmojiManager.getItemsByTheme(theme.id);
		if (list != null) {
			for (DEmojiItem item : list) {
				InterDemojiItemDownloadable d = ResourceDownloader.getInstance()
				.getOrCreateInterDEmojiItemDownloadable(item.id);
				// getOrCreateInterDEmojiItemDownloadable may create a downloadable just to answer
				// this question.
				if (d.needDownload()) {
					downloadable = true;
					break;
				}
			}
		}
		return downloadable;
	}

	/**
	 * Opens the emotion share dialog at the given position; its save callback maps the chosen file
	 * back to an item of the current theme and copies it to storage.
	 */
	private void showShareEmotionDialog(final List<String> mListGif,
			final int position) {
		shareDialog = new ShareEmotionDialog(this, mListGif, position, true);

		// The callback returns -1 for a blank path or an unknown file, 0 when already saved and 1
		// when copied, as produced by saveDEmojiItem.
		shareDialog.setOnEmotionSaveListener(new ShareEmotionDialog.OnEmotionSaveListener() {
			public int OnEmotionSave(int nPosition, String strFile) {
				shareDialog = null;
				// The reference is cleared first, so a later tap may open a new dialog even if the
				// save fails.
				if ((strFile == null) || ("".equals(strFile.trim()))) {
					return -1;
				}
				synchronized (mGifPathListMap) {
					List<String> pathList = mGifPathListMap.get(mEmojiThemeList
							.get(featureSelector.getCurSelectIndex()).id);
					int index = -1;
					// The position of the file in the current theme's path list is used as the
					// item position in mThemeItemsMap.
					for (int i = 0; i < pathList.size(); i++) {
						if (strFile.equals(pathList.get(i))) {
							index = i;
							break;
						}
					}

					if (index == -1) {
						return index;
					}
					
					// An index past the item list, or an empty list, returns -1 before any
					// statistic is reported.
					List<DEmojiItem> items = mThemeItemsMap.get(mEmojiThemeList
							.get(featureSelector.getCurSelectIndex()).id);
					if (items == null || items.size() <= 0 || index < 0 || index >= items.size())
						return -1;
					
					/** stat **/
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("stat_interdemoji_save_key", "item_id:"
							+ items.get(index).id);
					AnalysisAdapter.getInstance().reportEvent(
							InteractiveEmojiActivity.this,
							"stat_interdemoji_save_item", dataMap);
					/** stat **/
					return saveDEmojiItem(mEmojiThemeList
							.get(featureSelector.getCurSelectIndex()),
							items.get(index));
					
				}

			}

		});
		shareDialog.show();

	}

	/**
	 * 释放等待动画的gif资源
	 */
	private void destroyGif() {
		// Removing the waiting views may throw, and such errors are swallowed so the GIF is still
		// stopped and released.
		try {
			if (mWaitingLayout != null) {
				mWaitingLayout.removeAllViews();
			}
		} catch (Exception e) {
		}
		// The field is nulled afterwards, so a second call finds nothing to release.
		if (mWaitingGifView != null) {
			mWaitingGifView.stopShowGif();
			mWaitingGifView.destroy();
		}
		mWaitingGifView = null;
	}

	/**
	 * Saves every visible item of a theme, provided generation has finished; otherwise a "still
	 * generating" toast is shown.
	 */
	private void saveThemeGifToMyProduction(DEmojiTheme theme) {
		if(theme == null){// 加个空指针判断
			Util.showToast(this, "保存失败");
			mLoadingView.dismissTips();
		} else {
			List<String> createitemPathList = mGifPathListMap.get(theme.id);
			List<DEmojiItem> itemList = mThemeItemsMap.get(theme.id);
			// Generation counts as finished when the path list has as many entries as the item
			// list; neither list is null-checked here.
			if (itemList.size() != createitemPathList.size()) {
				Util.showToast(this, "表情生成中，请稍候保存");
				mLoadingView.dismissTips();
			} else {
				// The flag is cleared before saving, so a failure from an earlier save does not
				// show a failure now.
				mThemeSaveFailed = false;
				saveToMyProduction(theme);
				mLoadingView.dismissTips();
				if (mThemeSaveFailed) {
					Util.showToast(this, "保存失败");
				} else {
					mCenterTips.showTextTip("已保存整套表情至我的作品");
				}
			}
		}
	}

	/**
	 * Copies each item that is not yet recorded as saved under its current status and passes the
	 * same lock and file checks as the share list, into the storage home directory.
	 */
	private void saveToMyProduction(DEmojiTheme theme) {
		try {
			if (theme == null) {
				Util.showToast(this, "保存失败");
				return;
			}
			List<DEmojiItem> itemList = mThemeItemsMap.get(theme.id);
			if (itemList == null || itemList.size() == 0)
				return;
			// An IOException on any item ends the loop and marks the save failed; items copied
			// before it stay recorded in mItemSaveStateMap.
			for (DEmojiItem item : itemList) {
				// Already saved variants are skipped, so saving twice does not create duplicate
				// files.
				if (!mItemSaveStateMap.containsKey(theme.id + "_"
						+ item.id + "_"
						+ InterEmojiBuilder.getStatusById(theme.id, item.id))) {
					File srcFile = new File(getEmojiFilePath(item));
					// Same visibility rules as the share list: a missing file, an unmet share
					// unlock (locks 1 and 2) or an unmet isOreoUnlock() (lock 8) excludes the
					// item.
					boolean canshowdemotion = true;
					if (!srcFile.exists()) {
						canshowdemotion = false;
					} else if (PreferenceManager
							.getPreferenceStoreByName(
									"qq_xiangji_inter_demotion")
							.getBoolean(
									"is_first_share_weixin",
									true)
							&& item.lock == 1) {
						canshowdemotion = false;
					} else if (PreferenceManager
							.getPreferenceStoreByName(
									"qq_xiangji_inter_demotion")
							.getBoolean(
									"is_first_share_qzone",
									true)
							&& item.lock == 2) {
						canshowdemotion = false;
					} else if(item.lock == 8 && !isOreoUnlock()) {
						canshowdemotion = false;
					} else {
						canshowdemotion = true;
					}

					if (canshowdemotion) {
						final String FORMAT = "yyyyMMdd_HHmmss";
						SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);

						// The name is "picshow_2_" plus a second-resolution timestamp plus theme
						// and item ids, so two items saved in the same second still get different
						// names.
						String filename = (("picshow_" + String
								.valueOf(2) + "_"
								+ sdf.format(new Date()) + "_" + item.theme + "_"
								+ item.id) + ".gif");
						String targetpath = com.tencent.snslib.Configuration.getInstance()
								.getStorageHome().getPath();
						targetpath = (targetpath + "/" + filename);

						File targetFile = new File(targetpath);
						// The target file is created empty first, then filled by the copy.
						targetFile.createNewFile();
						FileUtil.copyFile(srcFile, targetFile);
						// copyFile only logs its IO errors, so a short copy marks the failure.
						if (targetFile.length() != srcFile.length())
							throw new IOException("copy failed: " + targetpath);
						mItemSaveStateMap.put(
								theme.id
										+ "_"
										+ item.id
										+ "_"
										+ InterEmojiBuilder.getStatusById(
												theme.id, item.id), true);
					}
				}
			}
		} catch (IOException e) {
			// The failure flag is read by saveThemeGifToMyProduction after this method returns.
			mThemeSaveFailed = true;
			TSLog.i("gif save erro", e.getMessage());
		}
		return;
	}

	/**
	 * Saves one item: 1 when copied, 0 when that variant is already recorded as saved, and -1 for
	 * a null item, a missing source file or any exception.
	 */
	private int saveDEmojiItem(DEmojiTheme theme, DEmojiItem item) {
		int result = -1;
		if (item == null)
			return result;
		try {
			// Unlike the theme save, this path applies no lock filter and no length check; those
			// checks happen before the share dialog is opened.
			if (!mItemSaveStateMap.containsKey(theme.id + "_"
					+ item.id + "_"
					+ InterEmojiBuilder.getStatusById(theme.id, item.id))) {
				File srcFile = new File(getEmojiFilePath(item));
				// A missing source file leaves the result at -1.
				if (srcFile.exists()) {
					final String FORMAT = "yyyyMMdd_HHmmss";
					SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);

					String filename = (("picshow_" + String
							.valueOf(2) + "_"
							+ sdf.format(new Date()) + "_" + item.theme + "_"
							+ item.id) + ".gif");
					String targetpath = com.tencent.snslib.Configuration.getInstance()
							.getStorageHome().getPath();
					targetpath = (targetpath + "/" + filename);

					File targetFile = new File(targetpath);
					targetFile.createNewFile();
					FileUtil.copyFile(srcFile, targetFile);
					mItemSaveStateMap.put(
							theme.id
									+ "_"
									+ item.id
									+ "_"
									+ InterEmojiBuilder.getStatusById(theme.id,
											item.id), true);
					result = 1;
				}
			} else {
				// 0 tells the dialog that this variant was saved before.
				result = 0;
			}
		} catch (Exception e) {
		}

		return result;
	}

	// 路径 + "_" + themeId + "_" + itemId + "_" + index
	private String createGifId(DEmojiItem emojiItem, String filePath,
			int index) {
		return filePath + "_" + emojiItem.theme + "_"
				+ emojiItem.id + "_" + index;

	}

	/**
	 * Builds the temp path of a generated GIF, "gif_type_theme_id_status.gif"; the status from
	 * InterEmojiBuilder is part of the name, so each variant of an item has its own file.
	 */
	private String getEmojiFilePath(DEmojiItem item) {
		final String FORMAT = "yyyyMMdd_HHmmss";
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
		// Grids, share lists and saves all rely on this name to find the file, so it must match
		// what the builder writes.
		String fileName = "gif_" + item.type + "_" + item.theme + "_"
		+ item.id + "_" + InterEmojiBuilder.getStatusById(item.theme, item.id) + ".gif";

		return mTempFilePath + "/" + fileName;

	}

	/**
	 * Static, so the flag is shared by every instance and readable without a reference to the
	 * activity.
	 */
	public static void setShowDownloadingProgress(boolean isShowing) {
		canShowDownloadingProgress = isShowing;
	}

	public static boolean canShowDownloadingProgress() {
		return canShowDownloadingProgress;
	}

	/**
	 * Grid adapter for one theme's items: it shows a placeholder while a file is missing or
	 * locked, and otherwise an animated GIF with a switch button that rebuilds that single item.
	 */
	class MyAdapter extends BaseAdapter {
		private List<DEmojiItem> mEmojiItems;
		
		/**
		 * Position to inflated cell, including cells displaced under negative keys; outside code
		 * walks it to stop or destroy every GifView this adapter created.
		 */
		public HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

		private Context context;

		/**
		 * Set through setShowGif by the activity when its theme becomes current or stops being
		 * current.
		 */
		private boolean showGif = false;

		class ViewHolder {
			GifView icon;
			ImageView processingImg;
			ImageView switchimg;
		}

		/**
		 * The caller's list is stored by reference, so items added to it later appear on the next
		 * refresh; a null list gives an empty grid.
		 */
		public MyAdapter(Context context, List<DEmojiItem> items) {
			// 构造函数
			this.context = context;
			this.mEmojiItems = new ArrayList<DEmojiItem>();
			// The new empty list from the line above is replaced immediately.
			mEmojiItems = items;
		}

		@Override
		public int getCount() {
			// A null item list gives a count of 0.
			return mEmojiItems == null ? 0 : mEmojiItems.size();
		}

		public boolean getShowGif() {
			return this.showGif;
		}

		public void setShowGif(boolean _showGif) {
			this.showGif = _showGif;
		}

		@Override
		public Object getItem(int position) {
			// With a null list a boxed 0 is returned instead of an item.
			return mEmojiItems == null ? 0 : mEmojiItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds or reuses a cell, then chooses between the processing placeholder, a lock badge
		 * or the running GIF according to the file and the item's lock.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A cell is reused only when this position was cached and the grid passed a view back;
			// every other case inflates a new cell.
			if (viewMap.containsKey(position) && convertView != null) {
				// Holder模式进行优化
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.grid, null);
				// 新建Holder
				viewHolder = new ViewHolder();
				// 布局文件加载
				viewHolder.icon = (GifView) convertView
						.findViewById(R.id.icon_img);
				viewHolder.processingImg = (ImageView) convertView
						.findViewById(R.id.processing_img);
				viewHolder.switchimg = (ImageView) convertView.findViewById(R.id.interactive_switch_img);
				// If the position already had a cell, the old one is re-keyed to a negative number
				// so it stays reachable; for example with 4 cached cells, replacing position 2
				// keeps the size at 4, and the old cell goes in under -5.
				View v = viewMap.put(position, convertView);
				if (v != null) {
					viewMap.put(-(viewMap.size()+1), v);
				}
				convertView.setTag(viewHolder);
			}

			final DEmojiItem item = mEmojiItems.get(position);
			String gifPath = getEmojiFilePath(item);
			File file = new File(gifPath);
			// A missing file, meaning the item is not generated yet, shows the processing image in
			// place of the GIF.
			if (file == null || !file.exists()) {// 没有解压成功
				viewHolder.processingImg.setVisibility(View.VISIBLE);
				viewHolder.icon.setVisibility(View.GONE);
				viewHolder.switchimg.setVisibility(View.GONE);
			} else {
				// Items of theme 501 with lock 8 stay as still images until isOreoUnlock() returns
				// true; ids 1004 to 1008 each get their own drawable, and other ids keep the
				// current processing image.
				if (item.theme == 501) {
					if(item.lock == 8 && !isOreoUnlock()) {
						viewHolder.processingImg.setVisibility(View.VISIBLE);
						viewHolder.icon.setVisibility(View.GONE);
						if(item.id == 1004) {
							viewHolder.processingImg.setImageResource(R.drawable.oreo_emoji_sketch_tailand);
						} else if(item.id == 1005) {
							viewHolder.processingImg.setImageResource(R.drawable.oreo_emoji_sketch_egypt);
						} else if(item.id == 1006) {
							viewHolder.processingImg.setImageResource(R.drawable.oreo_emoji_sketch_washup);
						} else if(item.id == 1007) {
							viewHolder.processingImg.setImageResource(R.drawable.oreo_emoji_sketch_bullfight);
						} else if(item.id == 1008) {
							viewHolder.processingImg.setImageResource(R.drawable.oreo_emoji_sketch_rock);
						}
					} else {
						viewHolder.processingImg.setVisibility(View.GONE);
						viewHolder.icon.setVisibility(View.VISIBLE);
						viewHolder.switchimg.setVisibility(View.VISIBLE);
						
						// The switch rebuilds only this item, and only after every item of the
						// theme has a generated path; the grid is blocked until onSuccess reports
						// the new file.
						viewHolder.switchimg.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								List<String> createitemPathList = mGifPathListMap.get(item.theme);
								List<DEmojiItem> itemList = mThemeItemsMap.get(item.theme);
								TSLog.d("createitemPathList.size:" + createitemPathList.size() + ",itemList.size:" + itemList.size());
								// Neither list is null-checked; both exist for themes set up by
								// startGetGif, rebuildGif or addGif.
								if (itemList.size() != createitemPathList.size()) {
									Util.showToast(InteractiveEmojiActivity.this, "套系表情生成中,请耐心等待");
									return;
								} else {
									taskParam.mItemId = item.id;
									taskParam.mThemeId = item.theme;
									EmojiLoader.getInstance().buildSingEmoji(taskParam);
									// Touches are blocked here and released by onSuccess when the
									// rebuilt item arrives.
									updateHideViewTouchmode(true);
									mLoadingView.showLoadingView("切换中");
								}
							}
						});

						// A GifView already animating is paused before a new image is loaded,
						// since the recycled cell may still be playing another item's file.
						if (!viewHolder.icon.isRunning()) {
							viewHolder.icon.setGifImage(gifPath);
							viewHolder.icon.startShowGif();
						} else {
							viewHolder.icon.pauseGifAnimation();
							viewHolder.icon.setGifImage(gifPath);
							viewHolder.icon.startShowGif();
						}
					}
				} else if ((PreferenceManager.getPreferenceStoreByName("qq_xiangji_inter_demotion").getBoolean("is_first_share_weixin", true))
						&& (item.lock == 1)) {// 分享到微信
					// Lock 1 and 2 items show their share-to-unlock badge while the matching
					// preference flag is still true; no switch listener is set on this path.
					viewHolder.processingImg.setImageResource(R.drawable.demotion_unlock_weixin);
					viewHolder.processingImg.setVisibility(View.VISIBLE);
					viewHolder.icon.setVisibility(View.GONE);
				} else if ((PreferenceManager.getPreferenceStoreByName("qq_xiangji_inter_demotion").getBoolean("is_first_share_qzone", true))
						&& (item.lock == 2)) {// 分享到qzone
					viewHolder.processingImg.setImageResource(R.drawable.demotion_unlock_qzone);
					viewHolder.processingImg.setVisibility(View.VISIBLE);
					viewHolder.icon.setVisibility(View.GONE);
				} else {
					// Every other generated item animates, with the same switch behaviour as
					// unlocked theme 501 items.
					viewHolder.processingImg.setVisibility(View.GONE);
					viewHolder.icon.setVisibility(View.VISIBLE);
					viewHolder.switchimg.setVisibility(View.VISIBLE);
					
					viewHolder.switchimg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							List<String> createitemPathList = mGifPathListMap.get(item.theme);
							List<DEmojiItem> itemList = mThemeItemsMap.get(item.theme);
							TSLog.d("createitemPathList.size:" + createitemPathList.size() + ",itemList.size:" + itemList.size());
							if (itemList.size() != createitemPathList.size()) {
								Util.showToast(InteractiveEmojiActivity.this, "套系表情生成中,请耐心等待");
								return;
							} else {
								taskParam.mItemId = item.id;
								taskParam.mThemeId = item.theme;
								EmojiLoader.getInstance().buildSingEmoji(taskParam);
								updateHideViewTouchmode(true);
								mLoadingView.showLoadingView("切换中");
							}
						}
					});

					if (!viewHolder.icon.isRunning()) {
						viewHolder.icon.setGifImage(gifPath);
						viewHolder.icon.startShowGif();
					} else {
						viewHolder.icon.pauseGifAnimation();
						viewHolder.icon.setGifImage(gifPath);
						viewHolder.icon.startShowGif();
					}
				}
			}
			return convertView;
		}
	}
}
