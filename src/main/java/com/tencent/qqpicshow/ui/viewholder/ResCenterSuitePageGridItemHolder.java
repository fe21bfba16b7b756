/*
 * Drives one cell of a resource-center grid: a thumbnail, an optional hot/new label, and an
 * overlay showing a BatchDownloadable's download state (icon, progress bar with mask, or a brief
 * finish tip). A recycled cell is reset with initView, then given its id, url and downloadable,
 * then its thumbnail is loaded through setBitmapWithLocalUrl. Both the cache path and the loader
 * callback end in updateView, which installs the click listener and draws the first overlay.
 * Download progress arrives through onUpdate. It goes through mHandler to handlerUpdateMsg, which
 * picks a display state from the message's progress value.
 */
package com.tencent.qqpicshow.ui.viewholder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.downloadable.BatchDownloadable;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.activity.BaseGridLoadPicActivity;
import com.tencent.qqpicshow.ui.activity.ResCenterDMotionActivity;
import com.tencent.qqpicshow.ui.view.CenterTips;
import com.tencent.qqpicshow.ui.view.GridViewExt;
import com.tencent.qqpicshow.ui.view.SafeBitmapDrawable;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.cache.mem.BitmapCache;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.connectivity.http.HttpTaskException;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;

import java.util.HashMap;

public class ResCenterSuitePageGridItemHolder extends ViewHolder {

    /**
     * Time the finish tip stays fully shown before mTipAnimationRun fades it out.
     */
    private static final int DOWNLOAD_END_ICON_DISPLAY_IN_MILL = 1000;

    public static final int EDGE_MARGIN_IN_DIP = 12;

    public static final int PIC_HEIGHT_IN_DIP = 130;
    public static final int PIC_WIDTH_IN_DIP = 100;
    public static final int HORIZON_MARGIN_IN_DIP = 12;

    //d模专用
    public static final int EDGE_MARGIN_IN_DIP_DMOTION = 22;
    public static final int PIC_HEIGHT_IN_DIP_113 = 113;
    public static final int HORIZON_MARGIN_IN_DIP_DMOTION = 20;

    /**
     * Square decode size used for thumbnails in mode TYPE_ITEM.
     */
    private static final int PIC_EQUAL_EDGE_IN_DIP = 50;


    /**
     * Message codes understood by mHandler; codes 0 to 2 mirror showCanDownloadState,
     * showDownloadingState and showDownloadedState, while code 3 carries a DownloadMsg from
     * onUpdate.
     */
    public static final int MSG_CODE_DOWNLOADABLE_STATE = 0;
    public static final int MSG_CODE_DOWNLOADING_STATE = 1;
    public static final int MSG_CODE_DOWNLOADED_STATE = 2;
    public static final int MSG_CODE_UPDATE_MSG = 3;

    /**
     * Snapshot of needDownload taken in bindToDownloadAble; updateView reads this snapshot rather
     * than asking the downloadable again.
     */
    private Boolean mIsNeedDownload = false;

    /**
     * Values for mSizeMode; modes 2 and 3 are compared as bare literals elsewhere.
     */
    private static final int TYPE_SUITE = 0;
    private static final int TYPE_ITEM = 1;

    private com.tencent.qqpicshow.ui.activity.BaseActivity mActivity;
    private View mView;
    private View mBlank;
    private ImageView mImage;
    private ImageView mLabelImageView;
    private ProgressBar mProgressBar;
    private View mMaskLayer;
    private ImageView mDownloadIcon;
    private ImageView mDownloadFinishTip;
    private ImageView mFullMaskImageView;
    /**
     * Set to null by removeDownloadable, both on release and once a progress message reaches 100.
     */
    private volatile BatchDownloadable mDownloadAble;
    private int mSizeMode = TYPE_ITEM;
    /**
     * Filters DownloadMsg by fromId, is stamped on the finish tip's tag, and is passed to
     * onItemClicked and the download report; setSuiteId and setItemId both write it.
     */
    private volatile int mItemId = 0;

    private String mType;
    /**
     * Thumbnail url this cell currently expects; updateView drops callbacks for any other url.
     */
    private String url;

    /**
     * Read by setLabelBackgroud: -1 hides the label, 0 shows the hot label, 1 the new label; other
     * values leave it as it was.
     */
    private int mLabel = -1;
    private static int itemWidth = 0;

