/*
 * Shows one sticker theme as a row: its name, an optional description, the download size in MB and
 * a grid of its items, and it drives the batch download of those items. setData binds a
 * DecoThemeNode, fills the items container and restores the fold state from the node. It then
 * calls initDownloadable, which registers this view as a listener on the downloadable shared per
 * theme id. Progress reaches onUpdate, which forwards it through mHandler to change the views. At
 * 100 the handler unlocks item clicks, unfolds the list and hides the download frame.
 * setFlickerAnimation(true) reads mLoader's application context, so setPicLoader must be called
 * before it.
 */
package com.tencent.qqpicshow.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.listener.IViewReleaseCallback;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.DecoThemeNode;
import com.tencent.qqpicshow.model.downloadable.BatchItemDownloadable;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.ui.activity.BatchItemActivity;
import com.tencent.qqpicshow.util.ToastFactory;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.http.util.TextUtils;

/**
 * 贴纸主题条目：显示主题素材列表及批量下载状态
 */
public class DecoItemCollectionView extends LinearLayout implements
		View.OnClickListener, Listener<DownloadMsg>, IViewReleaseCallback {
	/**
	 * 更新下载进度 what
	 */
	public final static int DOWNLAOD_MSG = 0X00FF10;

	/**
	 * 列表
	 */
	private ItemsContainerView mItemsContainerView;

	/**
	 * 批量下载类
	 */
	private BatchItemDownloadable mDownloadable;

	/**
	 * 列表开关箭头
	 */
	private ImageView mShowSwitchImageView;

	/**
	 * 列表开关
	 */
	private LinearLayout mShowSwitchLayout;

	/**
	 * 主题名称
	 */
	private TextView mThemeName;

	/**
	 * 更新下载进度
	 */
	private ProgressBar mDownloadProgress;

	/**
	 * 控制是否显示 mDownloadProgress
	 */
	private RelativeLayout mDownloadProgressLayout;

	/**
	 * 更新下载进度百分比
	 */
	private TextView mDownloadPerTextView;

	/**
	 * 动画容器
	 */
	private FrameLayout mDownloadFrameLayout;

	/**
	 * 下载布局
	 */
	private RelativeLayout mDownloadSizeLayout;

	/**
	 * 下载大小
	 */
	private TextView mDownloadSizeTextView;

	/**
	 * 说明文字
	 */
	private TextView mDesc;

	/**
	 * 当前数据
	 */
	private DecoThemeNode mData;

	/**
	 * 是否需要下载
	 */
	private Boolean mNeedDownload = true;

	/**
	 * 图片加载器
	 */
	private BatchItemActivity mLoader;

	/**
	 * 控制mDownloadFrameLayout 显示动画
	 */
	private Animation mAnimation = new AlphaAnimation(1, 0);

	/**
	 * A Handler made with no Looper uses the looper of the thread that builds this view. Every
	 * progress change in the views goes through here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLAOD_MSG:
				// d.value is a percentage from 0 to 100. It drives both the bar and the text, so
				// 42 shows as "42%".
				DownloadMsg d = (DownloadMsg) msg.obj;
				mDownloadProgress.setProgress(d.value);
				mDownloadPerTextView.setText(String.valueOf(d.value) + "%");

				// Completion is checked before the error branch, so a message with value 100
				// always takes this path.
				if (d.value == 100 && mItemsContainerView != null) {
					TSLog.d("finish...");

					// 如果已经下载，则显示下载文字
					mDownloadPerTextView.setText("已下载");

					// 1.显示列表
					mItemsContainerView.showMoreItem();
					mItemsContainerView.setItemClickable(true);
					mItemsContainerView.showMoreItem();
					// 2.控制开关按钮状态
					mShowSwitchImageView
							.setBackgroundResource(R.drawable.hide_more_item_arrow);
					// Storing the unfolded state in the node lets a later setData on the same
					// theme show the list open.
					mData.isFold = false;

					// 3.延迟消失
					this.postDelayed(new Runnable() {

						@Override
						public void run() {
							mDownloadFrameLayout.setVisibility(View.GONE);
						}
					}, 2000);
					// 下载失败处理
				} else if (d.isError()) {
					if (mLoader != null) {
						mLoader.showToast(mLoader
								.getString(R.string.upload_pic_fail_please_retry));
					}
					// finally, show download layout.
					mDownloadSizeLayout.setVisibility(View.VISIBLE);
					mDownloadProgressLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

	};

	public DecoItemCollectionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initUI();

		initAnimation();
	}

	private void initAnimation() {
		// The alpha goes from 1 to 0 over 700 ms and then, through one reverse repeat, back to 1,
		// so one flash lasts 1400 ms.
		mAnimation.setDuration(700);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setRepeatCount(1);
		mAnimation.setRepeatMode(Animation.REVERSE);
	}

	/**
	 * 初始化界面元素
	 */
	private void initUI() {
		LayoutInflater layoutInflater = ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		// Inflating with this as the root attaches the layout's children directly to this view,
		// which the findViewById calls below depend on.
		layoutInflater.inflate(R.layout.deco_item_theme_layout, this);

		mItemsContainerView = (ItemsContainerView) findViewById(R.id.deco_item_theme_container);

		mShowSwitchImageView = (ImageView) findViewById(R.id.deco_item_theme_show_switch_iv);
		mShowSwitchLayout = (LinearLayout) findViewById(R.id.deco_item_theme_show_switch_ll);
		mThemeName = (TextView) findViewById(R.id.deco_item_theme_name_tv);
		mDownloadProgress = (ProgressBar) findViewById(R.id.deco_item_theme_download_pgr);
		mDownloadProgressLayout = (RelativeLayout) findViewById(R.id.deco_item_theme_download_pgr_rl);
		mDownloadPerTextView = (TextView) findViewById(R.id.deco_item_theme_download_per_tv);
		mDownloadFrameLayout = (FrameLayout) findViewById(R.id.deco_item_theme_download_fl);
		mDownloadSizeLayout = (RelativeLayout) findViewById(R.id.deco_item_theme_download_rl);
		mDownloadSizeTextView = (TextView) findViewById(R.id.deco_item_theme_download_tv);
		mDesc = (TextView) findViewById(R.id.deco_item_theme_desc_tv);

		// 注册监听
		mShowSwitchLayout.setOnClickListener(this);
		// Both clickable areas share onClick, which tells them apart by view id.
		mDownloadSizeLayout.setOnClickListener(this);
	}

	/**
	 * 设置图片加载器
	 */
	public DecoItemCollectionView setPicLoader(BatchItemActivity loader) {
		mLoader = loader;

		if (mItemsContainerView != null) {
			mItemsContainerView.setPicLoader(loader);
		}

		return this;
	}

	/**
	 * 绑定数据
	 */
	public DecoItemCollectionView setData(DecoThemeNode data) {

		if (data != null) {
			mData = data;

			mThemeName.setText(data.name);
			// 清除掉 FrameLayout 动画
			mDownloadFrameLayout.setAnimation(null);
			if (TextUtils.isEmpty(data.desc)) {
				mDesc.setVisibility(View.GONE);
			} else {
				mDesc.setVisibility(View.VISIBLE);
				mDesc.setText(data.desc);
			}
			// The size arrives in bytes and is shown in MB with two decimals.
			mDownloadSizeTextView.setText(getItemSizeAsMb(data.size));

			// 2.填充数据
			if (mItemsContainerView != null) {
				mItemsContainerView.setItems(mData.items).setParent(this);
			}

			// The fold switch appears only when the container reports extra items. Its arrow and
			// the folded state then follow the node's isFold.
			if (!mItemsContainerView.isMoreItemShown()) {
				mShowSwitchLayout.setVisibility(View.GONE);
			} else {
				mShowSwitchLayout.setVisibility(View.VISIBLE);
				if (mData.isFold) {
					mItemsContainerView.hideMoreItem();
					mShowSwitchImageView
							.setBackgroundResource(R.drawable.show_more_item_arrow);
				} else {
					mItemsContainerView.showMoreItem();
					mShowSwitchImageView
							.setBackgroundResource(R.drawable.hide_more_item_arrow);
				}
			}

			// This must run before the next line, because it sets mNeedDownload. Items can be
			// clicked only when nothing is left to download.
			initDownloadable();

			mItemsContainerView.setItemClickable(!mNeedDownload);
		}

		return this;
	}

	/**
	 * 获取以M为单位的大小值
	 */
	private String getItemSizeAsMb(int total) {
		// Bytes are divided by 1024 twice. For example 1572864 becomes 1.5, which is formatted as
		// "1.50M", and 500 bytes becomes "0.00M".
		float f = ((float) total * 1.0f) / 1024 / 1024;

		DecimalFormat df = new DecimalFormat("#0.00");

		String str = df.format(f);

		str += "M";

		return str;
	}

	/**
	 * 初始化批量下载类
	 */
	private void initDownloadable() {
		if (mData != null) {
			// 重置上一个
			if (mDownloadable != null) {
				// Detaching from the previous theme's downloadable stops its progress from
				// updating this view after the view is bound to a new theme.
				mDownloadable.removeStateListener(this);
			}

			// 构造新的
			mDownloadable = ResourceDownloader.getInstance()
					.getOrCreateBatchItemDownloadable(mData.themeId,
							mData.items);
			mDownloadable.addStateListener(this);

			// 设置是否需要下载
			mNeedDownload = mDownloadable.needDownload();

			// 根据是否需要下载采取不同的显示
			if (mNeedDownload) {
				TSLog.d("theme id:" + mData.themeId + ", NEED download.");
				// 1.显示下载按钮
				mDownloadFrameLayout.setVisibility(View.VISIBLE);

				// 需要下载 且已开始下载
				if (mDownloadable.isDownloadStarted()) {
					mDownloadProgressLayout.setVisibility(View.VISIBLE);
					mDownloadSizeLayout.setVisibility(View.GONE);
					// 需要下载 但尚未开始下载
				} else {
					mDownloadProgressLayout.setVisibility(View.GONE);
					mDownloadSizeLayout.setVisibility(View.VISIBLE);
				}
			} else {
				TSLog.d("theme id:" + mData.themeId + ", NOT need download.");
				// 1.不用显示下载按钮
				mDownloadFrameLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deco_item_theme_show_switch_ll: {
			// The current isFold chooses which way to toggle, and the flag is flipped only after
			// the list and arrow have changed.
			if (mData.isFold) {
				mItemsContainerView.showMoreItem();
				mShowSwitchImageView
						.setBackgroundResource(R.drawable.hide_more_item_arrow);
			} else {
				mItemsContainerView.hideMoreItem();
				mShowSwitchImageView
						.setBackgroundResource(R.drawable.show_more_item_arrow);
			}

			mData.isFold = !mData.isFold;
		}
			break;
		case R.id.deco_item_theme_download_rl:// 下载
			// 网络不可用的时候弹出toast
			if (!NetworkUtil.isNetworkAvailable() && mLoader != null) {
				mLoader.showToast(mLoader
						.getString(R.string.upload_pic_fail_please_retry));
				break;
			}

			if (mDownloadable != null) {
				// 开始启动
				mDownloadable.startDownload();

				// 显示进度条
				mDownloadSizeLayout.setVisibility(View.GONE);
				// The text is reset to 0% so that old text is not shown before the first progress
				// message arrives.
				mDownloadPerTextView.setText("0%");
				mDownloadProgressLayout.setVisibility(View.VISIBLE);

				doReport();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上报下载记录
	 */
	private void doReport() {
		if (mData != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The theme id is reported as the value of "download_key_item" under the
			// "stat_download" event.
			map.put("download_key_item", String.valueOf(mData.themeId));
			AnalysisAdapter.getInstance().reportEvent(mLoader,
					"stat_download", map);
		}
	}

	@Override
	public void onUpdate(DownloadMsg msg) {
		// The field is read once into a local, so the null check and the state read in the log use
		// the same object.
		BatchItemDownloadable downloadable = mDownloadable;
		TSLog.v("d.value:" + msg.value + ",d.isProgress:" + msg.isProgress()
				+ ",progress:" + (downloadable != null ? String.valueOf(downloadable.getDownloadState()) : "null"));

		// Sending through mHandler moves the view changes onto the handler's looper thread,
		// whichever thread calls onUpdate.
		mHandler.obtainMessage(DOWNLAOD_MSG, msg).sendToTarget();
	}

	/**
	 * 设置文字上一层闪动
	 */
	public void setFlickerAnimation(boolean isStart) {
		if (isStart) {
			// 根据是否已开始下载采取不同的显示
			if (mDownloadable != null && mDownloadable.isDownloadStarted()) {
				ToastFactory.showTextToast(mLoader.getApplicationContext(),
						"素材下载中,请稍后...");
			} else {
				mDownloadFrameLayout.startAnimation(mAnimation);

				ToastFactory.showTextToast(mLoader.getApplicationContext(),
						"请先下载素材");
			}
		} else {
			mDownloadFrameLayout.setAnimation(null);
		}
	}

	@Override
	public void doRelease() {
		TSLog.d("doRealse...");

		mData = null;

		if (mDownloadable != null) {
			// Removing the listener stops the shared downloadable from holding this view or
			// sending it updates after release.
			mDownloadable.removeStateListener(this);

			mDownloadable = null;
		}

		if (mItemsContainerView != null) {
			mItemsContainerView.doRelease();
			mItemsContainerView = null;
		}

		mDownloadFrameLayout.setAnimation(null);

		mAnimation = null;
	}
}
