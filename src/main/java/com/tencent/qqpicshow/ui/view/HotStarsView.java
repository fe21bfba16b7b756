/*
 * Shows one square hot-star tile: a thumbnail, plus the state of the download of that star's
 * enlarged image, and lets the user pick the image once it is on disk. setImageUriInfo resets the
 * tile, binds it to the star's downloadable from ResourceDownloader and loads the thumbnail from
 * BitmapMemCache or through the given ResLoadPicThread. Progress reaches onUpdate and is re-posted
 * to mHandler, which drives the progress bar, the brief completion tip and the statistics events.
 * A click either starts the download or, once the image is present, copies it into the history
 * face folder and then returns its path to the caller or opens DEmojiActivity. doRelease detaches
 * the tile and drops its activity reference.
 */
package com.tencent.qqpicshow.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.cache.memory.BitmapMemCache;
import com.tencent.qqpicshow.emoji.EmojiHelper;
import com.tencent.qqpicshow.listener.IViewReleaseCallback;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.HistoryOutlines;
import com.tencent.qqpicshow.model.HotStarDetails;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.model.downloadable.HotStarImgDownloadable;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.qqpicshow.ui.activity.DEmojiActivity;
import com.tencent.qqpicshow.ui.activity.HotStarActivity;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.FileUtil;
import com.tencent.snslib.util.NetworkUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 明星高清大图<br>
 */