    /**
     * While FAST_MOVING, showDownloadingState skips all view updates.
     */
    private GridViewExt.MovingState movingState = GridViewExt.MovingState.STOP_MOVING;

    private CenterTips mCenterTips;

    /**
     * Fades out the finish tip and full mask. It reads the tip's tag, which showDownloadedState
     * stamps with mItemId, and resets the tag to -1. It hides only when the tag was null or still
     * equals the current mItemId, so a recycled cell showing another item keeps its views.
     */
    private Runnable mTipAnimationRun = new Runnable() {

        @Override
        public void run() {
            if (mDownloadFinishTip != null) {
                Integer id = (Integer) mDownloadFinishTip.getTag();
                mDownloadFinishTip.setTag(-1);
                if (id == null || (id != null && id == mItemId)) {
                    mDownloadFinishTip.setVisibility(View.GONE);
                    mFullMaskImageView.setVisibility(View.GONE);
                    mDownloadFinishTip.setAnimation(disappearAnimation);
                    mFullMaskImageView.setAnimation(disappearAnimation);
                    disappearAnimation.startNow();
                }
            }


        }
    };

    /**
     * Created on the thread that builds the holder and uses that thread's looper, so all view
     * changes from download messages run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_DOWNLOADABLE_STATE:
                    if (mDownloadIcon != null) {
                        mDownloadIcon.setVisibility(View.VISIBLE);
                    }

                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                    if (mMaskLayer != null) {
                        mMaskLayer.setVisibility(View.GONE);
                    }

                    break;
                case MSG_CODE_DOWNLOADING_STATE:
                    int progress = msg.arg1;

                    if (mDownloadIcon != null) {
                        mDownloadIcon.setVisibility(View.GONE);
                    }

                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.VISIBLE);

                        // The bar only moves forward, so a late, lower progress value cannot pull
                        // it back; initView and initDownloadingState reset it to 0.
                        if (progress > mProgressBar.getProgress()) {
                            mProgressBar.setProgress(progress);
                        }
                    }

                    if (mMaskLayer != null) {
                        mMaskLayer.setVisibility(View.VISIBLE);
                    }

                    break;
                case MSG_CODE_DOWNLOADED_STATE:
                    // A downloadable that still needs downloading is not treated as finished, so
                    // the finish tip is not shown.
                    if (mDownloadAble != null && mDownloadAble.needDownload()) {
                        return;
                    }

                    // msg.obj must be a Boolean here; a null would fail when unboxed.
                    boolean isDownloadFinish = (Boolean) msg.obj;

                    if (mDownloadIcon != null) {
                        mDownloadIcon.setVisibility(View.GONE);
                    }

                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                    if (mMaskLayer != null) {
                        mMaskLayer.setVisibility(View.GONE);
                    }

                    if (isDownloadFinish) {
                        if (mDownloadFinishTip != null) {
                            mDownloadFinishTip.setVisibility(View.VISIBLE);
                            mFullMaskImageView.setVisibility(View.VISIBLE);
                            mDownloadFinishTip.setAnimation(appearAnimation);
                            mFullMaskImageView.setAnimation(appearAnimation);
                            appearAnimation.startNow();
                        }

                        if (mDownloadFinishTip != null) {
                            mDownloadFinishTip.postDelayed(mTipAnimationRun, DOWNLOAD_END_ICON_DISPLAY_IN_MILL);
                        }

                        doReport();
                    }

                    break;
                case MSG_CODE_UPDATE_MSG:
                    DownloadMsg downloadMsg = (DownloadMsg) msg.obj;
                    if (downloadMsg != null) {
                        handlerUpdateMsg(downloadMsg);
                    }
                    break;
            }
        }
    };

    private Animation appearAnimation;
    private Animation disappearAnimation;

    /**
     * Every looked-up child view must exist in v's layout, because initView dereferences them
     * without null checks. Modes 2 and 3 resize the image and full mask; other modes keep the
     * sizes from the layout.
     */
    public ResCenterSuitePageGridItemHolder(com.tencent.qqpicshow.ui.activity.BaseActivity c, View v, int sizemode) {
        super();
        mActivity = c;
        mView = v;
        mBlank = v.findViewById(R.id.res_blank);
        mImage = (ImageView) v.findViewById(R.id.id_imgview);
        mFullMaskImageView = (ImageView) v.findViewById(R.id.id_mask_full);
        mLabelImageView = (ImageView) v.findViewById(R.id.id_label);
        mProgressBar = (ProgressBar) v.findViewById(R.id.id_progress_bar);
        mMaskLayer = v.findViewById(R.id.id_mask);
        mDownloadIcon = (ImageView) v.findViewById(R.id.id_download_icon);
        mDownloadFinishTip = (ImageView) v.findViewById(R.id.download_finish_tip);
        mSizeMode = sizemode;
        mDownloadAble = null;
        mCenterTips = mActivity.getCenterTips();

        if (mSizeMode == 2) {

            // itemWidth is static. Every holder of mode 2 or 3 recomputes it from its own mode and
            // the current screen width. The width is the screen less two 12-dip edges
            // and one 12-dip gap, halved for two columns. Example: if dip2px gives 72 px and 36 px
            // on a 1080 px screen, (1080 - 72 - 36) * 0.5 = 486 and the height is (int) (486 *
            // 1.3) = 631.
            itemWidth = (int) ((BaseGridLoadPicActivity.mScreenWidth - Util.dip2px(mActivity, EDGE_MARGIN_IN_DIP * 2) - Util.dip2px(mActivity,
                    HORIZON_MARGIN_IN_DIP)) * 0.5);

            mImage.getLayoutParams().width = itemWidth;
            mImage.getLayoutParams().height = (int) (itemWidth * 1.3);

            mFullMaskImageView.getLayoutParams().width = itemWidth;
            mFullMaskImageView.getLayoutParams().height = (int) (itemWidth * 1.3);

        } else if (mSizeMode == 3) {

            // Mode 3 uses the same formula with 22-dip edges and a 20-dip gap. Its height is 1.13
            // times the width, for example (int) (486 * 1.13) = 549. The full mask is 28 dip
            // taller to cover the area below the image.
            itemWidth = (int) ((BaseGridLoadPicActivity.mScreenWidth - Util.dip2px(mActivity, EDGE_MARGIN_IN_DIP_DMOTION * 2) - Util.dip2px(mActivity,
                    HORIZON_MARGIN_IN_DIP_DMOTION)) * 0.5);

            mImage.getLayoutParams().width = itemWidth;
            mImage.getLayoutParams().height = (int) (itemWidth * 1.13);

            mFullMaskImageView.getLayoutParams().width = itemWidth;
            mFullMaskImageView.getLayoutParams().height = (int) (itemWidth * 1.13) + Util.dip2px(mActivity, 28);

        }


        // Both animations are shared by the finish tip and the full mask, so one startNow fades
        // both together over 500 ms.
        appearAnimation = new AlphaAnimation(0.0f, 1.0f);
        disappearAnimation = new AlphaAnimation(1.0f, 0.0f);
        appearAnimation.setDuration(500);
        disappearAnimation.setDuration(500);

    }

