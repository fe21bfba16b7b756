/*
 * Shows animated emoji built from one photo, grouped into themed pages, and lets the user share
 * them, save them or download more theme materials. Start-up runs a background material update and
 * waits for the manager's unzip callback. It then prepares the face data, plays a waiting
 * animation, and swaps in a FaceFeatureSelector whose pages come from contentViews: one grid per
 * downloaded theme, then a download page. GIFs are generated asynchronously by EmojiLoader; each
 * result reaches mEmojiCallback, is stored per theme in mGifPathListMap and redraws that theme's
 * MyAdapter. The static counter mGifFlag tags each generation run, so callbacks carrying an older
 * flag are dropped, while download progress reaches onUpdate and is handled on the main thread by
 * downloadHandler.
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
import com.tencent.qqpicshow.emoji.DEmotionHandler;
import com.tencent.qqpicshow.emoji.EmojiLoader;
import com.tencent.qqpicshow.emoji.EmojiOptions;
import com.tencent.qqpicshow.emoji.IEmojiCallback;
import com.tencent.qqpicshow.emoji.OnDemotionPreparedListener;
import com.tencent.qqpicshow.emoji.WaitingGifBuilder;
import com.tencent.qqpicshow.listener.OnEmotionPreloadedListener;
import com.tencent.qqpicshow.mgr.DEmojiManager;
import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.mgr.ResourceDmotionDownloadManager;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.DEmojiTheme;
import com.tencent.qqpicshow.model.DEmotionArgs;
import com.tencent.qqpicshow.model.downloadable.DEmojiItemDownloadAble;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.model.downloadable.Downloadable;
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
import java.util.Map.Entry;
import java.util.Set;

/**
 * Listener<DownloadMsg> is implemented so each downloadable item can report to onUpdate. The
 * activity registers itself only on items that still need downloading, and removes itself from
 * every item in mDownloadAbleList in onDestroy.
 */
public class DEmojiActivity extends EmojiBaseActivity implements Listener<DownloadMsg>{

	private int offset = 0;
	private int currIndex = 0;
	private int bmpW;
	private RelativeLayout mBackbtn;
	private Button mActionbtn;
	public TextView mTitle;
	private int curThemeId;
	private CAlertDialog.Builder builder;
	private TextView t1, t2, t3;
	private ImageView cursor;
	private ViewPager mPager;
	private List<View> listViews;
	private List<View> contentViews;
	private LinearLayout mWaitingLayout;
	private GifView mWaitingGifView;
	public ImageView mDEmotionFirstTipImg;
	private Button mDownloadAll;
	private Button mCancelAllDownload;
	/**
	 * Generation counter, static so its value outlives any one instance of this screen. createGif,
	 * addGif and rebuildGif pre-increment it and pass it on as the run's flag, and callbacks
	 * compare their vflag with it. Example: a run starts with flag 3, then addGif moves the
	 * counter to 4, so a late success reported with vflag 3 is not added to any list.
	 */
	private static int mGifFlag = 0;
	/**
	 * Preference in the qq_xiangji_inter_demotion store that reads true until the first-use tip
	 * image has been shown. Both places that reveal the tip write false right after, so it appears
	 * once per install.
	 */
	private static final String PREF_KEY_INTRODUCE = "is_first_create_gif";
	private static final String PREF_KEY_QIAOMEN = "is_first_show_qiaomen";
	private Button rightbtn;
	private WaitingGifBuilder mWaitingGifBuilder;
	/**
	 * 分享面板
	 */
	private SharePicDialog sharePicDialog;
	private String mPhotoPath;
	private boolean mFromOtherApp = false;
	private boolean mFromWeixin = false;
	private boolean mFromQZone = false;
	/**
	 * Options for the current EmojiLoader run, built in the preload callbacks. Theme switches,
	 * addGif, rebuildGif, back navigation and word edits read or change its fields in place rather
	 * than building new options, so they assume it is already set.
	 */
	private EmojiOptions taskParam;
	/**
	 * Set in onPause after the current theme's GIFs are stopped, so onResume restarts playback
	 * only after a pause has actually stopped it.
	 */
	private boolean mAllGifPaused;
	/**
	 * Smallest remaining size shown so far, in MB. Starting at Double.MAX_VALUE lets the first
	 * progress report through; downloadHandler then drops any report whose remainder is larger, so
	 * the figure on screen never climbs back.
	 */
	private double lastRemainSize = Double.MAX_VALUE;
	private DecimalFormat format = new DecimalFormat("0.0");
	/**
	 * Gate for downloadHandler. It is cleared for 500 ms after an error so that progress messages
	 * arriving right behind it cannot overwrite the error text.
	 */
	private boolean canShowSizeLeft = true;
	private TextView mDownloadInfo;
	/**
	 * Total size in MB of every item that needed downloading when initDownloadList last ran;
	 * calculateSizeLeft subtracts the progress made from it.
	 */
	private double mNeedToDownloadSize = 0.0;
	/**
	 * Downloaded themes in display order. Click handlers turn featureSelector.getCurSelectIndex()
	 * into a theme by indexing this list, so its order must match the page order in contentViews.
	 */
	private List<DEmojiTheme> mEmojiThemeList = new ArrayList<DEmojiTheme>();
	/**
	 * Every theme the manager knows, downloaded or not, sorted for the download page and used to
	 * build mDownloadAbleList.
	 */
	private List<DEmojiTheme> mAllEmojiThemeList = new ArrayList<DEmojiTheme>();
	/**
	 * Divisor that turns item sizes in bytes into megabytes; 1,048,576 bytes becomes 1.0.
	 */
	private static final double ByteToMB = 1024.0 * 1024.0;
	/**
	 * Downloadables for items that needed downloading when initDownloadList last ran. It is
	 * cleared and refilled there, and used to compute progress, start and stop downloads, and
	 * detach this listener.
	 */
	private List<DEmojiItemDownloadAble> mDownloadAbleList = new ArrayList<DEmojiItemDownloadAble>();
	private ResourceDmotionDownloadManager mDmotionDownloadManager = ResourceDmotionDownloadManager.getInstance();
	/**
	 * Static so other code can query it through canShowDownloadingProgress() without an instance.
	 * It is set true while download-all runs and false when the download page is built and when
	 * the user gives up.
	 */
	private static boolean canShowDownloadingProgress = false;
	private String mTempFilePath = "";
	private ResCenterDMotionGridAdapter rescentGridAdapter;
	/**
	 * Holds keys of the form themeId_itemId, e.g. 5_7, for items already copied to storage.
	 * saveToMyProduction skips a key found here and saveDEmojiItem returns 0 for it, so saving the
	 * same item twice copies it once.
	 */
	private Map<String, Boolean> mItemSaveStateMap = new HashMap<String, Boolean>();
	/**
	 * Reset at the start of each saveToMyProduction call and set when a copy throws, so
	 * saveThemeGifToMyProduction can choose its toast.
	 */
	private boolean mSaveFailed = false;
	public RelativeLayout mNavBar;
	private LinearLayout mParentLayout;
	private ShareEmotionDialog shareDialog;
	/**
	 * Face feature index from the intent; when picdatatype is 1 it must not be -1, or onCreate
	 * closes the screen.
	 */
	private int mHeadFeatureId;
	private BroadcastReceiver mReceiver;
	
