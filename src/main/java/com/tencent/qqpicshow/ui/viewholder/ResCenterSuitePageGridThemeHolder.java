/*
 * Drives one grid cell on a resource-center theme page. It sizes the thumbnail for the cell's size
 * mode, loads the thumbnail from the bitmap cache or a ResLoadPicThread pool, and shows the
 * download status of the items in one emoji theme. bindToThemeDownloadList gathers the theme's
 * pending downloadables for whichever of the two emoji activities hosts the holder, and registers
 * the holder as their listener. Download callbacks reach onUpdate, are posted to a Handler, and
 * become one of three looks: can-download (icon plus size), downloading (mask plus progress bar)
 * or downloaded (a fading finish tip). The click listener reads those visibilities to start, stop
 * or jump to the theme, and initView is expected before each rebind because it resets counters and
 * views that binding adds to.
 */
package com.tencent.qqpicshow.ui.viewholder;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.DEmojiManager;
import com.tencent.qqpicshow.mgr.InterDEmojiManager;
import com.tencent.qqpicshow.mgr.ResourceDmotionDownloadManager;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.DEmojiTheme;
import com.tencent.qqpicshow.model.downloadable.BatchDownloadable;
import com.tencent.qqpicshow.model.downloadable.DEmojiItemDownloadAble;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.model.downloadable.Downloadable;
import com.tencent.qqpicshow.model.downloadable.InterDemojiItemDownloadable;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.qqpicshow.ui.activity.DEmojiActivity;
import com.tencent.qqpicshow.ui.activity.InteractiveEmojiActivity;
import com.tencent.qqpicshow.ui.dialog.AbstractDialog;
import com.tencent.qqpicshow.ui.dialog.CAlertDialog;
import com.tencent.qqpicshow.ui.view.CenterTips;
import com.tencent.qqpicshow.ui.view.GridViewExt;
import com.tencent.qqpicshow.ui.view.SafeBitmapDrawable;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.cache.mem.BitmapCache;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements Listener<DownloadMsg> so each downloadable in mDownloadAbleList can report to it.
 * Because one holder is reused across themes, the callbacks check url and the finish tip's tag
 * against current values before drawing.
 */