    public void setMovingState(GridViewExt.MovingState movingState) {
        this.movingState = movingState;
    }

    /**
     * Mode 0 has no branch, so the previous image stays.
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

    /**
     * Resets a reused cell before new data is bound. It cancels the pending hide runnable and both
     * animations so a fade left from the previous item cannot touch this one. The click listener
     * is removed until updateView reinstalls it.
     */
    public void initView(int label) {
        mLabel = label;
        mLabelImageView.setVisibility(View.GONE);
        mMaskLayer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mProgressBar.setProgress(0);
        mDownloadIcon.setVisibility(View.GONE);
        setDefaultIcon();
        mView.setOnClickListener(null);
        mDownloadFinishTip.removeCallbacks(mTipAnimationRun);
        mDownloadFinishTip.setVisibility(View.GONE);
        mFullMaskImageView.setVisibility(View.GONE);
        disappearAnimation.cancel();
        appearAnimation.cancel();
        mDownloadFinishTip.clearAnimation();
        mFullMaskImageView.clearAnimation();
    }

    /**
     * If a download is running, a click stops it only inside ResCenterDMotionActivity and
     * otherwise does nothing. If a download is needed, it checks the network, resets the bar to 0
     * and starts. Otherwise it opens the item. mActivity must then be a BaseGridLoadPicActivity.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TSLog.v(ResCenterSuitePageGridItemHolder.this.hashCode() + "onClick, view:" + v + ","
                    + "mDownloadAble:" + mDownloadAble + ","
                    + "mIsNeedDownload:" + mIsNeedDownload);

            if (mDownloadAble != null) {

                if (mDownloadAble.isDownloadStarted()) {
                    TSLog.v("onClick, isDownloading..");

                    if (mActivity instanceof ResCenterDMotionActivity) {

                        TSLog.v("onClick", "forse stop demotion theme download");
                        mDownloadAble.stopDownload();
                    }
                    return;
                }

                if (mDownloadAble.needDownload()) {

                    if (!NetworkUtil.isNetworkAvailable()) {
                        mCenterTips.showNetWorkFailure();
                        return;
                    }

                    initDownloadingState();

                    TSLog.d("start downloading.....");
                    mDownloadAble.startDownload();

                    return;
                }
            }

            // Clicks during the one-second finish tip do not open the item.
            if (mDownloadFinishTip.getVisibility() != View.VISIBLE) {
                ((BaseGridLoadPicActivity) mActivity).onItemClicked(mItemId);
            }

            TSLog.d("back to main, id:" + mItemId);

        }

    };


    /**
     * Replaces the listener that updateView later attaches; it does not touch the view directly.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setSuiteId(int id) {
        this.mItemId = id;
    }

    /**
     * Must be set before loading, because updateView compares each callback's url with it.
     */
    public void setThumbUrl(String url) {
    	this.url = url;
    	
    }
    public void setItemId(int id) {
        this.mItemId = id;
    }