public class HotStarsView extends LinearLayout implements Listener<DownloadMsg>,
        View.OnClickListener,IViewReleaseCallback {

    private ImageView mStarThumb;

    private ImageView mDownloadIcon;

    /**
     * 下载控制
     */
    private HotStarImgDownloadable mDownloadable;

    private RelativeLayout mDownloadLayout;

    private ProgressBar mDownloadProgressBar;

    /**
     * Written only in initDownloads from the downloadable's needDownload(); click handling relies
     * on the icon's visibility rather than on this flag.
     */
    private Boolean mNeedDownload = true;

    /**
     * Tile size in pixels, computed once in initImageViewSize and also passed to the loader as the
     * target size of the thumbnail.
     */
    private int mWidth;

    private int mHeight;

    /**
     * 里面有活动相关的基础数据
     */
    private HotStarDetails mStarDetails;

    private BaseActivity mActivity;

    /**
     * The what-code of every download-progress message that onUpdate posts to mHandler.
     */
    public static final int DOWNLAOD_MSG = 0xff12;

    /**
     * Completion tip, shown for about one second by showCompleteAnim and hidden by
     * downloadCompleteAnimRunnable.
     */
    private RelativeLayout mDownloadCompleteTipLayout;

    private Animation mAppearSlowly;

    private Animation mDisappearSlowly;

    // 从HotStarActivity的Intent里面解析出来的数据
    private FaceRecordPagerSubView.IntentPackData mIntentData;

    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     */
    public HotStarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.hot_stars_view_layout, this, true);
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = (BaseActivity) context;
        // Must run before initView, because initImageViewSize reads getLayoutParams();
        // WRAP_CONTENT is negative, so it always triggers the computed width.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        initView();
        mAppearSlowly = AnimationUtils.loadAnimation(mActivity.getApplicationContext(),
                R.anim.appear_slowly);
        mDisappearSlowly = AnimationUtils.loadAnimation(mActivity.getApplicationContext(),
                R.anim.disappear_slowly);
        // Intent里面添加的数据的解析
        if (mActivity instanceof HotStarActivity) {
            HotStarActivity parentActivity = ((HotStarActivity) mActivity);
            // mIntentData belongs to this view only. It is set when the view is built inside a
            // HotStarActivity and stays null in any other activity.
            mIntentData = parentActivity.getIntentPackData();
        }
    }

    private void initView() {
        mStarThumb = (ImageView) findViewById(R.id.hot_stars_view_main_img);
        mDownloadIcon = (ImageView) findViewById(R.id.id_download_icon);
        mDownloadLayout = (RelativeLayout) findViewById(R.id.id_download_rl);
        mDownloadProgressBar = (ProgressBar) findViewById(R.id.id_progress_bar);
        mDownloadCompleteTipLayout = (RelativeLayout) findViewById(R.id.download_complete_tip_rl);
        setOnClickListener(this);
        initImageViewSize();
    }

    private void initImageViewSize() {
        mWidth = getLayoutParams().width;
        // Non-positive widths (WRAP_CONTENT, MATCH_PARENT) become a third of the screen width
        // minus two converted margins; e.g. a 720 px screen with margins of 20 and 40 px gives
        // (720 - 60) / 3 = 220.
        if(mWidth<=0){
            mWidth = (BaseActivity.mScreenWidth- Util.dip2px(mActivity.getApplicationContext(), 10) - Util
                    .dip2px(mActivity.getApplicationContext(), 20)) / 3;
        }
        
        // Height equals width, so the tile is always square.
        mHeight = (int) (mWidth * 1f);
        getLayoutParams().width = mWidth;
        getLayoutParams().height = mHeight;
    }

    /**
     * 外部设置数据方法
     * 
     * @param imgUriInfo
     * @param loader
     */
    public void setImageUriInfo(HotStarDetails imgUriInfo, ResLoadPicThread loader) {
        TSLog.d("setImageUriInfo...");
        // A null item or an empty thumbPic returns at once and leaves the previous binding,
        // listener and image untouched.
        if (imgUriInfo == null || TextUtils.isEmpty(imgUriInfo.thumbPic)) {
            TSLog.w("imgUriInfo is null.");
            return;
        }
        // mStarDetails must be set before initDownloads, which needs its id and does nothing while
        // it is null.
        mStarDetails = imgUriInfo;
        doInit();

        initDownloads();
        String imgThumb = imgUriInfo.thumbPic;
        Bitmap bitmap = BitmapMemCache.getInstance().get(imgThumb);
        // A recycled bitmap can no longer be drawn, so it counts as a cache miss and the thumbnail
        // is loaded again.
        if (null == bitmap || bitmap.isRecycled()) {
            // 开始加载缩略图
            startLoadThumb(loader, imgThumb);
        } else {
            mStarThumb.setImageBitmap(bitmap);
        }
    }

    private void doInit() {
        
        // The view can be rebound to another star, so a pending hide of the previous completion
        // tip is cancelled before the tip is reset.
        mHandler.removeCallbacks(downloadCompleteAnimRunnable);
        
        mStarThumb.setImageBitmap(null);
        mStarThumb.setImageResource(R.drawable.bg_loading);

        mDownloadCompleteTipLayout.setVisibility(View.GONE);
    }
    
    private void initDownloads() {

        if (mStarDetails != null) {
            // Detaches from the previously bound downloadable, so its progress no longer reaches
            // this tile after rebinding.
            if (mDownloadable != null) {
                mDownloadable.removeStateListener(this);
            }
            mDownloadable = ResourceDownloader.getInstance().getOrCreateHotStarDownloadable(
                    mStarDetails.id);
            mDownloadable.addStateListener(this);
            mNeedDownload = mDownloadable.needDownload();
            // Three states: download needed and running shows the progress layout, needed but not
            // started shows the download icon, not needed shows neither, which makes clicks select
            // the image.
            if (mNeedDownload) {
                if (mDownloadable.isDownloadStarted()) {
                    mDownloadIcon.setVisibility(View.GONE);
                    mDownloadLayout.setVisibility(View.VISIBLE);
                } else {
                    mDownloadIcon.setVisibility(View.VISIBLE);
                    mDownloadLayout.setVisibility(View.GONE);
                }
            } else {
                mDownloadIcon.setVisibility(View.GONE);
                mDownloadLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 加载图片
     * 
     * @param loader
     * @param url
     */
    private void startLoadThumb(final ResLoadPicThread loader, String url) {
        if (loader != null && !TextUtils.isEmpty(url)) {
            ResLoadPicThread.LoadPicData data = new ResLoadPicThread.LoadPicData();
            data.h = mHeight;
            data.w = mWidth;
            // Load results go to mCallback; on failure nothing changes, so the bg_loading
            // placeholder set in doInit stays.
            data.handler = mCallback;
            data.view = mStarThumb;
            data.url = url;

            data.type = 1;

            loader.produce(data);
        } else {
            TSLog.w("loader is null.");
        }
    }

    /**
     * 接口回发
     */
    private ResLoadPicThread.LoadPicData.CallBack mCallback = new ResLoadPicThread.LoadPicData.CallBack() {

        @Override
        public void onFail(View v) {

        }

        @Override
        public void onSuccess(View v, Bitmap bitmap, String url) {
            TSLog.d("onSuccess->url:" + url);
            // Caches the decoded thumbnail by URL, so a later setImageUriInfo with the same
            // thumbPic finds it in memory and skips the loader.
            BitmapMemCache.getInstance().put(url, bitmap);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLAOD_MSG:
                    DownloadMsg downloadMsg = (DownloadMsg) msg.obj;
                    // value is handled as a percentage; exactly 100 means complete, any other
                    // value is either progress or, when isError() is set, a failure.
                    mDownloadProgressBar.setProgress(downloadMsg.value);
                    // 下载完毕
                    if (downloadMsg.value == 100) {
                        mDownloadLayout.setVisibility(View.GONE);
                        showCompleteAnim();
                        HashMap<String, String> dataMap = new HashMap<String, String>();
                        // Safe to read here, because a downloadable is only bound after
                        // mStarDetails has been set.
                        dataMap.put("download_key_hotstar", String.valueOf(mStarDetails.id));
                        AnalysisAdapter.getInstance().reportEvent(mActivity,
                                "stat_download", dataMap);

                    } else { // 下载错误
                        // mActivity is null after doRelease, so late error messages are then
                        // ignored.
                        if (downloadMsg.isError() && (mActivity != null)) {
                            mActivity.showToast(mActivity.getString(R.string.network_is_weak));
                            mDownloadLayout.setVisibility(View.GONE);
                            mDownloadIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        };
    };

    private Runnable downloadCompleteAnimRunnable = new Runnable() {

        @Override
        public void run() {
            // Hides the tip and plays the fade-out animation on it as it goes.
            mDownloadCompleteTipLayout.setVisibility(View.GONE);
            mDownloadCompleteTipLayout.startAnimation(mDisappearSlowly);
        }
    };

    @Override
    public void onUpdate(DownloadMsg downloadMsg) {
        // Re-posts the update to mHandler, so every view change happens on the looper thread that
        // created this view.
        mHandler.obtainMessage(DOWNLAOD_MSG, downloadMsg).sendToTarget();
    }

    private void showCompleteAnim() {
        mDownloadCompleteTipLayout.setVisibility(View.VISIBLE);
        mDownloadCompleteTipLayout.startAnimation(mAppearSlowly);
        // The tip stays for 1000 ms before downloadCompleteAnimRunnable hides it; doInit cancels
        // this if the tile is rebound first.
        mHandler.postDelayed(downloadCompleteAnimRunnable, 1000);
    }

    @Override
    public void onClick(View v) {
        if (mDownloadable != null) {
            // 没有下载，消息需要启动下载
            if (mDownloadIcon.getVisibility() == View.VISIBLE) {// 如果见面没有显示，肯定就是没有下载过
                if (NetworkUtil.isNetworkAvailable()) {
                    mDownloadable.startDownload();
                    mDownloadLayout.setVisibility(View.VISIBLE);
                    mDownloadIcon.setVisibility(View.GONE);
                } else {
                    mActivity.getCenterTips().showNetWorkFailure();
                }

            } else if (mDownloadable.isDownloadStarted() == false) { // 下载完了，才能点击操作
                onItemSelected();
                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("stat_hotstar_item_key", String.valueOf(mStarDetails.id));
                AnalysisAdapter.getInstance().reportEvent(mActivity,
                        "stat_hotstar_click_and_use", dataMap);
            }
        }
    }

	@Override
	public void doRelease() {
		// After this, mDownloadable is null and onClick ignores every click until setImageUriInfo
		// binds the tile again.
		if (mDownloadable != null) {
			mDownloadable.removeViewListener();
			mDownloadable = null;
		}
		if (mStarThumb != null) {
			mStarThumb.setImageBitmap(null);
		}

		mActivity = null;
	}

    private void onItemSelected() {
        String facePath = saveFaceInfo();// 保存表情包信息
        // An empty path means the enlarged file is missing from the cache; the resource is marked
        // not downloaded and the icon shown, so the next click downloads it again.
        if (TextUtils.isEmpty(facePath)) {
            // 文件不存在
            ResourceHelpManager.getInstance().setSDCardResourceDownloaded(
                    mStarDetails.enlargedPic, false);
            mDownloadIcon.setVisibility(View.VISIBLE);
            mActivity.showToast(mActivity.getString(R.string.face_not_exist_please_redownload));
            return;
        }

        // Defaults to returning the result, which also covers views not hosted in a
        // HotStarActivity, where mIntentData stays null.
        boolean isNeedBack = true;
        if(mIntentData != null){
            isNeedBack = mIntentData.isNeedDataBack;
        }

        if(!isNeedBack){// 不需要回传结果，直接带到DEmoji里面
            tryBuildDEmotion(facePath);
            return;
        }

        Intent data = new Intent();
        data.putExtra("intent_key_face_path", facePath);
        // Hands the copied path back to the caller with RESULT_CODE_FACE_PATH, then leaves through
        // onBackPressed.
        mActivity.setResult(FaceRecordPagerSubView.RESULT_CODE_FACE_PATH, data);
        mActivity.onBackPressed();
    }

    /**
     * 保存用户选择信息
     * 
     * @return 表情包本地缓存路径
     */
    private String saveFaceInfo() {
        // The cached file of the enlarged image is found from its URL through HashCacheStorage.
        HashCacheStorage hashCacheStorage = new HashCacheStorage(mStarDetails.enlargedPic);
        String facePath = hashCacheStorage.getFile().getPath();

        // 复制到Emotion文件夹
        File srcFile = hashCacheStorage.getFile();
        if (!srcFile.exists()) {
            return null;
        }

        String dstPath = EmojiHelper.getInstance().getHistoryFacePath();
        // The destination keeps the file name taken from the cache path, inside the history face
        // folder.
        File dstFile = new File(dstPath, FileUtil.getFileNameFromUrl(facePath));
        // 拷贝到Emotion目录
        if (!dstFile.exists()) {
            FileUtil.copyFile(srcFile, dstFile);

            HistoryOutlines outlinesInfo = new HistoryOutlines();
            outlinesInfo.faceIndex = mStarDetails.faceIndex;
            outlinesInfo.facePath = dstFile.getAbsolutePath();
            outlinesInfo.save();
        }

        // Returns the copy in the history folder, not the cache file, so later cache eviction does
        // not affect the path handed on.
        return dstFile.getAbsolutePath();
    }
    
    private void tryBuildDEmotion(String facePath){
        Intent dEmoji = new Intent(mActivity, DEmojiActivity.class);
        // The source flags from the launching intent are forwarded only when they were parsed in a
        // HotStarActivity.
        if(mIntentData != null){
            dEmoji.putExtra("IsFromOtherApp",mIntentData.isFromOtherApp);
            dEmoji.putExtra("IsFromWeixin",mIntentData.isFromWeiChat);
            dEmoji.putExtra("IsFromQZone",mIntentData.isFromQZone);
        }
        dEmoji.putExtra("picdatatype", 0);
        dEmoji.putExtra("tempfilename", facePath);
        
        mActivity.gotoActivity(dEmoji);
    }
}
