/*
 * Runs a repeating callback on the Looper of the thread that created the Handler: the first run is
 * placed four hours after the last stored ad update, and every run re-posts itself four hours
 * later.
 */
package com.tencent.qqpicshow.ads;

import android.os.Handler;

import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.snslib.statistics.TSLog;

public class AdsTimer {

	public static final String KEY_AD_LAST_UPDATE_TIME = "ad_last_update_time";

	/**
	 * 4小时更新一次广告
	 */
	public static final long AD_PULL_INTERVAL = 4 * 60 * 60 * 1000l;

	private Handler mHandler = new Handler();

	private OnAdTimerArrivedListener mTimerListener;

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			TSLog.d("onClockArrived >>>>>>>>>>>>>>>>, id:" + Thread.currentThread().getId());
			if (mTimerListener != null) {
				mTimerListener.onAdTimerArrived();
			}
			// Re-posting the same runnable keeps the cycle going until cancelAdTimer removes it.
			mHandler.postDelayed(this, AD_PULL_INTERVAL);
		}
	};

	/**
	 * @param listener 定时器触发时的通知Listener
	 */
	public AdsTimer(OnAdTimerArrivedListener listener) {
		mTimerListener = listener;
	}

	/**
	 * 开启广告定时器 每隔四小时查询一次，首次触发延续上次更新的时间
	 */
	public void startAdTimer() {

		long lastUpdateTime = PreferenceUtil.getCommonStore().getLong(KEY_AD_LAST_UPDATE_TIME, 0);
		long nowTime = System.currentTimeMillis();
		// Example: an update one hour ago gives 14,400,000 − 3,600,000 = 10,800,000 ms; an update
		// over four hours ago gives a negative delay, so the run happens at once. A stored 0 would
		// be hugely negative, so a full interval is used instead.
		long nextArriveDelay = AD_PULL_INTERVAL - (nowTime - lastUpdateTime);
		
		if (lastUpdateTime == 0) {
			nextArriveDelay = AD_PULL_INTERVAL;
		}
		

		mHandler.postDelayed(mRunnable, nextArriveDelay);

	}

	/**
	 * 取消广告定时器
	 */
	public void cancelAdTimer() {

		mHandler.removeCallbacks(mRunnable);
	}

}