public class ResCenterSuitePageGridThemeHolder extends ViewHolder implements
        Listener<DownloadMsg> {
    public static final int PIC_WIDTH_IN_DIP = 100;
    public static final int PIC_HEIGHT_IN_DIP = 130;
    public static final int PIC_HEIGHT_IN_DIP_113 = 113;
    public static final int EDGE_MARGIN_IN_DIP = 12;
    public static final int EDGE_MARGIN_IN_DIP_DMOTION = 22;
    public static final int HORIZON_MARGIN_IN_DIP = 12;
    public static final int HORIZON_MARGIN_IN_DIP_DMOTION = 20;
    public static final int MSG_CODE_DOWNLOADABLE_STATE = 0;
    public static final int MSG_CODE_DOWNLOADING_STATE = 1;
    public static final int MSG_CODE_DOWNLOADED_STATE = 2;
    public static final int MSG_CODE_UPDATE_MSG= 3;
    private static final double ByteToMB = 1024 * 1024;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_SUITE = 0;
    /**
     * Pixel widths computed by the first holder built in mode 2 and mode 3 and shared by every
     * later holder; zero means not yet computed, so the screen width is read only once per mode.
     */
    private static int itemWidth = 0;
    private static int itemWidthDmotion = 0;

    public View mView;
    private ImageView mImage;
    private ImageView mFullMaskImageView;
    private ImageView mLabelImageView;
    private ProgressBar mProgressBar;
    private View mBlank;
    /**
     * Set when any bound item still needs downloading; cleared by initView and
     * showDownloadedState, and read by updateView to pick which look to draw.
     */
    private Boolean mIsNeedDownload = false;
    private TextView mDownloadSizeTextView;
    private View mMaskLayer;
    private ImageView mDownloadIcon;
    private ImageView mDownloadFinishTip;
    private int mSizeMode = TYPE_ITEM;
    private CAlertDialog.Builder builder;
    private BaseActivity mActivity;
    /**
     * Id of the theme this cell shows. It is stamped on the finish tip's tag so the delayed hide
     * acts only if the cell still shows that theme, and it is the key sent to the dmotion
     * manager's downloading list.
     */
    private volatile int mThemeId = 0;
    private String mType;
    private String url;
    /**
     * Grows by 100 for each bound item that still needs downloading and is the denominator of
     * getDownloadListPercentage; only initView resets it.
     */
    private int toDownloadTotal = 0;
    /**
     * Sizes of the bound theme's pending items, summed by getDEmojiDownableList and shown in
     * megabytes by the size label.
     */
    private double toDownloadSize = 0;

    private CenterTips mCenterTips;
    private int mLabel = -1;
    private DEmojiTheme mDEmojiTheme;
    /**
     * Pending downloadables of the bound theme. It is null until bindToThemeDownloadList runs, and
     * empty when the host is neither emoji activity.
     */
    private volatile List<BatchDownloadable> mDownloadAbleList;
    private static final int PIC_EQUAL_EDGE_IN_DIP = 50;
    private static final int DOWNLOAD_END_ICON_DISPLAY_IN_MILL = 1000;

    private Animation disappearAnimation, appearAnimation;
    private GridViewExt.MovingState movingState = GridViewExt.MovingState.STOP_MOVING;
    /**
     * True for 500 ms after the finish tip starts to appear; see isShowingAnimation.
     */
    private boolean showingDownloadedStart = false;
    /**
     * True for one second after a download error, while handlerUpdateMsg drops messages so the
     * can-download look is not redrawn over.
     */
    private boolean showingErrorState = false;

    // 是否要显示下载队列中的__下载进度/下载状态
    private boolean mThemeHolderCanshowStatus = true;
    private ResourceDmotionDownloadManager mDmotionDownloadManager = ResourceDmotionDownloadManager.getInstance();
    /**
     * Posts mStatusChangeRunnable, which turns status display back on some seconds after a
     * download is stopped; removeCallbacksAndMessages(null) cancels any pending re-enable before a
     * new one is queued.
     */
    private Handler mStatusChangeHanlder = new Handler();
    private Runnable mStatusChangeRunnable = new Runnable() {
        @Override
        public void run() {
            TSLog.d("mthemeholdercanshowstatus set true");
            mThemeHolderCanshowStatus = true;
        }
    };

    /**
     * Runs DOWNLOAD_END_ICON_DISPLAY_IN_MILL after the finish tip appears and fades the tip and
     * the full mask out, but only if the tip's tag is unset or still equals mThemeId; the tag is
     * then set to -1 before the check result is used.
     */
    private Runnable mTipAnimationRun = new Runnable() {

        @Override
        public void run() {

            if (mDownloadFinishTip != null) {

                Integer theme = (Integer) mDownloadFinishTip.getTag();
                // 设置tag
                mDownloadFinishTip.setTag(-1);
                if (theme == null || theme == mThemeId) {
                    mDownloadFinishTip.setVisibility(View.INVISIBLE);
                    mFullMaskImageView.setVisibility(View.INVISIBLE);
                    mDownloadFinishTip.setAnimation(disappearAnimation);
                    mFullMaskImageView.setAnimation(disappearAnimation);
                    // Starts the shared disappearAnimation, which initView cancels if the cell is
                    // rebound before the fade ends.
                    disappearAnimation.startNow();
                }
            }
        }
    };


    /**
     * Looks up each child view once. For modes 2 and 3 it sizes the image and full mask from half
     * the screen width minus margins, while mode 1 keeps the layout's own sizes; the mode 3 mask
     * is 28 dip taller than its image.
     */
    public ResCenterSuitePageGridThemeHolder(BaseActivity activity, View v, int sizeMode) {
        mActivity = activity;
        mView = v;
        mBlank = v.findViewById(R.id.res_blank);
        mImage = (ImageView) v.findViewById(R.id.id_imgview);
        mFullMaskImageView = (ImageView) v.findViewById(R.id.id_mask_full);
        mLabelImageView = (ImageView) v.findViewById(R.id.id_label);
        mProgressBar = (ProgressBar) v.findViewById(R.id.id_progress_bar);
        mDownloadSizeTextView = (TextView) v.findViewById(R.id.id_download_size);
        mMaskLayer = v.findViewById(R.id.id_mask);
        mDownloadIcon = (ImageView) v.findViewById(R.id.id_download_icon);
        mDownloadFinishTip = (ImageView) v.findViewById(R.id.download_finish_tip);
        mSizeMode = sizeMode;
        mDownloadAbleList = null;
        mCenterTips = mActivity.getCenterTips();

        if (mSizeMode == 2) {
            // The width is cached in a static field on the first holder built with mode 2.
            // Every later mode 2 holder reuses it. For example, on a 1080 px screen at
            // 3 px per dip: (1080 - 72 - 36) * 0.5 = 486.
            if (ResCenterSuitePageGridThemeHolder.itemWidth == 0) {
                ResCenterSuitePageGridThemeHolder.itemWidth =
                        (int) ((BaseActivity.mScreenWidth -
                                Util.dip2px(mActivity, EDGE_MARGIN_IN_DIP * 2) -
                                Util.dip2px(mActivity, HORIZON_MARGIN_IN_DIP)) * 0.5);
            }

            mImage.getLayoutParams().width = ResCenterSuitePageGridThemeHolder.itemWidth;
            // Height is 1.3 times the width, so a 486 px wide image is (int) 631.8 = 631 px tall.
            mImage.getLayoutParams().height = (int)(ResCenterSuitePageGridThemeHolder.itemWidth * 1.3);
            mFullMaskImageView.getLayoutParams().width = ResCenterSuitePageGridThemeHolder.itemWidth;
            mFullMaskImageView.getLayoutParams().height = (int)(ResCenterSuitePageGridThemeHolder.itemWidth * 1.3);

        } else if (mSizeMode == 3) {
            // Same caching as mode 2 with wider margins. At 1080 px and 3 px per dip: (1080 - 132
            // - 60) * 0.5 = 444 px wide, (int) (444 * 1.13) = 501 px tall, and a mask of 501 + 84
            // = 585 px.
            if (ResCenterSuitePageGridThemeHolder.itemWidthDmotion == 0) {
                ResCenterSuitePageGridThemeHolder.itemWidthDmotion =
                        (int) ((BaseActivity.mScreenWidth -
                                Util.dip2px(mActivity, EDGE_MARGIN_IN_DIP_DMOTION * 2) -
                                Util.dip2px(mActivity, HORIZON_MARGIN_IN_DIP_DMOTION)) * 0.5);
            }
            mImage.getLayoutParams().width = ResCenterSuitePageGridThemeHolder.itemWidthDmotion;
            mImage.getLayoutParams().height = (int)(ResCenterSuitePageGridThemeHolder.itemWidthDmotion * 1.13);
            mFullMaskImageView.getLayoutParams().width = ResCenterSuitePageGridThemeHolder.itemWidthDmotion;
            mFullMaskImageView.getLayoutParams().height = (int)(ResCenterSuitePageGridThemeHolder.itemWidthDmotion * 1.13) + Util.dip2px(mActivity, 28);
        }

        // Both fades last 500 ms, the same span isShowingAnimation uses to skip a repeated appear
        // animation.
        appearAnimation = new AlphaAnimation(
                0.0f, 1.0f);

        disappearAnimation = new AlphaAnimation(
                1.0f, 0.0f);

        appearAnimation.setDuration(500);
        disappearAnimation.setDuration(500);
    }

    /**
     * Read by showDownloadingState, which skips progress drawing while the grid reports
     * FAST_MOVING.
     */
    public void setMovingState(GridViewExt.MovingState state) {
        movingState = state;
    }

    /**
     * Shows a placeholder for the size mode while the real thumbnail loads; a mode other than 1, 2
     * or 3 leaves the previous image in place.
     */
    private void setDefaultIcon() {
        if (mSizeMode == TYPE_ITEM) {
            mImage.setImageResource(R.drawable.default_icon_small);
        } else if (mSizeMode == 2) {
            mImage.setImageResource(R.drawable.default_photo);
        } else if (mSizeMode == 3) {
            mImage.setImageResource(R.drawable.dmiton_loding);
        }
    }

    public void initView(int label) {
        mIsNeedDownload = false;
        toDownloadTotal = 0;
        mLabel = label;
        mLabelImageView.setVisibility(View.INVISIBLE);
        mMaskLayer.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mDownloadIcon.setVisibility(View.INVISIBLE);
        mDownloadSizeTextView.setVisibility(View.INVISIBLE);
        setDefaultIcon();
        mView.setOnClickListener(null);
        mDownloadFinishTip.removeCallbacks(mTipAnimationRun);
        mDownloadFinishTip.setVisibility(View.INVISIBLE);
        mFullMaskImageView.setVisibility(View.INVISIBLE);
        disappearAnimation.cancel();
        mDownloadFinishTip.clearAnimation();
        mFullMaskImageView.clearAnimation();

    }

    /**
     * Replaces the default listener below; the new one takes effect only when updateView next
     * attaches it to mView.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setSuiteId(int id) {
        mThemeId = id;
    }

    /**
     * Kept so updateView can ignore thumbnail callbacks for a url this cell no longer shows.
     */
    public void setThumbUrl(String url) {
        this.url = url;
    }

    public void setThemeId(int id) {
        if (id == 0) {
            TSLog.d("theme id is 0");
        }
        mThemeId = id;
    }

    public int getThemeId() {
        return mThemeId;
    }

    /**
     * Drops the activity and view references. Several status methods null-check these views before
     * use.
     */
    @Override
    public void release() {
        TSLog.v("=update! d.value=release");
        mActivity = null;
        mView = null;
        mImage = null;
        mFullMaskImageView = null;
        mLabelImageView = null;
        mProgressBar = null;
        mDownloadSizeTextView = null;
        mMaskLayer = null;
        mDownloadIcon = null;
        mDownloadFinishTip = null;
    }

    public void bindToThemeDownloadList(DEmojiTheme theme) {
        if (theme == null) {
            TSLog.w("theme is null!");
            return;
        }
        mDEmojiTheme = theme;
        toDownloadSize = 0;
        mDownloadAbleList = getDEmojiDownableList(theme);

        if (!needDownload(mDownloadAbleList)) {
            TSLog.d("show downloaded state , isdownloadfinish false");
            showNoNeedDownload();
        }

        for (BatchDownloadable downloadable : mDownloadAbleList) {
            // 绑定监听器
            downloadable.addStateListener(this);
            if (downloadable.needDownload()
                    && downloadable.getDownloadState() != Downloadable.DOWNLOAD_FINISHED) {
                mIsNeedDownload = true;
                toDownloadTotal += 100;
            }
        }

        if(this.mIsNeedDownload && isDownloadListStarted(
                mDownloadAbleList)) {
            // 如果需要下载，且下载已经开始, 显示下载状态__进度条也是下载状态

            if((mActivity instanceof DEmojiActivity
                    && DEmojiActivity.canShowDownloadingProgress())
                    || (mActivity instanceof InteractiveEmojiActivity
                    && InteractiveEmojiActivity.canShowDownloadingProgress())) {

                // 可以显示下载状态
                if (mProgressBar != null) {
                    // Restores the bar to the theme's current percentage when a cell is rebound in
                    // the middle of a download.
                    mProgressBar.setProgress(getDownloadListPercentage(mDownloadAbleList));
                    TSLog.d("mProgessbar set visible");
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                if (mMaskLayer != null) {
                    mMaskLayer.setVisibility(View.VISIBLE);
                }
            }
        } else if (mIsNeedDownload && !isDownloadListStarted(mDownloadAbleList)) {
            // 需要下载，当时下载没有开始，显示可以下载状态
            showCanDownloadState();
        }
    }

    private List<BatchDownloadable> getDEmojiDownableList(DEmojiTheme theme) {
        List<BatchDownloadable> downloadableList = new ArrayList<BatchDownloadable>();
        if (mActivity instanceof DEmojiActivity) {
            List<DEmojiItem> itemlist = DEmojiManager.getInstance().getItemsByTheme(
                    theme.id
            );

            for (DEmojiItem i : itemlist) {
                DEmojiItemDownloadAble downloadable = ResourceDownloader.getInstance()
                        .getOrCreateDEmojiItemDownloadable(i.id);

                if (downloadable.needDownload()
                        || (downloadable.isDownloadStarted()
                        && downloadable.getDownloadState() != Downloadable.DOWNLOAD_FINISHED)) {
                    toDownloadSize += i.size;
                    downloadable.setHolder(this);
                    downloadableList.add(downloadable);
                }
            }
        } else if (mActivity instanceof InteractiveEmojiActivity) {
            List<DEmojiItem> itemlist = InterDEmojiManager.getInstance().getItemsByTheme(
                    theme.id
            );
            for (DEmojiItem i : itemlist) {
                InterDemojiItemDownloadable downloadable = ResourceDownloader.getInstance()
                        .getOrCreateInterDEmojiItemDownloadable(i.id);

                if(downloadable.needDownload()
                        || (downloadable.isDownloadStarted()
                        && downloadable.getDownloadState() != Downloadable.DOWNLOAD_FINISHED
                )) {
                    toDownloadSize += i.size;
                    downloadable.setHolder(this);
                    downloadableList.add(downloadable);
                }
            }
        }
        return downloadableList;
    }

    /**
     * Detaches the view listener from each bound downloadable. It iterates mDownloadAbleList
     * directly, so bindToThemeDownloadList must have run first.
     */
    public void removeDownloadableList() {
        TSLog.v("=update! d.value=removeDownloadable");
        for (BatchDownloadable downloadable : mDownloadAbleList) {
            downloadable.removeViewListener();
        }
    }

    /**
     * Label -1 hides the badge, 0 shows the hot badge and 1 the new badge; any other value leaves
     * the badge as it was.
     */
    private void setLabelBackgroud() {
        switch (mLabel) {
            case -1 :
                if(mLabelImageView != null) {
                    mLabelImageView.setVisibility(View.INVISIBLE);
                }
                break;
            case 0 :
                if(mLabelImageView != null) {
                    mLabelImageView.setVisibility(View.VISIBLE);
                    mLabelImageView.setImageResource(R.drawable.hot_material);
                }
                break;
            case 1 :
                if(mLabelImageView != null) {
                    mLabelImageView.setVisibility(View.VISIBLE);
                    mLabelImageView.setImageResource(R.drawable.new_material);
                }
                break;
        }
    }

    /**
     * Returns true and finishes the cell through updateView only when the cache holds a bitmap for
     * url that is not recycled; on false the caller must load the image.
     */
    public boolean setBitmapWithCacheUrl(final String url) {
        Bitmap bmp = BitmapCache.get(url);
        if (bmp != null && !bmp.isRecycled()) {
            mImage.setImageDrawable(new SafeBitmapDrawable(bmp));
            updateView(url);
            return true;
        }
        return false;
    }

    public void setBlankVisibility(boolean b) {
        if (b) {
            mBlank.setVisibility(View.VISIBLE);
        } else {
            mBlank.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tries the cache first. On a miss it queues a request on the given pool with the image tagged
     * by url and a decode size chosen by mode: 50 by 50 dip for mode 1, 100 by 130 dip for mode 2,
     * and 100 by 113 dip for mode 3.
     */
    public void setBitmapWithLocalUrl(final String url ,ResLoadPicThread threadPool) {
        final ResLoadPicThread.LoadPicData data;
        if (!setBitmapWithCacheUrl(url)) {
            data = new ResLoadPicThread.LoadPicData();
            data.url = url;
            data.view = mImage;
            data.view.setTag(url);
            data.type = 1;

            if (mSizeMode == TYPE_ITEM) {
                data.w = Util.dip2px(Configuration.getApplication(),
                        PIC_EQUAL_EDGE_IN_DIP);
                data.h = Util.dip2px(Configuration.getApplication(),
                        PIC_EQUAL_EDGE_IN_DIP);

            } else if (mSizeMode == 2) {
                data.w = Util.dip2px(Configuration.getApplication(),
                        PIC_WIDTH_IN_DIP);
                data.h = Util.dip2px(Configuration.getApplication(),
                        PIC_HEIGHT_IN_DIP);
            } else if (mSizeMode == 3) {
                data.w = Util.dip2px(Configuration.getApplication(),
                        PIC_WIDTH_IN_DIP);
                data.h = Util.dip2px(Configuration.getApplication(),
                        PIC_HEIGHT_IN_DIP_113);
            }
            data.handler = new ResLoadPicThread.LoadPicData.CallBack() {
                @Override
                public void onSuccess(View v, Bitmap b, String u) {
                    TSLog.d("onSuccess back");
                    updateView(url);
                }

                @Override
                public void onFail(View v) {
                    TSLog.w("Fail to download thumb,url:" + url);
                    // When the url is a known local one, a failed load deletes its stored file
                    // from the hash cache storage. If items are still bound, the download icon is
                    // then hidden.
                    if (ResourceHelpManager.getInstance().existLocalUrl(data.url)) {
                        HashCacheStorage cs = new HashCacheStorage(data.url);
                        if (cs.getFile().exists()) {
                            cs.getFile().delete();
                        }
                    }
                    if (mDownloadAbleList != null && mDownloadAbleList.size() > 0) {
                        mDownloadIcon.setVisibility(View.INVISIBLE);
                    }
                }
            };
            // The pool reports through data.handler, and onSuccess goes through updateView, which
            // checks the url again.
            threadPool.produce(data);
        }
    }

    /**
     * 图片下载回调
     *
     * @param url
     */
    private void updateView(final String url) {

        // Runs once a thumbnail is shown, from the cache or the pool. A callback for a url other
        // than this.url is dropped because the cell has been rebound, while a null this.url lets
        // any callback through. After setting the label and click listener, it redraws the status:
        // it replays each item's state if any has started, shows can-download if none has, and
        // shows the no-download look when nothing is pending.
        TSLog.v(this.url + "=updateView,url="+url);
        if (this.url != null && !this.url.equals(url)) {
            // ViewHolder 被其它 item 占用
            TSLog.v(this.url + "====回调错误==" + url);
            return;
        }
        setLabelBackgroud();

        if (mView != null) {
            mView.setOnClickListener(listener);
        }

        if (mDownloadAbleList != null && mIsNeedDownload) {
            if (isDownloading(mDownloadAbleList)) {
                // 是否正在下载，显示下载状态
                for (BatchDownloadable downloadable : mDownloadAbleList) {
                    downloadable.setDownloadState(downloadable
                            .getDownloadState());
                }
            } else {
                // 显示可以下载状态
                updateCanDownloadState();
            }
        } else {
            // 不需要下载
            updateNoDownloadState();
        }
    }

    /**
     * Hides only the icon, bar and mask; unlike showDownloadedState it leaves the size text, the
     * finish tip and mIsNeedDownload unchanged.
     */
    private void updateNoDownloadState() {
        if (mDownloadIcon != null) {
            mDownloadIcon.setVisibility(View.INVISIBLE);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        if (mMaskLayer != null) {
            mMaskLayer.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Default click behaviour, chosen by what the cell shows. With the download icon visible, it
     * starts every pending item with the activity and this holder as listeners, or shows
     * downloaded if nothing is pending. With the bar visible, it stops a running download and
     * hides status for five seconds, starts one that has not begun, or shows downloaded. When
     * neither is visible, it moves the activity's feature selector to this theme's page in the
     * sorted downloaded list.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDownloadIcon.getVisibility() == View.VISIBLE) {

                if(mActivity instanceof DEmojiActivity) {
                    // The progress flag is static on the activity class, so turning it on affects
                    // every holder that reads canShowDownloadingProgress.
                    DEmojiActivity.setShowDownloadingProgress(true);
                } else if (mActivity instanceof InteractiveEmojiActivity) {
                    InteractiveEmojiActivity.setShowDownloadingProgress(true);

                }

                //开始下载，移除
                mThemeHolderCanshowStatus = true;
                // Drops any queued re-enable, because status display has just been turned back on.
                mStatusChangeHanlder.removeCallbacksAndMessages(null);
                if (needDownload(mDownloadAbleList)) {
                    for (BatchDownloadable downloadable : mDownloadAbleList) {
                        if (mActivity instanceof DEmojiActivity) {
                            downloadable.addStateListener((DEmojiActivity) mActivity);
                        } else if (mActivity instanceof InteractiveEmojiActivity) {
                            downloadable.addStateListener((InteractiveEmojiActivity) mActivity);
                        }
                        downloadable.addStateListener(ResCenterSuitePageGridThemeHolder.this);
                        startDownload(downloadable);
                    }
                    return;
                } else if (!needDownload(mDownloadAbleList)) {
                    showDownloadedState(true);
                    return;
                }
            }

            if (mProgressBar.getVisibility() == View.VISIBLE) {
                if (needDownload(mDownloadAbleList)
                        && isDownloadListStarted(mDownloadAbleList)) {

                    for (BatchDownloadable downloadable : mDownloadAbleList) {
                        downloadable.stopDownload();
                        downloadable.setDownloadingState(false);
                    }

                    // Stopping hides status for five seconds, so late progress or finish messages
                    // from the stopped items do not redraw the cell; mStatusChangeRunnable then
                    // turns status back on.
                    mThemeHolderCanshowStatus = false;
                    mStatusChangeHanlder.removeCallbacksAndMessages(null);
                    mStatusChangeHanlder.postDelayed(mStatusChangeRunnable, 1000 * 5);
                    TSLog.d("mThemeHolderCanShowStatus set " + mThemeHolderCanshowStatus);

                    // The remaining size shown is derived from the bar's last progress value; see
                    // updateCanDownloadState.
                    updateCanDownloadState();
                    return;
                } else if (needDownload(mDownloadAbleList)
                        && !isDownloadListStarted(mDownloadAbleList)) {
                    for (BatchDownloadable downloadable : mDownloadAbleList) {
                        if (mActivity instanceof DEmojiActivity) {
                            downloadable.addStateListener((DEmojiActivity) mActivity);
                        } else if (mActivity instanceof InteractiveEmojiActivity) {
                            downloadable.addStateListener((InteractiveEmojiActivity) mActivity);
                        }
                        downloadable.addStateListener(ResCenterSuitePageGridThemeHolder.this);
                        startDownload(downloadable);
                    }
                    return;
                } else if (!needDownload(mDownloadAbleList)) {


                    if (mActivity instanceof DEmojiActivity) {
                        DEmojiActivity.setShowDownloadingProgress(true);
                    } else if (mActivity instanceof InteractiveEmojiActivity) {
                        InteractiveEmojiActivity.setShowDownloadingProgress(true);
                    }

                    showDownloadedState(true);
                    return;
                }
            }

            if (mProgressBar.getVisibility() == View.INVISIBLE
                    && mDownloadIcon.getVisibility() == View.INVISIBLE) {
                // 该主题已经下载完成，点击跳转到指定的主题位置
                List<DEmojiTheme> downloadedList = null;

                if(mActivity instanceof DEmojiActivity) {
                    downloadedList = DEmojiManager.getInstance().getAllDownloadedThemes();
                } else if(mActivity instanceof InteractiveEmojiActivity) {
                    downloadedList = InterDEmojiManager.getInstance().getAllDownloadedThemes();
                }

                // With no downloaded themes, or a host of another kind, the click has no effect.
                if(downloadedList == null || downloadedList.size() == 0) {
                    return;
                }

                // Sorts in place with CompratorThemeList before indexOf, so the page index is the
                // theme's position in that order.
                sortDEmojiThemeList(downloadedList);

                if(downloadedList.indexOf(mDEmojiTheme) == -1 && mDownloadAbleList.size() != 0) {
                    // 下载完成了，但是 item 没有刷新
                    showDownloadedState(true);
                } else if (mActivity instanceof DEmojiActivity){
                    ((DEmojiActivity) mActivity).featureSelector
                            .setCurrentPage(downloadedList.indexOf(mDEmojiTheme));

                } else if (mActivity instanceof InteractiveEmojiActivity) {
                    ((InteractiveEmojiActivity) mActivity).featureSelector
                            .setCurrentPage(downloadedList.indexOf(mDEmojiTheme));
                }

            }
        }
    };

    /**
     * Maps a percentage to a look. 100 shows finished with the tip; 1 to 99 shows progress only
     * when downloading is true; 0, values above 100 or downloading false show the can-download
     * look.
     */
    public void showByDownloadableState(int type, boolean downloading) {
        if (type == 100) {
            // 下载完毕
            showDownloadedState(true);
        } else if (type > 0 && type < 100 && downloading) {
            // 正在下载
            showDownloadingState(type);
        } else {
            // 可下载但是不是在另一个 ViewHolder 里面下载
            showCanDownloadState();
        }
    }

    /**
     * Draws progress unless the activity's static flag or this cell's mThemeHolderCanshowStatus
     * forbids it, or the grid is moving fast. The bar never moves backwards: a progress of 30
     * after 40 leaves it at 40, though the bar is still made visible.
     */
    public void showDownloadingState(int progress) {

        // 可以显示下载进度，并且item可以显示下载进度
        if (mActivity instanceof DEmojiActivity) {
            if (!DEmojiActivity.canShowDownloadingProgress() || !mThemeHolderCanshowStatus) {
                return;
            }
        } else if (mActivity instanceof InteractiveEmojiActivity) {
            if (!InteractiveEmojiActivity.canShowDownloadingProgress() || !mThemeHolderCanshowStatus) {
                return;
            }
        }

        TSLog.v("set to downloading state... progress:" + progress);
        if(movingState == GridViewExt.MovingState.FAST_MOVING) {
            // 快速移动的时候不显示下载状态
            return;
        }

        if (mDownloadSizeTextView != null)
            mDownloadSizeTextView.setVisibility(View.INVISIBLE);
        if (mDownloadIcon != null)
            mDownloadIcon.setVisibility(View.INVISIBLE);
        if (mProgressBar != null) {
            TSLog.d("mThemeHolderCanShowStatus:" + mThemeHolderCanshowStatus
                    + " mProgessbar set visible");
            mProgressBar.setVisibility(View.VISIBLE);
            if (progress >= mProgressBar.getProgress())
                mProgressBar.setProgress(progress);
        }
        if (mMaskLayer != null)
            mMaskLayer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the icon and the pending size in megabytes to one decimal, so 3,145,728 bytes read
     * 3.0M. A size that formats as 0.0, such as 20,000 bytes, is shown as 0.1M instead, so a
     * pending theme never reads as zero.
     */
    public void showCanDownloadState() {

        if (mDownloadIcon != null) {
            mDownloadIcon.setVisibility(View.VISIBLE);
        }

        if (mDownloadSizeTextView != null) {
            mDownloadSizeTextView.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("0.0");
            String toShow = df.format(toDownloadSize / ByteToMB);
            mDownloadSizeTextView.setText(toShow + "M");

            if (toShow.equals("0.0")) {
                mDownloadSizeTextView.setText("0.1M");
            }
        }

        if (mProgressBar != null)
            mProgressBar.setVisibility(View.INVISIBLE);

        if (mMaskLayer != null)
            mMaskLayer.setVisibility(View.INVISIBLE);
    }

    /**
     * Like showCanDownloadState, but subtracts the share already shown on the progress bar: 10 MB
     * at progress 40 leaves 10 - 10 * 40 / 100 = 6.0M.
     */
    private void updateCanDownloadState() {
        if (mDownloadIcon != null)
            mDownloadIcon.setVisibility(View.VISIBLE);

        if (mDownloadSizeTextView != null) {
            double rest = toDownloadSize - toDownloadSize
                    * mProgressBar.getProgress() / 100;
            DecimalFormat df = new DecimalFormat("0.0");
            String toShow = df.format(rest / ByteToMB);
            mDownloadSizeTextView.setText(toShow + "M");
            mDownloadSizeTextView.setVisibility(View.VISIBLE);

            if (toShow.equals("0.0")) {
                mDownloadSizeTextView.setText("0.1M");
            }
        }

        if (mProgressBar != null)
            mProgressBar.setVisibility(View.INVISIBLE);

        if (mMaskLayer != null)
            mMaskLayer.setVisibility(View.INVISIBLE);
    }

    /**
     * Blocks update messages for one second, marks every item as not downloading because some
     * errors leave that flag set, and shows the can-download look.
     */
    private void showDownloadError(int errno) {
        showingErrorState = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showingErrorState = false;
            }
        }, 1000);

        // 有些错误是不恢复的，我们需要重新设置downloadable的状态
        if (!isDownloadListEmpty(mDownloadAbleList)) {
            for (BatchDownloadable d : mDownloadAbleList) {
                d.setDownloadingState(false);
            }
        }

        showCanDownloadState();
    }

    /**
     * Hides the size text, icon, bar and mask, and clears mIsNeedDownload. With isDownloadFinish
     * true it also shows the finish tip and full mask, fades the tip in, schedules the fade-out
     * and passes the theme to the activity's addGif. It does nothing while status display is
     * suppressed after a cancel. A second call within 500 ms of the tip appearing returns right
     * after showing the views, which skips the fade, the scheduled hide, addGif and the flag reset
     * for that call.
     */
    public void showDownloadedState(final boolean isDownloadFinish) {

        if(!mThemeHolderCanshowStatus) {
            // 取消下载后即使下完也不显示状态
            return;
        }

        if (mDownloadSizeTextView != null) {
            mDownloadSizeTextView.setVisibility(View.INVISIBLE);
        }
        if (mDownloadIcon != null) {
            mDownloadIcon.setVisibility(View.INVISIBLE);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
            // 隐藏掉 mMaskLayer 下载成功的时候
            mMaskLayer.setVisibility(View.INVISIBLE);
        }

        if (isDownloadFinish) {
            // isDownloadFinish标识是否显示下载完成的 ♥ 图标

            if (mDownloadFinishTip != null) {
                mDownloadFinishTip.setVisibility(View.VISIBLE);
                mFullMaskImageView.setVisibility(View.VISIBLE);
                if (isShowingAnimation()) {
                    // 如果在显示动画（动画时间小于 500）直接返回
                    return;
                }
                mDownloadFinishTip.startAnimation(appearAnimation);
            }
            if (mDownloadFinishTip != null) {
                // Tagging the tip with the current theme lets mTipAnimationRun tell whether the
                // cell was rebound before it fires.
                mDownloadFinishTip.setTag(mThemeId);
                mDownloadFinishTip.postDelayed(mTipAnimationRun,
                        DOWNLOAD_END_ICON_DISPLAY_IN_MILL);
            }
            if(mActivity instanceof DEmojiActivity) {
                ((DEmojiActivity)mActivity).addGif(mDEmojiTheme);
            }
            if(mActivity instanceof InteractiveEmojiActivity) {
                ((InteractiveEmojiActivity)mActivity).addGif(mDEmojiTheme);
            }

        }

        mIsNeedDownload = false;
    }

    // 如果在显示动画，返回true
    private boolean isShowingAnimation() {
        // The first call opens a 500 ms window and returns false; calls inside the window return
        // true. The Handler created here posts to the current thread's looper, so this must run on
        // a looper thread.
        boolean isShow = true;
        if (!showingDownloadedStart) {
            showingDownloadedStart = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    showingDownloadedStart = false;
                }
            }, 500);
            isShow = false;
        }

        return isShow;
    }

    /**
     * Downloaded look without the finish tip or addGif.
     */
    public void showNoNeedDownload() {
        showDownloadedState(false);
    }

    public ImageView getmDownloadIcon() {
        return mDownloadIcon;
    }

    /**
     * Listener callback from a downloadable. It overwrites d.value with the whole theme's
     * percentage, then passes d to mHandler so the views are updated on the handler's looper
     * thread rather than the caller's.
     */
    @Override
    public void onUpdate(DownloadMsg d) {
        d.value = getDownloadListPercentage(mDownloadAbleList);

        Message msg = new Message();
        msg.what = MSG_CODE_UPDATE_MSG;
        msg.obj = d;
        mHandler.sendMessage(msg);
    }

    /**
     * 这些消息都是通知downloadable的更新状态
     * @param d
     */
    private void handlerUpdateMsg(DownloadMsg d) {
        // Drops messages from items outside this theme (fromId -1 skips that check) and every
        // message during the error window. A progress message with items bound ignores 0 and shows
        // any other value as a running download; with no items bound, only 100 shows as finished
        // and the rest show can-download. An error removes the theme from the dmotion manager's
        // downloading list and shows the error state.
        TSLog.d("check update msg, d.id : " + d.fromId + " d.value" + d.value);
        if (d.fromId != -1) {
            if (!downloadAbleInTheme(d.fromId)) return;
        }
        // 这个item正在显示错误信息
        if (showingErrorState) {
            return;
        }
        if (d.isProgress()) {
            if (!isDownloadListEmpty(mDownloadAbleList)) {
                // 下载完成, 通过下载状态来判断
                if (d.value == 0) {
                    return;
                }
                showByDownloadableState(d.value, true);
            } else {
                // 表示下载完成的状态
                showByDownloadableState(d.value, false);
            }
        } else if (d.isError()) {
            TSLog.e("download error... d.type:"+d.type+",d.value:"+d.value);
            TSLog.d("remove downloading List :" + getThemeId());

            mDmotionDownloadManager.removeDownloadingList(String.valueOf(getThemeId()));

            showDownloadError(d.value);
        }
    }

    /**
     * 判断当前的主题包有没有你这个downloadable对象
     * @param id
     * @return
     */
    private boolean downloadAbleInTheme(int id) {
        // Matches by item id against either downloadable kind. An id not in the list, or an empty
        // list, gives false, and mDownloadAbleList must be bound first.
        boolean isInView = false;

        for (BatchDownloadable downloadAble : mDownloadAbleList) {
            if (downloadAble instanceof DEmojiItemDownloadAble
                    && (id == ((DEmojiItemDownloadAble)downloadAble).getItemId())) {
                isInView = true;
                break;
            } else if (downloadAble instanceof InterDemojiItemDownloadable
                    && (id == ((InterDemojiItemDownloadable)downloadAble).getItemId())) {
                isInView = true;
                break;
            }
        }
        return isInView;
    }

    /**
     * Shows the bar at its current value, because a progress of 0 never lowers it.
     */
    public void initDownloadingState() {
        showDownloadingState(0);
    }

    /**
     * Asks the user to confirm abandoning a running download. builder doubles as a shown flag:
     * while it is non-null no second dialog opens, and both buttons and the dismiss listener clear
     * it.
     */
    private void alertDialog() {
        if (builder == null) {

            builder = new CAlertDialog.Builder(mActivity);
            builder.setTitle("放弃下载");
            builder.setMessage("素材下载中，关闭离开会中断下载");
            builder.setPositiveButton("放弃下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    builder = null;

                    // Abandoning stops every item and clears its downloading flag. The view change
                    // is posted to a later pass of the looper and hides status for two seconds.
                    for (BatchDownloadable downloadable : mDownloadAbleList) {
                        downloadable.stopDownload();
                        TSLog.d("");
                        downloadable.setDownloadingState(false);
                    }

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mThemeHolderCanshowStatus = false;
                            mStatusChangeHanlder.removeCallbacksAndMessages(null);
                            mStatusChangeHanlder.postDelayed(mStatusChangeRunnable, 1000 * 2);
                            TSLog.d("mThemeHolderCanShowStatus set " + mThemeHolderCanshowStatus);

                            showCanDownloadState();
                        }
                    });

                }
            });

            builder.setNegativeButton("继续下载", new DialogInterface.OnClickListener() {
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
     * Sorts the given list in place and returns that same list.
     */
    private List<DEmojiTheme> sortDEmojiThemeList(List<DEmojiTheme> themeList) {

        Collections.sort(themeList, new CompratorThemeList());
        return themeList;
    }

    private class CompratorThemeList implements Comparator<DEmojiTheme> {

        @Override
        public int compare(DEmojiTheme lhs, DEmojiTheme rhs) {
            // Themes that still have items to download sort first. Among the rest, larger
            // modifytime comes first, and equal times compare as equal. A NullPointerException from
            // either theme places lhs after rhs.
            long subUseTime = 1;
            try {
                subUseTime = rhs.modifytime - lhs.modifytime;
                if (themeNeedDownload(rhs) && !themeNeedDownload(lhs))
                    return 1;
                if (themeNeedDownload(lhs) && !themeNeedDownload(rhs))
                    return -1;
            } catch (NullPointerException e) {
                subUseTime = 1;
            }
            return subUseTime < 0 ? -1 : (subUseTime > 0 ? 1 : 0);
        }

        @Override
        public boolean equals(Object object) {
            return true;
        }

    }
    
    /**
     * True when any item of the theme still needs downloading, using the host activity's manager
     * and downloadable kind; another activity or a theme with no items gives false. Unlike
     * needDownload, it does not count items that have started but not finished.
     */
    private boolean themeNeedDownload(DEmojiTheme theme) {
    	List<DEmojiItem> dEmojiItemlist = null;
    	
    	if(mActivity instanceof DEmojiActivity) {
    		dEmojiItemlist = DEmojiManager.getInstance().getItemsByTheme(
                    theme.id
                );
    	} else if(mActivity instanceof InteractiveEmojiActivity) {
    		dEmojiItemlist = InterDEmojiManager.getInstance().getItemsByTheme(
                    theme.id
                );
    	}
    	
        if (dEmojiItemlist != null) {
            for (DEmojiItem i : dEmojiItemlist) {
            	BatchDownloadable downloadable = null;
            	
            	if(mActivity instanceof DEmojiActivity){
            		downloadable = ResourceDownloader.getInstance()
            				.getOrCreateDEmojiItemDownloadable(i.id);
            	} else if(mActivity instanceof InteractiveEmojiActivity) {
            		downloadable = ResourceDownloader.getInstance()
            				.getOrCreateInterDEmojiItemDownloadable(i.id);
            	}
            	
                if (downloadable != null && downloadable.needDownload())
                    return true;
            }
        }
        
        return false;
    }

    /**
     * Starts one item only if it has not started and still needs downloading. With no network it
     * shows the failure tip and returns, so a theme of several items shows the tip once per item.
     * Otherwise it shows the bar, records the theme id in the dmotion manager's downloading list,
     * allows progress display and starts the item.
     */
    private void startDownload(BatchDownloadable downloadable) {
        if (!downloadable.isDownloadStarted() && downloadable.needDownload()) {
            if (!NetworkUtil.isNetworkAvailable()) {
                mCenterTips.showNetWorkFailure();
                return;
            } else {
                initDownloadingState();
                mDmotionDownloadManager.addDownloadingList(String.valueOf(getThemeId()));

                if(mActivity instanceof DEmojiActivity) {
                    DEmojiActivity.setShowDownloadingProgress(true);
                }else if(mActivity instanceof InteractiveEmojiActivity) {
                    InteractiveEmojiActivity.setShowDownloadingProgress(true);

                }
                downloadable.startDownload();
            }
        }
    }

    /**
     * True when any item still needs downloading or has started without finishing, the same test
     * getDEmojiDownableList uses to keep an item; an empty list gives false.
     */
    private boolean needDownload(List<BatchDownloadable> downloadables) {
        for (BatchDownloadable d : downloadables) {
            if (d.needDownload() || (d.isDownloadStarted() && d.getDownloadState() != Downloadable.DOWNLOAD_FINISHED))
                return true;
        }

        return false;
    }

    private boolean isDownloadListEmpty(List<BatchDownloadable> downloadables) {
        return downloadables == null || downloadables.size() == 0;
    }

    private int getDownloadListPercentage(List<BatchDownloadable> downloadables) {
        int current = 0;
        for(BatchDownloadable d : downloadables) {
            current += d.getDownloadState();
        }

        return 100 * current / toDownloadTotal;
    }

    // 存在一个正在下载项目
    private boolean isDownloadListStarted(List<BatchDownloadable> downloadables) {
        // True if any one item has started. An empty list gives false.
        boolean isAnyStarted = false;
        for(BatchDownloadable d : downloadables) {
            isAnyStarted |= d.isDownloadStarted();
        }

        return isAnyStarted;
    }

    // 存在已开始下载的项目
    private boolean isDownloading(List<BatchDownloadable> d) {
        // Same test as isDownloadListStarted: true when any item has started, and false for an
        // empty list.
        boolean isDownloading = false;
        for (BatchDownloadable a : d) {
            isDownloading |= a.isDownloadStarted();
        }

        return isDownloading;
    }

    /**
     * Created without a Looper argument, so it handles messages on the looper of the thread that
     * builds the holder; onUpdate relies on it to move view updates there, and message codes other
     * than MSG_CODE_UPDATE_MSG are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_UPDATE_MSG :
                    DownloadMsg d = (DownloadMsg) msg.obj;

                    if(d != null) {
                        handlerUpdateMsg(d);
                    }
                    break;
            }
        }
    };
}