    /**
     * Later handler messages see null views; most display paths check for null before use.
     */
    @Override
    public void release() {
        TSLog.v("=update! d.value=release");
        removeDownloadable();
        mActivity = null;
        mView = null;
        mImage = null;
        mFullMaskImageView = null;
        mLabelImageView = null;
        mProgressBar = null;
        mMaskLayer = null;
        mDownloadIcon = null;
        mDownloadFinishTip = null;
    }

    /**
     * A null argument leaves any earlier downloadable in place. If a download is already running,
     * the bar and mask are restored straight away, with getDownloadState used as the progress
     * value.
     */
    public void bindToDownloadAble(BatchDownloadable downloadable) {
        TSLog.v("update! d.valuedownloadable:" + downloadable + "," + "mDownloadAble:" + mDownloadAble);
        if (downloadable == null) {
            TSLog.w("downloadable is null!");
        } else {
            mDownloadAble = downloadable;
            mDownloadAble.addStateListener(this);
            mIsNeedDownload = mDownloadAble.needDownload();
            if(mIsNeedDownload && mDownloadAble.isDownloadStarted()) {
            	if (mProgressBar != null) {
                    mProgressBar.setProgress(mDownloadAble.getDownloadState());
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                if (mMaskLayer != null) {
                    mMaskLayer.setVisibility(View.VISIBLE);
                }
            }
           
        }
    }

    /**
     * Clearing the field sends later messages down the null-downloadable path of handlerUpdateMsg.
     */
    public void removeDownloadable() {
        TSLog.v("=update! d.value=removeDownloadable");
        if (mDownloadAble != null) {
            mDownloadAble.removeViewListener();
            mDownloadAble = null;
        }
    }

    private void setLabelBackgroud() {
        switch (mLabel) {
            case -1:
                if (mLabelImageView != null) {
                    mLabelImageView.setVisibility(View.INVISIBLE);
                }
                break;
            case 0:
                if (mLabelImageView != null) {
                    mLabelImageView.setVisibility(View.VISIBLE);
                    mLabelImageView.setImageResource(R.drawable.hot_material);
                }
                break;
            case 1:
                if (mLabelImageView != null) {
                    mLabelImageView.setVisibility(View.VISIBLE);
                    mLabelImageView.setImageResource(R.drawable.new_material);
                }
                break;
        }
    }


    /**
     * Returns true only for a cached bitmap that is not recycled, and in that case runs updateView
     * at once.
     */
    public boolean setBitmapWithCacheUrl(String url) {
        Bitmap cachedBmp = BitmapCache.get(url);
        boolean gotCache = false;
		if (cachedBmp != null && !cachedBmp.isRecycled()) {

			mImage.setImageDrawable(new SafeBitmapDrawable(cachedBmp));
            gotCache = true;
            updateView(url);
		}
        return gotCache;
    }

    public void setBlankVisibility(boolean show) {
        if (show) {
            mBlank.setVisibility(View.VISIBLE);
        } else {
            mBlank.setVisibility(View.GONE);
        }
    }

    /**
     * A cache hit finishes here. Otherwise a decode request is queued on t, sized by mode: 50x50
     * dip for mode 1, 100x130 for mode 2, 100x113 for mode 3. Mode 0 leaves w and h at their
     * defaults.
     */
    public void setBitmapWithLocalUrl(final String url, ResLoadPicThread t) {
        if (setBitmapWithCacheUrl(url)) {
            //取bmp成功
            return;
        }

        final ResLoadPicThread.LoadPicData data = new ResLoadPicThread.LoadPicData();
        data.url = url;
        data.view = mImage;
        data.view.setTag(url);
        data.type = 1;

        if (mSizeMode == TYPE_ITEM) {
            data.w = Util.dip2px(Configuration.getApplication(), PIC_EQUAL_EDGE_IN_DIP);
            data.h = Util.dip2px(Configuration.getApplication(), PIC_EQUAL_EDGE_IN_DIP);
        } else if (mSizeMode == 2) {
            data.w = Util.dip2px(Configuration.getApplication(), PIC_WIDTH_IN_DIP);
            data.h = Util.dip2px(Configuration.getApplication(), PIC_HEIGHT_IN_DIP);
        } else if (mSizeMode == 3) {
            data.w = Util.dip2px(Configuration.getApplication(), PIC_WIDTH_IN_DIP);
            data.h = Util.dip2px(Configuration.getApplication(), PIC_HEIGHT_IN_DIP_113);
        }

        // Only onSuccess calls updateView, so after a failed load the click listener and overlay
        // are not set up. onFail deletes the local cache file for the url when ResourceHelpManager
        // knows it, and hides the download icon.
        data.handler = new ResLoadPicThread.LoadPicData.CallBack() {

            @Override
            public void onSuccess(View v, Bitmap result, String imgUrl) {
                TSLog.d("onSuccess back");
                updateView(url);
            }

            @Override
            public void onFail(View v) {
                TSLog.w("Fail to download thumb,url:" + url);

                if (ResourceHelpManager.getInstance().existLocalUrl(data.url)) {
                    HashCacheStorage cs = new HashCacheStorage(data.url);
                    if (cs.getFile().exists()) {
                        cs.getFile().delete();
                    }
                }

                if (mDownloadAble != null) {
                    mDownloadIcon.setVisibility(View.GONE);
                }

            }
        };
        t.produce(data);
    }

    /**
     * When this.url is null, every callback is accepted.
     */
    private void updateView(String url) {
    	TSLog.v(this.url+"=updateView,url="+url);
    	if(this.url!=null && !this.url.equals(url)) {
    		TSLog.v(this.url+"====回调错误=="+url);
    		return;
    	}
        setLabelBackgroud();
        if (mView != null) {
            mView.setOnClickListener(listener);
        }

        // If some item is downloading, the downloadable's own current state is fed back into
        // setDownloadState instead of being drawn here.
        if (mDownloadAble != null && mIsNeedDownload) {
            if (mDownloadAble.isSomeItemDownloading()) {
                mDownloadAble.setDownloadState(mDownloadAble.getDownloadState());
            } else {
                updateCanDownloadState();
            }
        } else {
            updateNoDownloadState();
        }
    }

    private void updateCanDownloadState() {
        if (mDownloadIcon != null) {
            mDownloadIcon.setVisibility(View.VISIBLE);
        }

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        if (mMaskLayer != null) {
            mMaskLayer.setVisibility(View.GONE);
        }
    }

    private void updateNoDownloadState() {
        if (mDownloadIcon != null) {
            mDownloadIcon.setVisibility(View.GONE);
        }

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        if (mMaskLayer != null) {
            mMaskLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Example: 100 shows finished; 45 while downloading shows progress. 45 when not downloading,
     * 0, negative or above 100 all show the download icon.
     */
    public void showByDownloadableState(int progress, boolean downloading) {
        TSLog.v("showByDownloadableState, downloading:" + downloading);
        if (progress == 100) {
            showDownloadedState(true);
        } else if (progress > 0 && progress < 100 && downloading) {
            showDownloadingState(progress);
        } else {
            showCanDownloadState();
        }

    }

    public void showDownloadingState(int progress) {
        TSLog.v("set to downloading state... progress:" + progress);

        if (movingState != GridViewExt.MovingState.FAST_MOVING) {
            if (mDownloadIcon != null) {
                mDownloadIcon.setVisibility(View.GONE);
            }

            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);

                if (progress > mProgressBar.getProgress()) {
                    mProgressBar.setProgress(progress);
                }
            }

            if (mMaskLayer != null) {
                mMaskLayer.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showCanDownloadState() {
        if (mDownloadIcon != null) {
            mDownloadIcon.setVisibility(View.VISIBLE);
        }

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        if (mMaskLayer != null) {
            mMaskLayer.setVisibility(View.GONE);
        }
    }

    /**
     * The tag stamped before the delayed hide lets mTipAnimationRun tell whether this cell still
     * shows the same item. The report is sent only for a fresh finish.
     */
    public void showDownloadedState(boolean isDownloadFinish) {
        if (mDownloadAble != null && mDownloadAble.needDownload()) {
            return;
        }


        if (mDownloadIcon != null) {
            mDownloadIcon.setVisibility(View.GONE);
        }

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        if (mMaskLayer != null) {
            mMaskLayer.setVisibility(View.GONE);
        }

        if (isDownloadFinish) {
            if (mDownloadFinishTip != null) {
                mDownloadFinishTip.setVisibility(View.VISIBLE);
                mFullMaskImageView.setVisibility(View.VISIBLE);
                mDownloadFinishTip.setAnimation(appearAnimation);
                mFullMaskImageView.setAnimation(appearAnimation);
                appearAnimation.startNow();
            }

            if (mDownloadFinishTip != null) {
                mDownloadFinishTip.setTag(mItemId);
                mDownloadFinishTip.postDelayed(mTipAnimationRun, DOWNLOAD_END_ICON_DISPLAY_IN_MILL);
            }

            doReport();
        }

    }

    /**
     * The map's single key is mType and its value is the item id; a null mType becomes a null key.
     */
    private void doReport() {
        HashMap<String, String> data_map = new HashMap<String, String>();
        data_map.put(mType, String.valueOf(mItemId));
        TSLog.d("type:" + mType + ",id:" + mItemId);
        AnalysisAdapter.getInstance().reportEvent(Configuration.getApplication(), "stat_download", data_map);
    }

    /**
     * Ignores its argument and passes false, so no finish tip and no report.
     */
    public void showNoNeedDownload(boolean isDownloadFinish) {
        showDownloadedState(false);
    }

    /**
     * Code 90001 shows the network-failure tip; any other code shows the text from
     * HttpTaskException. The downloading flag is then cleared so the next click can start again.
     */
    private void showDownloadError(int errorCode) {
        String errorMsg = HttpTaskException.getErrorMessage(errorCode);

        TSLog.d("set to download error state, errCode:"
                + errorCode
                + ",errMsg:"
                + errorMsg);

        if (90001 == errorCode) {
            if (mActivity != null) {
                mCenterTips.showNetWorkFailure();
            }
        } else {
            if (mActivity != null) {
                mCenterTips.show(errorMsg, null, null);
            }
        }

        if (mDownloadAble != null) {
            mDownloadAble.setDownloadingState(false);
        }
        
        showCanDownloadState();
    }

    public ImageView getmDownloadIcon() {
        return mDownloadIcon;
    }

    /**
     * Only hands the message to mHandler, so the view work happens on that handler's thread.
     */
    @Override
    public void onUpdate(DownloadMsg d) {
        Message msg = new Message();
        msg.what = MSG_CODE_UPDATE_MSG;
        msg.obj = d;
        mHandler.sendMessage(msg);
    }

    /**
     * A fromId of -1 applies to every cell. With a downloadable, a value of 0 is ignored. The
     * downloadable is dropped only after drawing, because showDownloadedState still checks
     * needDownload on it.
     */
    private void handlerUpdateMsg(DownloadMsg d) {
        TSLog.v(hashCode() + "update! d.value" + mItemId + ",,,form" + d.fromId);
        if (d.fromId == -1 || d.fromId == mItemId) {
            if (d.isProgress()) {
                if (mDownloadAble != null) {

                    if (d.value != 0) {
                        showByDownloadableState(d.value, mDownloadAble.isDownloadStarted());
                    }

                } else { // mDownloadAble == null，除 0 - 100 状态须标出已下载外， 其它情况均为未下载..
                    showByDownloadableState(d.value, false);
                }

                if (d.value == 100) {
                    removeDownloadable();
                }

            } else if (d.isError()) {
                TSLog.e("download error... d.type:" + d.type + ",d.value:" + d.value);
                showDownloadError(d.value);
            }
        }
    }

    /**
     * The bar is zeroed first because showDownloadingState only ever raises progress.
     */
    private void initDownloadingState() {
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
        }
        showDownloadingState(0);
    }

}