	public FaceFeatureSelector featureSelector;
	private DEmojiManager mDEmojiManager;
	private DEmotionHandler mDEmotionHandler;
	/**
	 * Theme id to that theme's downloaded items in the order the grid shows them; grid positions
	 * and save lookups index into these lists.
	 */
	private Map<Integer, List<DEmojiItem>> mThemeItemsMap = new HashMap<Integer, List<DEmojiItem>>();
	/**
	 * Theme id to the adapter of that theme's page, used to switch GIF playback and to reach every
	 * cached GifView for teardown.
	 */
	private Map<Integer, MyAdapter> mAdapterMap = new HashMap<Integer, MyAdapter>();
	/**
	 * Theme id to the paths generated so far, appended in callback order and never duplicated. A
	 * theme counts as fully generated when its list is as long as its item list. refreshGif keeps
	 * this map, so paths from earlier runs survive a rebuild.
	 */
	private Map<Integer, ArrayList<String>> mGifPathListMap = new HashMap<Integer, ArrayList<String>>();
	/**
	 * Receives the waiting animation from WaitingGifBuilder. Both outcomes build taskParam from
	 * the face bitmap and outlines held in EmojiLoader's current options, aimed at the first theme
	 * and tagged with the current flag.
	 */
	private OnEmotionPreloadedListener mOnEmotionPreloadedListener = new OnEmotionPreloadedListener() {
		@Override
		public void onEmotionPreloaded(String gifPath, int vflag) {
			mLoadingView.dismissTips();
			// A preload answered for an older flag only skips the waiting animation; the run for
			// the first theme is still restarted below.
			if (vflag == mGifFlag) {
				onGetWaitingGif(gifPath);
			}
			EmojiOptions emojiOptions = EmojiLoader.getInstance()
					.getTaskParam();
			taskParam = new EmojiOptions.Builder()
					.faceBitmap(emojiOptions.mFaceBitmap)
					.outlines(emojiOptions.mOutlines).taskType(0)
					.themeId(mEmojiThemeList.get(0).id)
					.callback(mEmojiCallback)
					.flag(mGifFlag).build();
			// The loader's previous options are stopped before every item of the first theme is
			// queued under the new options; results return through mEmojiCallback.
			EmojiLoader.getInstance().stopBuildEmoji(emojiOptions);
			EmojiLoader.getInstance().buildAllEmoji(taskParam);

		}

		@Override
		public void onPreloadError(int themeId, int itemId, int code, int vflag) {
			// With no waiting animation, the selector is built and shown at once, doing here much
			// of what message 999 does after the fade.
			mLoadingView.dismissTips();
			EmojiOptions emojiOptions = EmojiLoader.getInstance()
					.getTaskParam();
			taskParam = new EmojiOptions.Builder()
					.faceBitmap(emojiOptions.mFaceBitmap)
					.outlines(emojiOptions.mOutlines).taskType(0)
					.themeId(mEmojiThemeList.get(0).id)
					.callback(mEmojiCallback)
					.flag(mGifFlag).build();
			// Pages are rebuilt from scratch: one grid per theme, then the download page, all
			// handed to a new selector.
			contentViews = new ArrayList<View>();
			initDEmotionDatas();
			featureSelector = new FaceFeatureSelector(DEmojiActivity.this);
			featureSelector.initial(mEmojiThemeList, contentViews, -1, -1);
			featureSelector.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			featureSelector.invalidate();
			featureSelector.setHandler(mHandler);
			featureSelector.setScreenWidth(mScreenWidth);
			curThemeId = mEmojiThemeList.get(0).id;
			adjustGifShowByThemeId();
			mParentLayout.setBackgroundColor(Color.WHITE);
			destroyGif();
			mParentLayout.removeAllViews();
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
				// The selector's "more" tag shows how many themes are not yet downloaded.
				int num = mDEmojiManager.getUndownloadedThemeNum();
				featureSelector.setMoreTagNum(num);
			}
		}
	};
	/**
	 * Called when DEmotionHandler finishes preparing; code 0 moves on to the waiting animation,
	 * and any other code ends the screen with a toast.
	 */
	private OnDemotionPreparedListener mOnDemotionPreparedListener = new OnDemotionPreparedListener() {
		@Override
		public void OnDemotionPrepared(int code) {
			TSLog.d("prepare back! code:" + code);
			if (code == 0) {
				createGif();
			} else {
				Util.showToast(DEmojiActivity.this, "动画生成失败,请稍候重试");
				finish();
			}
		}
	};
	/**
	 * Created while the activity object is constructed, so it runs on the main thread; onUpdate
	 * can therefore be called from download threads while text and buttons are touched only here.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (canShowSizeLeft) {
				DownloadMsg d = (DownloadMsg) msg.obj;
				if (d.isProgress()) {
					// A value of 100 means this item has finished, so manageDownloadList checks
					// whether its themes are now complete.
					if (d.value == 100) {
						manageDownloadList(d.fromId);
					}
					// mNeedToDownloadSize is the sum of per-theme sizes in MB, so the remainder
					// need not reach exactly zero because of floating-point error. Anything at or
					// below 0.11 counts as finished.
					if (calculateSizeLeft() <= 0.11) {
						mDownloadInfo.setText("全部下载完毕！");
						mDownloadAll.setVisibility(View.GONE);
						mCancelAllDownload.setVisibility(View.GONE);
					} else {
						// A larger remainder than the one already shown is dropped; for example,
						// after 3.2M is shown, a report of 3.4M leaves the text alone.
						if (lastRemainSize < calculateSizeLeft()) {
							return;
						} else {
							lastRemainSize = calculateSizeLeft();
							// With nothing in the manager's downloading list, the text shows only
							// the remaining size rather than a download in progress.
							if (mDmotionDownloadManager.getDownloadingList()
									.size() == 0) {
								mDownloadInfo.setText("素材剩余"
										+ format.format(lastRemainSize) + "M");
							} else {
								mDownloadInfo.setText("素材下载中，剩余"
										+ format.format(lastRemainSize) + "M");
							}
						}
					}
				}
				// On error the download-all button returns, the cancel button hides, and every
				// downloadable that shares a theme with the failed item is stopped and detached
				// from its view.
				if (d.isError()) {
					mDownloadInfo.setText("网络异常，请稍后重试");
					mDownloadAll.setVisibility(View.VISIBLE);
					mCancelAllDownload.setVisibility(View.GONE);
					canShowSizeLeft = false;
					// The 500 ms pause keeps progress messages that arrive right after the error
					// from replacing its text.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							canShowSizeLeft = true;
						}
					}, 500);
					// For each pending item, each of its themes is checked against the failed
					// item's themes; one shared theme is enough to stop that item.
					for (DEmojiItemDownloadAble downloadAble : mDownloadAbleList) {
						for (int downloadAbleId : getThemeIdByItem(downloadAble
								.getItemId())) {
							if (getThemeIdByItem(d.fromId).contains(
									downloadAbleId)) {
								mDmotionDownloadManager
										.removeDownloadingList(getThemeIdByItem(d.fromId));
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
	 * Message codes on mHandler: the update thread sends UPDATE_DATA_SUCCESS, then the unzip
	 * listener sends UNZIP_SUCCESS once themes exist.
	 */
	public static final int UNZIP_SUCCESS = 10;
	public static final int UPDATE_DATA_SUCCESS = 11;
	/**
	 * Main-thread dispatcher. Code 0 carries a result path to return before finishing, 1024 a
	 * theme id in arg1, and 999 the end of the waiting animation; the other codes drive start-up.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// An empty or null path is ignored, so the screen stays open.
				String path = (String) msg.obj;
				if (!TextUtils.isEmpty(path)) {
					notifyCaptureResult(path);
					finish();
				}
				break;
			case UNZIP_SUCCESS:
				dismissLoadingView();
				startGetGif();
				break;
			case UPDATE_DATA_SUCCESS:
				// A screen left before the update ended registers no listener.
				if (!isFinishing())
					waitForUnzipBack();
				break;
			// Switching theme restarts generation for the new theme with the same flag, so late
			// results for the previous theme are still kept in that theme's list.
			case 1024:
				curThemeId = msg.arg1;
				adjustGifShowByThemeId();
				taskParam.mThemeId = curThemeId;
				EmojiLoader.getInstance().buildAllEmoji(taskParam);
				break;
			// Posted 3000 ms after the waiting animation appears. It fades the animation from full
			// to 0.2 alpha over 500 ms, then swaps in the selector and shows the nav bar.
			case 999:
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
				alphaAnimation.setDuration(500);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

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
							PreferenceManager
									.getPreferenceStoreByName(
											"qq_xiangji_inter_demotion")
									.putBoolean(PREF_KEY_INTRODUCE, false);
						}
						if (featureSelector != null) {
							mParentLayout.addView(featureSelector);
							int num = mDEmojiManager
									.getUndownloadedThemeNum();
							featureSelector.setMoreTagNum(num);
						}
						mNavBar.setVisibility(View.VISIBLE);
					}
				});
				mWaitingLayout.startAnimation(alphaAnimation);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Only results carrying the current flag are kept. A path is appended once to its theme's list
	 * even when a rebuild reports it again, and that theme's grid is redrawn so the new file
	 * shows.
	 */
	private IEmojiCallback mEmojiCallback = new IEmojiCallback() {

		@Override
		public void onSuccess(int themeId, int itemId, String path, int vflag) {
			TSLog.d("themeId:" + themeId + ",itemId:" + itemId + ",path:"
					+ path);
			if (vflag == mGifFlag) {
				List<String> list = mGifPathListMap.get(themeId);
				if (null != list && path != null) {
					if (!list.contains(path)) {
						list.add(path);
					}
				}
				MyAdapter mAdapter = mAdapterMap.get(themeId);
				if (null != mAdapter) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onFailure(int code, int themeId, int itemId, int vflag) {
			TSLog.w("code:" + code + ",themeId:" + themeId + ",itemId:"
					+ itemId + ",flag:" + vflag);
		}
	};
	/**
	 * Photo data type from the intent extra picdatatype, default 1, passed to DEmotionHandler.
	 */
	private int mType = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// The undownloaded-theme count may have changed while another screen was in front, so the
		// tag is refreshed.
		if (featureSelector != null) {
			int num = mDEmojiManager.getUndownloadedThemeNum();
			featureSelector.setMoreTagNum(num);
		}
		if (mAllGifPaused) {
			configCurThemeGifShow(true);
			mAllGifPaused = false;
		}
	}

	/**
	 * Plays GIFs only on the current theme's grid. Its adapter is switched on and redrawn; other
	 * adapters are redrawn only if they were playing, so idle pages are not rebound. Themes
	 * without an adapter are left as they are.
	 */
	private void adjustGifShowByThemeId() {
		Set<Entry<Integer, MyAdapter>> entries = mAdapterMap.entrySet();
		Iterator<Entry<Integer, MyAdapter>> iterator = entries.iterator();
		int themeid;
		MyAdapter mAdapter;
		while (iterator.hasNext()) {
			Entry<Integer, MyAdapter> entry = iterator.next();
			themeid = entry.getKey();
			mAdapter = entry.getValue();
			if (themeid == curThemeId) {
				mAdapter.setShowGif(true);
				mAdapter.notifyDataSetChanged();
			} else {
				if (mAdapter.getShowGif()) {
					mAdapter.setShowGif(false);
					mAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Pause or resume support: only the current theme's adapter is changed. On disable, every
	 * cached view's GifView is stopped directly, since redrawing alone reaches only views that get
	 * bound again. An empty adapter map does nothing.
	 */
	private void configCurThemeGifShow(boolean enable) {
		if (mAdapterMap == null || mAdapterMap.entrySet() == null
				|| mAdapterMap.entrySet().size() <= 0) {
			return;
		}
		Iterator<Entry<Integer, MyAdapter>> iterator = mAdapterMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<Integer, MyAdapter> entry = iterator.next();
			int themeid = entry.getKey();
			MyAdapter mAdapter = entry.getValue();
			if (themeid == curThemeId) {
				mAdapter.setShowGif(enable);
				mAdapter.notifyDataSetChanged();
				Set<Integer> itemList = mAdapter.viewMap.keySet();
				GifView gifView;
				for (Integer key : itemList) {
					if (!enable) {
						gifView = (GifView) mAdapter.viewMap.get(key)
								.findViewById(R.id.icon_img);
						gifView.stopShowGif();
					}
				}
				break;
			}
		}
	}

	/**
	 * Returns the first index whose string contains the key themeId_itemId as a substring, or -1
	 * for a null, empty or unmatched list. Example: theme 3 and item 12 give the key 3_12, which
	 * matches a path ending in gif_0_3_12_n.gif.
	 */
	private int findItemInList(List<String> list, int themeId, int itemId) {
		String key = Integer.toString(themeId) + "_"
				+ Integer.toString(itemId);
		if (list == null || list.size() == 0) {
			return -1;
		} else {
			String item;
			for (int i = 0; i < list.size(); i++) {
				item = list.get(i);
				if (item.contains(key)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Starts the waiting animation from the face data EmojiLoader already holds; the
	 * pre-incremented flag lets onEmotionPreloaded tell this request from older ones.
	 */
	private void createGif() {
		EmojiOptions emojiOptions = EmojiLoader.getInstance().getTaskParam();
		mWaitingGifBuilder.buildDEmojiWaitingGif(emojiOptions.mFaceBitmap,
				emojiOptions.mOutlines, ++mGifFlag, mOnEmotionPreloadedListener);
	}

	/**
	 * Called once unzip succeeds. It creates the handler that prepares the face data, then loads
	 * and sorts the downloaded themes.
	 */
	private void startGetGif() {
		mDEmotionHandler = new DEmotionHandler(mPhotoPath, mHeadFeatureId,
				mType);
		mDEmotionHandler.setCallback(mOnDemotionPreparedListener);
		mEmojiThemeList = mDEmojiManager.getAllDownloadedThemes();
		sortDEmojiThemeList(mEmojiThemeList);
		// With no downloaded theme, only the download page is built; no face preparation or
		// generation starts.
		if (mEmojiThemeList == null || mEmojiThemeList.size() == 0) {
			mParentLayout.setBackgroundColor(Color.WHITE);
			destroyGif();
			mParentLayout.removeAllViews();
			initDownloadPage();
			featureSelector = new FaceFeatureSelector(DEmojiActivity.this);
			featureSelector.initial(mEmojiThemeList, contentViews, -1, -1);
			featureSelector.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			featureSelector.invalidate();
			featureSelector.setHandler(mHandler);
			featureSelector.setScreenWidth(mScreenWidth);
			adjustGifShowByThemeId();
		} else {
			// prepareParam reports back through mOnDemotionPreparedListener, which leads to the
			// waiting animation. Every theme gets its items and an empty path list that fills as
			// GIFs are generated.
			curThemeId = mEmojiThemeList.get(0).id;
			if (mEmojiThemeList != null && mEmojiThemeList.size() != 0) {
				curThemeId = mEmojiThemeList.get(0).id;
			} else {
				curThemeId = -100;
			}
			mDEmotionHandler.prepareParam();
			List<DEmojiItem> list;
			for (DEmojiTheme theme : mEmojiThemeList) {
				list = mDEmojiManager.getDownloadedItemByTheme(theme.id);
				mThemeItemsMap.put(theme.id, list);
				mGifPathListMap.put(theme.id, new ArrayList<String>());
			}
			adjustGifShowByThemeId();
		}
	}

	/**
	 * Reads the photo path, data type, face index and source-app flags from the intent, then
	 * starts the material update off the main thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTempFilePath = DEmotionArgs.getGifTempDir();
		mPhotoPath = this.getIntent().getStringExtra("tempfilename");
		mType = this.getIntent().getIntExtra("picdatatype", 1);
		mFromOtherApp = this.getIntent().getBooleanExtra("IsFromOtherApp",
				false);
		mFromWeixin = this.getIntent().getBooleanExtra("IsFromWeixin", false);
		mFromQZone = this.getIntent().getBooleanExtra("IsFromQZone", false);
		mWaitingGifBuilder = new WaitingGifBuilder();
		// A missing or blank photo path, or a type-1 photo without a face index, ends the screen
		// before any layout is set.
		if (mPhotoPath == null || mPhotoPath.trim().equals("")) {
			Util.showToast(DEmojiActivity.this, "图片路径不合法");
			finish();
			return;
		} else {
			mHeadFeatureId = getIntent().getIntExtra(
					"dynamic_select_facefeature_index", -1);
			if (1 == mType && mHeadFeatureId == -1) {
				Util.showToast(DEmojiActivity.this, "脸型不正确");
				finish();
				return;
			}
		}
		setContentView(R.layout.gif);
		mNavBar = (RelativeLayout) findViewById(R.id.navbar);
		mBackbtn = (RelativeLayout) findViewById(R.id.backBtn);
		mTitle = (TextView) findViewById(R.id.text_title);
		mActionbtn = (Button) findViewById(R.id.btn_action);
		mBackbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DEmojiActivity.this.onBackPressed();
			}
		});
		mActionbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog();
			}
		});
		mLoadingView.showLoadingView("请稍候...");
		mDEmotionFirstTipImg = (ImageView) findViewById(R.id.idemotion_click_tip);
		mDEmotionFirstTipImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDEmotionFirstTipImg.setVisibility(View.GONE);
			}
		});
		mParentLayout = (LinearLayout) findViewById(R.id.gif_show);
		mParentLayout.setBackgroundColor(0xfffcf8e8);
		mDEmojiManager = DEmojiManager.getInstance();
		showLoadingView("数据初始化中...");
		// The material update runs off the main thread. UPDATE_DATA_SUCCESS is sent right after
		// it, before tryGetUpdateIndex, so the screen does not wait for the index check.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mDEmojiManager.updateMaterials();
				mHandler.sendEmptyMessage(UPDATE_DATA_SUCCESS);
				boolean isUpdate = DEmojiManager.getInstance()
						.tryGetUpdateIndex();
				TSLog.d("isUpdate:" + isUpdate);
			}
		}).start();
	}

	/**
	 * An unzip that leaves no downloaded themes keeps the listener registered for a later
	 * callback; the first one that finds themes removes it and hands over to startGetGif through
	 * UNZIP_SUCCESS.
	 */
	private void waitForUnzipBack() {
		mDEmojiManager.setOnUnzipListener(new DEmojiManager.OnLocalUnZipListener() {
			@Override
			public void onUnzip() {
				TSLog.d("onUnzip callback. size:"
						+ mDEmojiManager.getAllDownloadedThemes().size());
				if (mDEmojiManager.getAllDownloadedThemes().size() == 0) {
					TSLog.d("test theme read.unZip failed");
				} else {
					mDEmojiManager.setOnUnzipListener(null);
					mHandler.sendEmptyMessage(UNZIP_SUCCESS);
				}

			}
		});
	}

	/**
	 * Every dialog in this class shares builder: while it is non-null a dialog is open and new
	 * requests are ignored, and each dismiss path sets it back to null.
	 */
	private void alertDialog() {
		if (builder == null) {
			builder = new CAlertDialog.Builder(DEmojiActivity.this);
			builder.setTitle("返回首页");
			builder.setMessage("是否返回首页？");
			builder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(DEmojiActivity.this,
									MajorActivity.class);
							intent.putExtra("IsFromOtherApp", mFromOtherApp);
							intent.putExtra("IsFromWeixin", mFromWeixin);
							intent.putExtra("IsFromQZone", mFromQZone);
							// Generation is stopped before leaving, so the loader does not keep
							// working for this screen.
							EmojiLoader.getInstance().stopBuildEmoji(taskParam);
							gotoActivity(intent);
						}
					});
			builder.setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							builder = null;
						}
					});
			AbstractDialog dialog = builder.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					builder = null;
				}
			});
			dialog.show();
		}
	}

	/**
	 * Runs when one item reaches 100. Its themes are visited in turn, each checking the pending
	 * downloadables among its items; the first theme with an unfinished one stops the walk.
	 */
	private void manageDownloadList(int fromId) {
		List<DEmojiItem> list;
		List<DEmojiItemDownloadAble> downloadAbleListInSameTheme = new ArrayList<DEmojiItemDownloadAble>();
		boolean flag = false;
		for (int themeId : getThemeIdByItem(fromId)) {
			list = DEmojiManager.getInstance().getItemsByTheme(themeId);
			for (DEmojiItemDownloadAble downloadAble : mDownloadAbleList) {
				for (DEmojiItem item : list) {
					if (item.id == downloadAble.getItemId()) {
						downloadAbleListInSameTheme.add(downloadAble);
					}
				}
			}
			for (DEmojiItemDownloadAble downloadAble : downloadAbleListInSameTheme) {
				if (downloadAble.getDownloadState() != Downloadable.DOWNLOAD_FINISHED) {
					flag = true;
					break;
				}
			}
			// stop at the first theme that still has unfinished items
			if (flag) {
				break;
			}
			// No pending item of this theme is unfinished, so the theme moves from the manager's
			// downloading list to its downloaded list and one download event is reported.
			mDmotionDownloadManager.removeDownloadingList(String
					.valueOf(themeId));
			mDmotionDownloadManager.addDownloadedList(String
					.valueOf(themeId));
			doReport(themeId);
		}
	}

	/**
	 * Reports one stat_download event whose value is the theme id as text.
	 */
	private void doReport(int themeId) {
		HashMap<String, String> data_map = new HashMap<String, String>();
		data_map.put("download_key_demoji", "" + themeId);
		AnalysisAdapter.getInstance().reportEvent(this, "stat_download",
				data_map);
	}

	/**
	 * Adds the full size of each item that no longer needs downloading and treats
	 * getDownloadState() of the others as a percentage of their size. Example: two items of
	 * 1,048,576 bytes, one done and one at 50, give 1,572,864 bytes, which is 1.5 MB, so 2.0 - 1.5
	 * leaves 0.5.
	 */
	private double calculateSizeLeft() {
		double downloadedSize = 0.0;
		DEmojiItem item;
		for (DEmojiItemDownloadAble downloadAble : mDownloadAbleList) {
			if (!downloadAble.needDownload()) {
				item = DEmojiManager.getInstance().getItemById(
						downloadAble.getItemId());
				downloadedSize += item.size;
			} else {
				item = DEmojiManager.getInstance().getItemById(
						downloadAble.getItemId());
				downloadedSize += (downloadAble.getDownloadState() * item.size) / 100;
			}
		}
		TSLog.d("sizeleft"
				+ String.valueOf(mNeedToDownloadSize - downloadedSize
						/ ByteToMB));
		return mNeedToDownloadSize - downloadedSize / ByteToMB;
	}

	/**
	 * "Leave for now" stops every downloadable and finishes with the bottom_out exit animation;
	 * "continue" only closes the dialog.
	 */
	private void alertStopDownloadDialog() {
		if (builder == null) {
			builder = new CAlertDialog.Builder(DEmojiActivity.this);
			builder.setTitle("放弃下载");
			builder.setMessage("素材下载中，关闭离开会中断下载");
			builder.setPositiveButton("暂时离开",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							builder = null;
							DEmojiItemDownloadAble d;
							for (Iterator<DEmojiItemDownloadAble> iterator = mDownloadAbleList
									.iterator(); iterator.hasNext();) {
								d = iterator.next();
								d.stopDownload();
							}
							finish();
							overridePendingTransition(0,
									R.anim.bottom_out);
						}
					});
			builder.setNegativeButton("继续下载",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							builder = null;
						}
					});
			AbstractDialog dialog = builder.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					builder = null;
				}
			});
			dialog.show();
		}
	}

	/**
	 * Adds a newly downloaded theme page without rebuilding the others. A theme that is not
	 * downloaded, or is already shown, is ignored. The page is inserted at its sorted place,
	 * selected, and generated under a fresh flag.
	 */
	public void addGif(DEmojiTheme theme) {
		if (mDEmojiManager.getAllDownloadedThemes().contains(theme)
				&& !mEmojiThemeList.contains(theme)) {
			mEmojiThemeList.add(theme);
			sortDEmojiThemeList(mEmojiThemeList);
			mThemeItemsMap.put(theme.id,
					mDEmojiManager.getDownloadedItemByTheme(theme.id));
			if (!mGifPathListMap.keySet().contains(theme.id)) {
				mGifPathListMap.put(theme.id, new ArrayList<String>());
			}
			addDEmotionData(theme);
			if (featureSelector == null) {
				featureSelector = new FaceFeatureSelector(
						DEmojiActivity.this);
			}
			featureSelector.setmThemes(mEmojiThemeList);
			featureSelector.setListViews(contentViews);
			featureSelector.addGifView(theme);
			curThemeId = theme.id;
			adjustGifShowByThemeId();
			// The fresh flag makes late results from the previous run drop out in mEmojiCallback.
			taskParam.mFlag = ++mGifFlag;
			taskParam.mThemeId = curThemeId;
			EmojiLoader.getInstance().buildAllEmoji(taskParam);
		}
	}

	/**
	 * Tears down every page and cached GifView, then rebuilds from the current downloaded themes.
	 * Item and adapter maps are cleared, but generated path lists are kept and only added to.
	 */
	public void refreshGif() {
		if (mParentLayout != null) {
			mParentLayout.removeAllViews();
			mParentLayout.invalidate();
		}
		if (contentViews != null) {
			contentViews.clear();
		}
		Set<Integer> themeIds = mAdapterMap.keySet();
		MyAdapter mAdapter;
		GifView gifView;
		for (Integer themeid : themeIds) {
			mAdapter = mAdapterMap.get(themeid);
			Set<Integer> itemLists = mAdapter.viewMap.keySet();
			for (Integer key : itemLists) {
				gifView = (GifView) mAdapter.viewMap.get(key).findViewById(
						R.id.icon_img);
				TSLog.v("gifview:" + key + ",size:" + mAdapter.viewMap.size()
						+ ",hash:" + gifView.toString());
				gifView.destroy();
			}
			mAdapter.viewMap.clear();
		}
		mThemeItemsMap.clear();
		mAdapterMap.clear();
		rebuildGif();
	}

	/**
	 * Rebuilds pages, selector and maps from the downloaded themes, selects the first theme, and
	 * restarts generation under a new flag.
	 */
	private void rebuildGif() {
		mEmojiThemeList = mDEmojiManager.getAllDownloadedThemes();
		sortDEmojiThemeList(mEmojiThemeList);
		if (mEmojiThemeList == null || mEmojiThemeList.size() == 0) {
			// With no downloaded theme left there is nothing to show, so the screen closes.
			onBackPressed();
			return;
		}
		List<DEmojiItem> list;
		for (DEmojiTheme theme : mEmojiThemeList) {
			list = mDEmojiManager.getDownloadedItemByTheme(theme.id);
			mThemeItemsMap.put(theme.id, list);
			if (!mGifPathListMap.keySet().contains(theme.id)) {
				mGifPathListMap.put(theme.id, new ArrayList<String>());
			}
		}
		contentViews = new ArrayList<View>();
		initDEmotionDatas();
		featureSelector = new FaceFeatureSelector(DEmojiActivity.this);
		featureSelector.initial(mEmojiThemeList, contentViews, -1, -1);
		featureSelector.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		featureSelector.invalidate();
		featureSelector.setHandler(mHandler);
		curThemeId = mEmojiThemeList.get(0).id;
		destroyGif();
		mParentLayout.removeAllViews();
		if (featureSelector != null) {
			mParentLayout.addView(featureSelector);
			int num = mDEmojiManager.getUndownloadedThemeNum();
			featureSelector.setMoreTagNum(num);
		}
		adjustGifShowByThemeId();
		taskParam.mFlag = ++mGifFlag;
		taskParam.mThemeId = curThemeId;
		EmojiLoader.getInstance().buildAllEmoji(taskParam);
	}

	/**
	 * Shows the waiting animation at once and builds the pages and selector behind it; message 999
	 * swaps them in 3000 ms later.
	 */
	private void onGetWaitingGif(String waitingGifPath) {
		newGifView(waitingGifPath);
		contentViews = new ArrayList<View>();
		initDEmotionDatas();
		featureSelector = new FaceFeatureSelector(DEmojiActivity.this);
		featureSelector.initial(mEmojiThemeList, contentViews, -1, -1);
		featureSelector.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		featureSelector.invalidate();
		featureSelector.setHandler(mHandler);
		featureSelector.setScreenWidth(mScreenWidth);
		curThemeId = mEmojiThemeList.get(0).id;
		adjustGifShowByThemeId();
		mHandler.sendEmptyMessageDelayed(999, 3000);
	}

	/**
	 * Stops the current theme's GIFs and marks them paused so onResume can restart them.
	 */
	@Override
	public void onPause() {
		super.onPause();
		configCurThemeGifShow(false);
		mAllGifPaused = true;
	}

	/**
	 * Stops generation, removes the pending swap, destroys every cached GifView and the waiting
	 * animation, and frees the selector before the normal back handling.
	 */
	@Override
	public void onBackPressed() {
		EmojiLoader.getInstance().stopBuildEmoji(taskParam);
		// A pending 999 message would otherwise rebuild the layout after teardown.
		mHandler.removeMessages(999);
		// Any error from unregistering, for example when nothing was registered, is swallowed so
		// back navigation still completes.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}

		Set<Integer> themeIds = mAdapterMap.keySet();
		MyAdapter mAdapter;
		GifView gifView;
		for (Integer themeid : themeIds) {
			mAdapter = mAdapterMap.get(themeid);
			Set<Integer> itemLists = mAdapter.viewMap.keySet();
			for (Integer key : itemLists) {
				gifView = (GifView) mAdapter.viewMap.get(key).findViewById(
						R.id.icon_img);
				TSLog.v("gifview:" + key + ",size:" + mAdapter.viewMap.size()
						+ ",hash:" + gifView.toString());
				gifView.destroy();
			}
			mAdapter.viewMap.clear();
		}
		mAdapterMap.clear();
		destroyGif();
		if (featureSelector != null) {
			featureSelector.doFree();
		}
		super.onBackPressed();
	}

	/**
	 * Replaces the parent's children with a vertical column: a heading image, a 160 dp GIF and a
	 * tip image. The column is placed by margins; for example, on a 1080 px wide screen where
	 * dip2px(this, 180) returns 540, the left margin is 540 - 270 = 270.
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
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		headParams.gravity = Gravity.CENTER;
		headTextView.setLayoutParams(headParams);
		mWaitingGifView.setLayoutParams(gifParams);
		mWaitingGifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mWaitingGifView.setGifImage(waitingGifPath);
		mParentLayout.removeAllViews();
		mWaitingLayout = new LinearLayout(this);
		mWaitingLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams waitingLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		waitingLayoutParams.leftMargin = mScreenWidth / 2
				- Util.dip2px(this, 180) / 2;
		waitingLayoutParams.topMargin = mScreenHeight / 2
				- Util.dip2px(this, 300) / 2;
		mWaitingLayout.setLayoutParams(waitingLayoutParams);
		ImageView tipTextView = new ImageView(this);
		tipTextView.setImageResource(R.drawable.gif_creating_tip_1);
		tipTextView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = Util.dip2px(this, 10);
		textParams.gravity = Gravity.CENTER;
		tipTextView.setLayoutParams(textParams);
		mWaitingGifView.startShowGif();
		mWaitingLayout.addView(headTextView);
		mWaitingLayout.addView(mWaitingGifView);
		mWaitingLayout.addView(tipTextView);

		mParentLayout.addView(mWaitingLayout);
	}

	/**
	 * Builds one theme page the same way as initDEmotionDatas, but inserts it into contentViews
	 * instead of appending; used by addGif.
	 */
	private void addDEmotionData(final DEmojiTheme theme) {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.facetype1, null);

		ExpandableHeightGridView gijView = (ExpandableHeightGridView) view
				.findViewById(R.id.gridview1);
		gijView.setExpanded(true);
		gijView.setMinusHeight(210);
		gijView.setVerticalScrollBarEnabled(false);
		MyAdapter mAdapter = new MyAdapter(DEmojiActivity.this, mThemeItemsMap
				.get(theme.id));
		gijView.setAdapter(mAdapter);
		mAdapterMap.put(theme.id, mAdapter);
		gijView.setNumColumns(2);
		gijView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A locked item whose unlock preference is still true opens an unlock dialog. Any
				// other tap opens a share dialog listing the theme's generated, unlocked files.
				mDEmotionFirstTipImg.setVisibility(View.GONE);
				int curSelIndex = featureSelector.getCurSelectIndex();
				// Guards against a selector index past the last theme, which has no items.
				if (curSelIndex < mEmojiThemeList.size()) {
					List<DEmojiItem> dEmojiItems = mThemeItemsMap.get(mEmojiThemeList
							.get(curSelIndex).id);
					DEmojiItem item = dEmojiItems.get(position);
					if (item != null) {
						if (item.lock == 1
								&& PreferenceManager
										.getPreferenceStoreByName(
												"qq_xiangji_inter_demotion")
										.getBoolean("is_first_share_weixin", true)) {
							if (builder == null) {
								builder = new CAlertDialog.Builder(
										DEmojiActivity.this);
								builder.setTitle("解锁表情");
								builder.setMessage("该表情需要分享到微信朋友圈才能解锁，是否分享?");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												if (checkNetwork()
														&& checkWechatInstalled()) {
													shareToWechatFriendCycleUnlockDEmotion();
												}
											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												builder = null;
											}
										});
								AbstractDialog dialog = builder.create();
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										builder = null;
									}
								});
								dialog.show();
							}
						} else if (item.lock == 2
								&& PreferenceManager
										.getPreferenceStoreByName(
												"qq_xiangji_inter_demotion")
										.getBoolean("is_first_share_qzone", true)) {
							if (builder == null) {
								builder = new CAlertDialog.Builder(
										DEmojiActivity.this);
								builder.setTitle("解锁表情");
								builder.setMessage("该表情需要分享到QQ空间才能解锁，是否分享?");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												if (checkNetwork()) {
													Intent intent = new Intent();
													intent.putExtra(
															"currentsuite", 0);
													String path;
													String filename = "picshow_qzone_icon.jpg";
													// Sharing needs a file, so the bundled QZone icon is
													// written once to temp storage and reused later; if
													// it cannot be loaded or saved, the share is
													// dropped.
													String targetpath = Configuration
															.getTempStoragePath();
													targetpath = targetpath
															+ "/"
															+ filename;
													File targetFile = new File(
															targetpath);
													if (!targetFile.exists()) {
														Bitmap icon = BitmapUtil
																.loadBitmapFromResources(
																		getResources(),
																		R.drawable.qzone_icon);
														if (icon != null
																&& !icon.isRecycled()) {
															boolean result = com.tencent.qqpicshow.util.BitmapUtil
																	.saveBitmap(
																			icon,
																			targetpath);
															if (icon != null
																	&& !icon.isRecycled()) {
																icon.recycle();
															}
															if (!result) {
																return;
															}
														} else {
															return;
														}

													}
													path = targetpath;
													intent.putExtra(
															"file_path", path);
													intent.putExtra(
															"share_platform", 1);
													intent.putExtra(
															"report_event_id",
															"stat_demoji_share_qzone");
													intent.putExtra(
															"share_qzone_unlock_demoji",
															true);
													intent.putExtra(
															"share_come_from",
															1);
													// A user who is not logged in is sent to
													// LoginActivity, with ShareActivity passed as the
													// screen to open next.
													if (!WnsDelegate
															.hasLoggedIn()) {
														intent.setClass(
																DEmojiActivity.this,
																LoginActivity.class);
														intent.putExtra(
																"jump_activity",
																ShareActivity.class);
													} else {
														intent.setClass(
																DEmojiActivity.this,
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
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												builder = null;
											}
										});
								AbstractDialog dialog = builder.create();
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										builder = null;
									}
								});
								dialog.show();
							}
						} else {
							// The tapped position must already have a non-blank generated path, or
							// the tap does nothing.
							List<String> allGifList = mGifPathListMap.get(mEmojiThemeList
									.get(featureSelector.getCurSelectIndex()).id);
							if (allGifList == null
									|| allGifList.size() == 0
									|| position >= allGifList.size()
									|| allGifList.get(position) == null
									|| "".equals(allGifList.get(position)
											.trim())) {
								return;
							}
							File srcFile;
							boolean flag;
							List<DEmojiItem> itemList = mThemeItemsMap
									.get(mEmojiThemeList.get(
											featureSelector
													.getCurSelectIndex()).id);
							List<String> mListGif = new ArrayList<String>();
							// The share list holds the files of this theme that exist and are not
							// still locked.
							for (DEmojiItem dEmojiItem : itemList) {
								srcFile = new File(getEmojiFilePath(dEmojiItem));
								if (!srcFile.exists()) {
									flag = false;
								} else if (PreferenceManager
										.getPreferenceStoreByName(
												"qq_xiangji_inter_demotion")
										.getBoolean("is_first_share_weixin", true)
										&& dEmojiItem.lock == 1) {
									flag = false;
								} else if (PreferenceManager
										.getPreferenceStoreByName(
												"qq_xiangji_inter_demotion")
										.getBoolean("is_first_share_qzone", true)
										&& dEmojiItem.lock == 2) {
									flag = false;
								} else {
									flag = true;
								}
								if (flag) {
									mListGif.add(srcFile.getAbsolutePath());
								}
							}
							// An open share dialog blocks another from opening.
							if (shareDialog != null && shareDialog.isShowing()) {
								return;
							}
							if (sharePicDialog != null
									&& sharePicDialog.isShowing()) {
								return;
							}
							// index is where the tapped path sits in the filtered share list; -1
							// means the tap was filtered out.
							int index = getItemIndexByPath(mListGif,
									allGifList.get(position));
							if (index == -1) {
								return;
							}
							// Requests from another app get SharePicDialog, which is given
							// mHandler; all others get ShareEmotionDialog, which can save items.
							if (mFromOtherApp | mFromWeixin | mFromQZone) {
								sharePicDialog = new SharePicDialog(
										DEmojiActivity.this, mListGif,
										mHandler, index);
								sharePicDialog.show();
							} else {
								showShareEmotionDialog(mListGif, index);
							}
						}

					}
				}
			}
		});
		gijView.setVerticalScrollBarEnabled(false);
		rightbtn = (Button) view.findViewById(R.id.rightbtn);

		rightbtn.setText("保存整套");
		rightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("stat_demoji_save_key", "themd_id:" + curThemeId);
				AnalysisAdapter.getInstance().reportEvent(DEmojiActivity.this,
						"stat_demoji_save_theme", dataMap);
				mDEmotionFirstTipImg.setVisibility(View.GONE);
				// The button is disabled while a save runs synchronously on the main thread, then
				// enabled again.
				rightbtn.setClickable(false);
				mLoadingView.showLoadingView("正在保存中");
				saveThemeGifToMyProduction(mEmojiThemeList
						.get(featureSelector.getCurSelectIndex()));
				rightbtn.setClickable(true);
			}
		});
		// Inserted at the theme's sorted index, so pages keep matching mEmojiThemeList; the
		// download page, already last, moves one place to the right.
		contentViews.add(mEmojiThemeList.indexOf(theme), view);
	}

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

	/**
	 * 初始化嵌套GridView的数据
	 */
	private void initDEmotionDatas() {
		// Pages are appended in list order and the download page goes last, so page i of
		// contentViews shows theme i.
		for (final DEmojiTheme theme : mEmojiThemeList) {
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.facetype1,
					null);

			ExpandableHeightGridView gridView1 = (ExpandableHeightGridView) view
					.findViewById(R.id.gridview1);
			gridView1.setExpanded(true);
			gridView1.setMinusHeight(210);
			gridView1.setVerticalScrollBarEnabled(false);
			MyAdapter mAdapter = new MyAdapter(this, mThemeItemsMap
					.get(theme.id));
			gridView1.setAdapter(mAdapter);
			mAdapterMap.put(theme.id, mAdapter);
			gridView1.setNumColumns(2);
			gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mDEmotionFirstTipImg.setVisibility(View.GONE);
					if (featureSelector.getCurSelectIndex() < mEmojiThemeList
							.size()) {
						List<DEmojiItem> dEmojiItems = mThemeItemsMap.get(mEmojiThemeList
								.get(featureSelector.getCurSelectIndex()).id);
						DEmojiItem item = dEmojiItems.get(position);
						if (item != null) {
							if (item.lock == 1
									&& PreferenceManager
											.getPreferenceStoreByName(
													"qq_xiangji_inter_demotion")
											.getBoolean("is_first_share_weixin", true)) {
								if (builder == null) {
									builder = new CAlertDialog.Builder(
											DEmojiActivity.this);
									builder.setTitle("解锁表情");
									builder.setMessage("该表情需要分享到微信朋友圈才能解锁，是否分享?");
									builder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													if (checkNetwork()
															&& checkWechatInstalled()) {
														shareToWechatFriendCycleUnlockDEmotion();
													}
												}
											});
									builder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													builder = null;
												}
											});
									AbstractDialog dialog = builder.create();
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface dialog) {
											builder = null;
										}
									});
									dialog.show();
								}
							} else if (item.lock == 2
									&& PreferenceManager
											.getPreferenceStoreByName(
													"qq_xiangji_inter_demotion")
											.getBoolean("is_first_share_qzone", true)) {
								if (builder == null) {
									builder = new CAlertDialog.Builder(
											DEmojiActivity.this);
									builder.setTitle("解锁表情");
									builder.setMessage("该表情需要分享到QQ空间才能解锁，是否分享?");
									builder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													if (checkNetwork()) {
														Intent intent = new Intent();
														intent.putExtra(
																"currentsuite",
																0);
														String path;
														String filename = "picshow_qzone_icon.jpg";
														String targetpath = Configuration
																.getTempStoragePath();
														targetpath = targetpath
																+ "/"
																+ filename;
														File targetFile = new File(
																targetpath);
														if (!targetFile
																.exists()) {
															Bitmap icon = BitmapUtil
																	.loadBitmapFromResources(
																			getResources(),
																			R.drawable.qzone_icon);
															if (icon != null
																	&& !icon.isRecycled()) {
																boolean result = com.tencent.qqpicshow.util.BitmapUtil
																		.saveBitmap(
																				icon,
																				targetpath);
																if (icon != null
																		&& !icon.isRecycled()) {
																	icon.recycle();
																}
																if (!result) {
																	return;
																}
															} else {
																return;
															}

														}
														path = targetpath;
														intent.putExtra(
																"file_path",
																path);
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
																	DEmojiActivity.this,
																	LoginActivity.class);
															intent.putExtra(
																	"jump_activity",
																	ShareActivity.class);
														} else {
															intent.setClass(
																	DEmojiActivity.this,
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
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													builder = null;
												}
											});
									AbstractDialog dialog = builder.create();
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface dialog) {
											builder = null;
										}
									});
									dialog.show();
								}
							} else {
								List<String> allGifList = mGifPathListMap.get(mEmojiThemeList
										.get(featureSelector
												.getCurSelectIndex()).id);
								if (allGifList == null
										|| allGifList.size() == 0
										|| position >= allGifList.size()
										|| allGifList.get(position) == null
										|| "".equals(allGifList.get(position)
												.trim())) {
									return;
								}
								File srcFile;
								boolean flag;
								List<DEmojiItem> itemList = mThemeItemsMap
										.get(mEmojiThemeList.get(
												featureSelector
														.getCurSelectIndex()).id);
								List<String> mListGif = new ArrayList<String>();
								for (DEmojiItem dEmojiItem : itemList) {
									srcFile = new File(getEmojiFilePath(dEmojiItem));
									if (!srcFile.exists()) {
										flag = false;
									} else if (PreferenceManager
											.getPreferenceStoreByName(
													"qq_xiangji_inter_demotion")
											.getBoolean("is_first_share_weixin",
													true) && dEmojiItem.lock == 1) {
										flag = false;
									} else if (PreferenceManager
											.getPreferenceStoreByName(
													"qq_xiangji_inter_demotion")
											.getBoolean("is_first_share_qzone",
													true) && dEmojiItem.lock == 2) {
										flag = false;
									} else {
										flag = true;
									}
									if (flag) {
										mListGif.add(srcFile.getAbsolutePath());
									}
								}
								if (shareDialog != null
										&& shareDialog.isShowing()) {
									return;
								}
								if (sharePicDialog != null
										&& sharePicDialog.isShowing()) {
									return;
								}
								int index = getItemIndexByPath(mListGif,
										allGifList.get(position));
								if (index == -1) {
									return;
								}
								if (mFromOtherApp | mFromWeixin | mFromQZone) {
									sharePicDialog = new SharePicDialog(
											DEmojiActivity.this, mListGif,
											mHandler, index);
									sharePicDialog.show();
								} else {
									showShareEmotionDialog(mListGif, index);
								}
							}

						}
					}
				}
			});
			gridView1.setVerticalScrollBarEnabled(false);
			rightbtn = (Button) view.findViewById(R.id.rightbtn);

			rightbtn.setText("保存整套");
			rightbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("stat_demoji_save_key", "themd_id:"
							+ curThemeId);
					AnalysisAdapter.getInstance().reportEvent(
							DEmojiActivity.this, "stat_demoji_save_theme",
							dataMap);
					mDEmotionFirstTipImg.setVisibility(View.GONE);
					rightbtn.setClickable(false);
					mLoadingView.showLoadingView("正在保存中");
					saveThemeGifToMyProduction(mEmojiThemeList
							.get(featureSelector.getCurSelectIndex()));
					rightbtn.setClickable(true);
				}
			});
			// Appending keeps page order equal to mEmojiThemeList order.
			contentViews.add(view);
		}
		initDownloadPage();
	}

	/**
	 * Builds the download page: a grid of every theme, download-all and cancel buttons, and a size
	 * label, and appends it to contentViews.
	 */
	private void initDownloadPage() {
		View view = LayoutInflater.from(this).inflate(R.layout.dmotioncardlist,
				null);
		ExpandableHeightGridView gridResourceCenter = (ExpandableHeightGridView) view
				.findViewById(R.id.id_grid_view);

		gridResourceCenter.setExpanded(true);
		gridResourceCenter.setMinusHeight(210);
		gridResourceCenter.setVerticalScrollBarEnabled(false);
		ResCenterSuitPageGridHolder viewHolder = new ResCenterSuitPageGridHolder(
				view);
		mAllEmojiThemeList = mDEmojiManager.getThemes();
		mAllEmojiThemeList = sortDEmojiThemeList(mAllEmojiThemeList);
		// The previous grid adapter is cleaned up before a new one replaces it.
		if (rescentGridAdapter != null) {
			rescentGridAdapter.cleanUpData();
		}
		rescentGridAdapter = new ResCenterDMotionGridAdapter(this,
				mAllEmojiThemeList);
		viewHolder.setGridViewAdapter(rescentGridAdapter);
		// A newly built page starts without download progress shown.
		setShowDownloadingProgress(false);
		mDownloadAll = (Button) view
				.findViewById(R.id.download_all);
		mCancelAllDownload = (Button) view
				.findViewById(R.id.cancel_all_download);
		mDownloadInfo = (TextView) view
				.findViewById(R.id.download_info);
		initDownloadList();
		addDownloadListListener(mDownloadAbleList);
		mDownloadAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// No network shows a failure tip; a mobile network asks for confirmation first; on
				// Wi-Fi the listeners are attached and the download starts.
				if (!NetworkUtil.isNetworkAvailable()) {
					mCenterTips.showNetWorkFailure();
					return;
				}
				if (!NetworkUtil.isWifi()) {
					alertNoWifiDialog();
				} else {
					addDownloadListListener(mDownloadAbleList);
					downloadAll();
				}
			}
		});

		mCancelAllDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (builder == null) {
					builder = new CAlertDialog.Builder(DEmojiActivity.this);
					builder.setTitle("放弃下载");
					builder.setMessage("素材下载中，关闭离开会中断下载");
					builder.setPositiveButton("放弃下载",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									builder = null;
									// Stopping is done before the buttons change back, and the UI
									// reset is posted to run after this click handling returns.
									for (DEmojiItemDownloadAble d : mDownloadAbleList) {
										d.stopDownload();
									}
									new Handler().post(new Runnable() {

										@Override
										public void run() {
											mCancelAllDownload
													.setVisibility(View.GONE);
											mDownloadAll
													.setVisibility(View.VISIBLE);
											setShowDownloadingProgress(false);
											rescentGridAdapter
													.notifyDataSetChanged();
										}
									});
								}
							});
					builder.setNegativeButton("继续下载",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									builder = null;
								}
							});
					AbstractDialog dialog = builder.create();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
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
	 * Asks before downloading over a mobile network; confirming starts download-all, and the
	 * dismiss listener then frees builder.
	 */
	private void alertNoWifiDialog() {
		if (builder == null) {
			builder = new CAlertDialog.Builder(DEmojiActivity.this);
			builder.setTitle("提示");
			builder.setMessage("您当前不在Wi-Fi网络下，是否使用移动网络下载？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadAll();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							builder = null;
						}
					});
			AbstractDialog dialog = builder.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					builder = null;
				}
			});
			dialog.show();
		}

	}

	/**
	 * Switches the page to the downloading state and starts each item that still needs it,
	 * recording its themes in the manager's downloading list first.
	 */
	private void downloadAll() {
		setShowDownloadingProgress(true);
		mDownloadAll.setVisibility(View.GONE);
		mCancelAllDownload.setVisibility(View.VISIBLE);
		for (DEmojiItemDownloadAble d : mDownloadAbleList) {
			if (d.needDownload()) {
				// Without a network the loop stops at the first item still needing download; items
				// started earlier keep going.
				if (!NetworkUtil.isNetworkAvailable()) {
					mCenterTips.showNetWorkFailure();
					break;
				}
				if (d.getHolder() != null) {
					d.getHolder().initDownloadingState();
				}
				if (getThemeIdByItem(d.getItemId()).size() != 0) {
					for (int themeId : getThemeIdByItem(d.getItemId())) {
						TSLog.d("add downloading list :" + themeId);
						mDmotionDownloadManager.addDownloadingList(String
								.valueOf(themeId));
					}
				}
				setShowDownloadingProgress(true);
				d.startDownload();
			}
		}
	}

	/**
	 * Recomputes mDownloadAbleList and mNeedToDownloadSize from every theme. Example: a theme with
	 * pending items of 524,288 and 1,048,576 bytes adds 1.5 MB. Themes with no item list are
	 * skipped.
	 */
	private void initDownloadList() {
		DEmojiItem item;
		DEmojiItemDownloadAble d;
		List<DEmojiItem> list;
		double themeSize;
		mDownloadAbleList.clear();
		mNeedToDownloadSize = 0.0;
		for (DEmojiTheme theme : mAllEmojiThemeList) {
			themeSize = 0.0;
			list = DEmojiManager.getInstance().getItemsByTheme(theme.id);
			if (list == null)
				continue;
			for (Iterator<DEmojiItem> iterator = list.iterator(); iterator
					.hasNext();) {
				item = iterator.next();
				d = ResourceDownloader.getInstance()
						.getOrCreateDEmojiItemDownloadable(item.id);
				if (d.needDownload()) {
					mDownloadAbleList.add(d);
					themeSize += item.size;
				}
			}
			// Each theme's byte total is converted to MB before it is added.
			mNeedToDownloadSize += themeSize / ByteToMB;
		}
		// The total is 0 only when no item of any theme needs downloading.
		if (mNeedToDownloadSize == 0) {
			mDownloadInfo.setText("全部下载完毕！");
			mDownloadAll.setVisibility(View.GONE);
		} else {
			mDownloadInfo.setText("全部素材大小："
					+ format.format(mNeedToDownloadSize) + "M");
			mDownloadAll.setVisibility(View.VISIBLE);
			mCancelAllDownload.setVisibility(View.GONE);
		}
		addDownloadListListener(mDownloadAbleList);
	}

	/**
	 * Only items that still need downloading get this activity as a state listener.
	 */
	private void addDownloadListListener(List<DEmojiItemDownloadAble> list) {
		DEmojiItemDownloadAble d;
		for (Iterator<DEmojiItemDownloadAble> iterator = list.iterator(); iterator
				.hasNext();) {
			d = iterator.next();
			if (d.needDownload()) {
				d.addStateListener(this);
			}
		}
	}

	/**
	 * Returns the id of every theme whose item list holds itemId, once per match; an item found in
	 * no theme gives an empty list.
	 */
	private List<Integer> getThemeIdByItem(int itemId) {
		List<DEmojiItem> list;
		List<Integer> themeIdList = new ArrayList<Integer>();
		for (DEmojiTheme theme : DEmojiManager.getInstance().getThemes()) {
			list = DEmojiManager.getInstance().getItemsByTheme(theme.id);
			for (DEmojiItem item : list) {
				if (item.id == itemId) {
					themeIdList.add(theme.id);
				}
			}
		}
		return themeIdList;
	}

	/**
	 * Called by downloadables, possibly off the main thread; the message hands the update to
	 * downloadHandler.
	 */
	@Override
	public void onUpdate(DownloadMsg d) {
		Message msg = downloadHandler.obtainMessage();
		msg.obj = d;
		downloadHandler.sendMessage(msg);
	}

	/**
	 * Sorts in place and returns the same list, so callers may use either.
	 */
	private List<DEmojiTheme> sortDEmojiThemeList(List<DEmojiTheme> themeList) {
		Collections.sort(themeList, new CompratorThemeList());
		return themeList;
	}

	/**
	 * Used by sortDEmojiThemeList; each comparison checks both themes' items through
	 * themeNeedDownload.
	 */
	private class CompratorThemeList implements Comparator<DEmojiTheme> {

		@Override
		public int compare(DEmojiTheme theme1, DEmojiTheme theme2) {
			long diff;
			try {
				// Themes that still need downloading sort ahead of fully downloaded ones. Within
				// each group, larger modifytime comes first. Equal modifytime gives 0, and a null
				// field puts theme1 after theme2.
				diff = theme2.modifytime - theme1.modifytime;
				// Example: a theme still downloading with modifytime 100 sorts before a finished
				// one with 200; two finished themes with 300 and 200 give diff -100, so 300 comes
				// first.
				if (themeNeedDownload(theme2) && !themeNeedDownload(theme1)) {
					return 1;
				} else if (themeNeedDownload(theme1)
						&& !themeNeedDownload(theme2)) {
					return -1;
				}
			} catch (NullPointerException e) {
				diff = 1;
			}
			return Long.signum(diff);
		}

		@Override
		public boolean equals(Object object) {
			return true;
		}

	}

	/**
	 * True when any item of the theme still needs downloading; a theme with no item list counts as
	 * not needing it.
	 */
	private boolean themeNeedDownload(DEmojiTheme theme) {
		boolean flag = false;
		List<DEmojiItem> list = DEmojiManager.getInstance().getItemsByTheme(
				theme.id);
		if (list == null) {
			return flag;
		}
		DEmojiItemDownloadAble d;
		for (DEmojiItem item : list) {
			d = ResourceDownloader.getInstance()
					.getOrCreateDEmojiItemDownloadable(item.id);
			if (d.needDownload()) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Opens the share dialog at position and wires its save action to saveDEmojiItem.
	 */
	private void showShareEmotionDialog(List<String> mListGif, int position) {
		shareDialog = new ShareEmotionDialog(DEmojiActivity.this, mListGif,
				position, true);
		shareDialog
				.setOnEmotionSaveListener(new ShareEmotionDialog.OnEmotionSaveListener() {
					@Override
					public int OnEmotionSave(int nPosition, String strFile) {
						shareDialog = null;
						if (strFile == null || "".equals(strFile.trim())) {
							return -1;
						}
						// The saved file is mapped back to an item by its index in the current
						// theme's path list, then that item is reported and saved; any failed
						// lookup returns -1.
						synchronized (mGifPathListMap) {
							int curSelIndex = featureSelector
									.getCurSelectIndex();
							if (null == mEmojiThemeList
									|| mEmojiThemeList.size() <= curSelIndex) {
								return -1;
							}
							List<String> path = mGifPathListMap.get(mEmojiThemeList
									.get(curSelIndex).id);
							int index = -1;
							for (int i = 0; i < path.size(); i++) {
								if (strFile.equals(path.get(i))) {
									index = i;
									break;
								}
							}
							if (index == -1) {
								return -1;
							} else {
								List<DEmojiItem> items = mThemeItemsMap.get(mEmojiThemeList
										.get(
												featureSelector
														.getCurSelectIndex()).id);
								if (items == null || items.size() <= 0
										|| index < 0 || index >= items.size()) {
									return -1;
								}else {
									HashMap<String, String> dataMap = new HashMap<String, String>();
									dataMap.put("stat_demoji_save_key", "item_id:"
											+ items.get(index).id);
									AnalysisAdapter.getInstance().reportEvent(DEmojiActivity.this,
											"stat_demoji_save_item", dataMap);
								}
								return saveDEmojiItem(
										mEmojiThemeList.get(featureSelector
												.getCurSelectIndex()), items
												.get(index));
							}
						}
					}
				});
		shareDialog.show();
	}

	/**
	 * Clears the waiting layout, ignoring errors, then stops and destroys the waiting GIF and
	 * drops the reference so it is not freed twice.
	 */
	private void destroyGif() {
		try {
			if (mWaitingLayout != null) {
				mWaitingLayout.removeAllViews();
			}
		} catch (Exception e) {
		}

		if (mWaitingGifView != null) {
			mWaitingGifView.stopShowGif();
			mWaitingGifView.destroy();
		}
		mWaitingGifView = null;
	}

	/**
	 * Saves a whole theme only once every item is generated. Example: a theme of 8 items with 6
	 * paths so far gets the "still generating" toast and nothing is copied.
	 */
	private void saveThemeGifToMyProduction(DEmojiTheme theme) {
		if (theme == null) {
			Util.showToast(DEmojiActivity.this, "保存失败");
			mLoadingView.dismissTips();
		} else {
			List<String> createitemPathList = mGifPathListMap.get(theme.id);
			List<DEmojiItem> itemList = mThemeItemsMap.get(theme.id);
			if (itemList.size() != createitemPathList.size()) {
				Util.showToast(DEmojiActivity.this, "表情生成中，请稍候保存");
				mLoadingView.dismissTips();
			} else {
				saveToMyProduction(theme);
				mLoadingView.dismissTips();
				if (mSaveFailed) {
					Util.showToast(DEmojiActivity.this, "保存失败");
				} else {
					mCenterTips.showTextTip("已保存整套表情至我的作品");
				}
			}
		}
	}

	/**
	 * Copies each existing, unlocked, not yet saved item into storage home as picshow_1_, a
	 * yyyyMMdd_HHmmss timestamp, then _theme_id.gif. The first IOException ends the loop and sets
	 * mSaveFailed; items copied before it stay recorded.
	 */
	private void saveToMyProduction(DEmojiTheme theme) {
		mSaveFailed = false;
		try {
			if (theme == null) {
				Util.showToast(DEmojiActivity.this, "保存失败");
			} else {
				List<DEmojiItem> itemList = mThemeItemsMap.get(theme.id);
				if (itemList != null && itemList.size() != 0) {
					for (DEmojiItem item : itemList) {
						if (mItemSaveStateMap.containsKey(theme.id + "_"
								+ item.id)) {
							continue;
						}
						File srcFile = new File(getEmojiFilePath(item));
						boolean flag;
						if (!srcFile.exists()) {
							flag = false;
						} else if (PreferenceManager.getPreferenceStoreByName(
								"qq_xiangji_inter_demotion")
								.getBoolean("is_first_share_weixin", true)
								&& item.lock == 1) {
							flag = false;
						} else if (PreferenceManager.getPreferenceStoreByName(
								"qq_xiangji_inter_demotion")
								.getBoolean("is_first_share_qzone", true)
								&& item.lock == 2) {
							flag = false;
						} else {
							flag = true;
						}
						if (flag) {
							String FORMAT = "yyyyMMdd_HHmmss";
							SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
							String filename = "picshow_" + String.valueOf(1)
									+ "_" + sdf.format(new Date()) + "_"
									+ item.theme + "_" + item.id + ".gif";
							String targetpath = com.tencent.snslib.Configuration.getInstance()
									.getStorageHome().getPath();
							targetpath = targetpath + "/" + filename;
							File targetFile = new File(targetpath);
							targetFile.createNewFile();
							FileUtil.copyFile(srcFile, targetFile);
							// copyFile only logs its IO errors, so a short copy marks the failure.
							if (targetFile.length() != srcFile.length())
								throw new IOException("copy failed: " + targetpath);
							mItemSaveStateMap.put(theme.id + "_" + item.id,
									true);
						}
					}
				}
			}
		} catch (IOException e) {
			mSaveFailed = true;
			TSLog.i("gif save erro", e.getMessage());
		}
	}

	/**
	 * Returns 0 when the item was already saved, 1 after a copy, and -1 for a null item, a missing
	 * source file or any exception.
	 */
	private int saveDEmojiItem(DEmojiTheme theme, DEmojiItem item) {
		try {
			if (item != null) {
				if (mItemSaveStateMap.containsKey(theme.id + "_" + item.id)) {
					return 0;
				}
				File srcFile = new File(getEmojiFilePath(item));

				if (!srcFile.exists()) {
					return -1;
				}
				if (srcFile.exists()) {
					String FORMAT = "yyyyMMdd_HHmmss";
					SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
					String filename = "picshow_" + String.valueOf(1) + "_"
							+ sdf.format(new Date()) + "_" + item.theme + "_"
							+ item.id + ".gif";
					String targetpath = com.tencent.snslib.Configuration.getInstance()
							.getStorageHome().getPath();
					targetpath = targetpath + "/" + filename;
					File targetFile = new File(targetpath);
					targetFile.createNewFile();
					FileUtil.copyFile(srcFile, targetFile);
					mItemSaveStateMap.put(theme.id + "_" + item.id, true);

				}
			} else {
				return -1;
			}
		} catch (Exception e) {
			return -1;
		}
		return 1;
	}

	/**
	 * Joins path, theme, item and index with underscores; for example, path p, theme 5, item 7 and
	 * index 2 give p_5_7_2.
	 */
	private String createGifId(DEmojiItem emojiItem, String filePath, int index) {
		return filePath + "_" + emojiItem.theme + "_" + emojiItem.id + "_"
				+ index;
	}

	/**
	 * The path depends only on item fields, so each item's generated GIF lives at one fixed file;
	 * for example, type 0, theme 5 and item 7 give gif_0_5_7_n.gif in the temp directory. Its
	 * existence is what marks an item as generated.
	 */
	private String getEmojiFilePath(DEmojiItem item) {
		String FORMAT = "yyyyMMdd_HHmmss";
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
		return mTempFilePath + "/" + "gif_" + item.type + "_" + item.theme + "_"
				+ item.id + "_n" + ".gif";
	}

	/**
	 * Written from the download page's UI code and read through canShowDownloadingProgress().
	 */
	public static void setShowDownloadingProgress(boolean shown) {
		canShowDownloadingProgress = shown;
	}

	public static boolean canShowDownloadingProgress() {
		return canShowDownloadingProgress;
	}

	/**
	 * Grid adapter for one theme. It shows a loading image until an item's file exists, a lock
	 * overlay for locked items, and otherwise the GIF, playing only while showGif is on.
	 */
	class MyAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Every inflated cell, keyed by position, so teardown can reach each GifView; a replaced
		 * cell is kept under a negative key.
		 */
		public HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
		private List<DEmojiItem> mEmojiItems = new ArrayList<DEmojiItem>();
		private boolean showGif = false;

		public MyAdapter(Context context, List<DEmojiItem> items) {
			this.context = context;
			mEmojiItems = items;
		}

		@Override
		public int getCount() {
			return mEmojiItems == null ? 0 : mEmojiItems.size();
		}

		public boolean getShowGif() {
			return showGif;
		}

		public void setShowGif(boolean show) {
			showGif = show;
		}

		@Override
		public Object getItem(int position) {
			return mEmojiItems == null ? 0 : mEmojiItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final DEmojiItem dEmojiItem = mEmojiItems.get(position);
			ViewHolder viewHolder;
			// A recycled view is reused only when a cell was already made for this position;
			// otherwise a new cell is inflated.
			if (viewMap.containsKey(position) && convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.grid, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (GifView) convertView
						.findViewById(R.id.icon_img);
				viewHolder.processingImg = (ImageView) convertView
						.findViewById(R.id.processing_img);
				viewHolder.switchimg = (ImageView) convertView
						.findViewById(R.id.interactive_switch_img);
				viewHolder.wordBorderImg = (ImageView) convertView
						.findViewById(R.id.word_border_img);
				// The edit button is allowed only once the whole theme is generated; it opens the
				// hot-word editor for this item with request code 0x1111.
				viewHolder.switchimg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<String> createitemPathList = mGifPathListMap
								.get(dEmojiItem.theme);
						List<DEmojiItem> itemList = mThemeItemsMap
								.get(dEmojiItem.theme);
						TSLog.d("createitemPathList.size:"
								+ createitemPathList.size() + ",itemList.size:"
								+ itemList.size());
						if (itemList.size() != createitemPathList.size()) {
							Util.showToast(DEmojiActivity.this,
									"套系表情生成中,请耐心等待");
						} else {
							Intent intent = new Intent(DEmojiActivity.this,
									EmojiHotWordActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("content", dEmojiItem.words);
							bundle.putInt("max_text_count", dEmojiItem.maxCount);
							bundle.putInt("item_id", dEmojiItem.id);
							bundle.putInt("theme_id", dEmojiItem.theme);
							intent.putExtras(bundle);
							gotoActivityForResult(intent, 0x1111);
						}
					}
				});
				// If a cell already sat at this position, it moves to key -(size + 1). Example:
				// with 4 entries, replacing position 2 keeps the size at 4, so the old cell goes
				// to -5, and the next one to -6.
				View v = viewMap.put(position, convertView);
				if (v != null) {
					viewMap.put(-(viewMap.size() + 1), v);
				}
				convertView.setTag(viewHolder);
			}
			TSLog.d("id:" + dEmojiItem.id + ",isaddword:"
					+ dEmojiItem.isAddWord);
			String gifPath;
			File file;
			gifPath = DEmojiActivity.this.getEmojiFilePath(dEmojiItem);
			file = new File(gifPath);
			// No file yet means the GIF is still being generated, so only the loading image shows.
			if (file == null || !file.exists()) {
				viewHolder.processingImg.setImageResource(R.drawable.demotion_loading);
				viewHolder.processingImg.setVisibility(View.VISIBLE);
				viewHolder.icon.setVisibility(View.GONE);
				viewHolder.wordBorderImg.setVisibility(View.GONE);
				viewHolder.switchimg.setVisibility(View.GONE);
			} else {
				if (!dEmojiItem.isAddWord) {
					viewHolder.switchimg.setVisibility(View.GONE);
					viewHolder.wordBorderImg.setVisibility(View.GONE);
				} else {
					viewHolder.switchimg.setVisibility(View.VISIBLE);
					viewHolder.switchimg.setImageResource(R.drawable.emoji_edit_hotword);
					viewHolder.wordBorderImg.setVisibility(View.VISIBLE);
					viewHolder.wordBorderImg.setImageBitmap(dEmojiItem
							.getBorderBitmap());
				}
				// Lock overlays show while the matching first-share preference is still true.
				if (PreferenceManager
						.getPreferenceStoreByName(
								"qq_xiangji_inter_demotion")
						.getBoolean("is_first_share_weixin", true)
						&& dEmojiItem.lock == 1) {
					viewHolder.processingImg.setImageResource(R.drawable.demotion_unlock_weixin);
					viewHolder.processingImg.setVisibility(View.VISIBLE);
					viewHolder.icon.setVisibility(View.GONE);
				} else if (PreferenceManager
						.getPreferenceStoreByName(
								"qq_xiangji_inter_demotion")
						.getBoolean("is_first_share_qzone", true)
						&& dEmojiItem.lock == 2) {
					viewHolder.processingImg.setImageResource(R.drawable.demotion_unlock_qzone);
					viewHolder.processingImg.setVisibility(View.VISIBLE);
					viewHolder.icon.setVisibility(View.GONE);
				} else {
					viewHolder.processingImg.setVisibility(View.GONE);
					viewHolder.icon.setVisibility(View.VISIBLE);
					// Setting the image only when not running avoids restarting a playing
					// animation on every rebind.
					if (!viewHolder.icon.isRunning()) {
						viewHolder.icon.setGifImage(gifPath, dEmojiItem.isAddWord);
					}
					if (showGif) {
						viewHolder.icon.startShowGif();
					} else {
						viewHolder.icon.stopShowGif();
					}
				}
			}

			return convertView;
		}

		class ViewHolder {
			GifView icon;
			ImageView processingImg;
			ImageView switchimg;
			ImageView wordBorderImg;
		}
	}

	/**
	 * Any result whose is_word_change extra is true regenerates that one item with the new words
	 * through buildSingEmoji.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			boolean isWordChange = data.getBooleanExtra("is_word_change", false);
			if (isWordChange) {
				taskParam.mItemId = data.getIntExtra("item_id", -1);
				taskParam.mThemeId = data.getIntExtra("theme_id", -1);
				taskParam.mWords = data.getStringExtra("content");
				EmojiLoader.getInstance().buildSingEmoji(taskParam);
			}
		}
	}

	/**
	 * Removes the unzip listener and this download listener, cleans up the grid adapter, and
	 * recycles the bitmaps of items that carry words.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDEmojiManager != null) {
			mDEmojiManager.setOnUnzipListener(null);
		}
		for (DEmojiItemDownloadAble downloadAble : mDownloadAbleList) {
			downloadAble.removeStateListener(this);
		}
		if (rescentGridAdapter != null) {
			rescentGridAdapter.cleanUpData();
		}
		List<DEmojiItem> allItmes = DEmojiManager.getInstance().getItems();
		if (null != allItmes && allItmes.size() != 0) {
			for (DEmojiItem item : allItmes) {
				if(item.isAddWord){
					item.recycle();
				}
			}
		}
	}

}
