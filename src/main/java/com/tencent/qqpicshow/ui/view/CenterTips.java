/*
 * Shows a short message with an optional icon in a centered overlay on an Activity's window, then
 * hides it after a delay and notifies an optional listener. All view work goes through
 * runOnUiThread, and each show reuses a view already present in the window under the tip id or
 * inflates and adds one at 280 dp wide. show and showBigToast share mView but keep separate
 * pending hide runnables, and each cancels its own earlier runnable before posting a new one.
 */
package com.tencent.qqpicshow.ui.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.util.Util;

/**
 * 显示中心提示
 * 
 */
public class CenterTips {

	private View mView;
	private Activity mActivity;
	/**
	 * Width in dp, converted to pixels through Util.dip2px when the overlay is added.
	 */
	private int WIDTH_INDP = 280;

	public CenterTips(Activity activity) {
		this.mActivity = activity;
	}

	public void show(String info, int rscId, Listener<Object> listener) {
		// rscId must be a valid drawable resource, or getDrawable throws.
		Drawable bgDrawable = mActivity.getResources().getDrawable(rscId);
		show(info, bgDrawable, listener);
	}

	/**
	 * Pending hide for show and for showBigToast; each call cancels the previous one of its own kind
	 * so the newest tip gets its full time.
	 */
	private FadeRunnable hideTipsRunnable = null;
	private FadeRunnable hideBigTipsRunnable = null;

	public void showTextTip(String info) {
		show(info, null, null);
	}

	public void dismissTips() {
		// Hides whichever overlay mView last pointed to, so after showBigToast this hides the big
		// tip; it does not cancel the pending hide or call the listener.
		if (mView != null && mView.getVisibility() == View.VISIBLE) {
			mView.setVisibility(View.GONE);
		}
	}

	public void showSuccess(String info) {
		show(info, R.drawable.left_tips_icon_succ, null);
	}

	public void showSuccess(String info, Listener<Object> l) {
		show(info, R.drawable.left_tips_icon_succ, l);
	}

	public void showFail(String info, Listener<Object> l) {
		show(info, R.drawable.left_tips_icon_fail, l);
	}

	public void showFail(String info ) {
		show(info, R.drawable.left_tips_icon_fail, null);
	}

	public void showNetWorkFailure() {
		show(mActivity.getString(R.string.hint_network_not_available), R.drawable.no_network_logo, null);
	}

	public void show(final String info, final Drawable bgDrawable, final Listener<Object> listener) {
		// Posted to the UI thread, so it may be called from any thread; mView is only assigned
		// when the runnable runs.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mView = mActivity.getWindow().findViewById(R.id.id_activity_center_tips);
				if (mView == null) {
					mView = LayoutInflater.from(mActivity).inflate(R.layout.center_fading_tips, null);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.dip2px(mActivity, WIDTH_INDP), android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
					mActivity.getWindow().addContentView(mView, params);
				}

				TextView tvTipsText = (TextView) mView.findViewById(R.id.left_tips_text);
				ImageView ivTipsIcon = (ImageView) mView.findViewById(R.id.left_tips_icon);
				// A null drawable hides the icon entirely instead of leaving the old one showing.
				if (ivTipsIcon != null) {
					if (bgDrawable != null) {
						ivTipsIcon.setVisibility(View.VISIBLE);
						ivTipsIcon.setBackgroundDrawable(bgDrawable);
					} else {
						ivTipsIcon.setVisibility(View.GONE);
						ivTipsIcon.setBackgroundDrawable(null);
					}
				}
				tvTipsText.setText(info);

				// Without cancelling, an earlier tip's timer would hide this new tip early and
				// call the old listener.
				mView.removeCallbacks(hideTipsRunnable);
				hideTipsRunnable = new FadeRunnable(listener, mView);
				mView.setVisibility(View.VISIBLE);
				// The tip stays visible 1000 ms unless another show call restarts the timer.
				mView.postDelayed(hideTipsRunnable, 1000);
			}
		});
	}
	
	public void showBigToast(final String info, final Drawable bgDrawable, final Listener<Object> listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Same flow as show with the big layout and a 2000 ms delay; both write mView, this
				// one uses hideBigTipsRunnable.
				mView = mActivity.getWindow().findViewById(R.id.id_activity_center_big_tips);
				if (mView == null) {
					mView = LayoutInflater.from(mActivity).inflate(R.layout.center_fading_big_tips, null);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.dip2px(mActivity, WIDTH_INDP), android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
					mActivity.getWindow().addContentView(mView, params);
				}

				TextView tvTipsText = (TextView) mView.findViewById(R.id.left_tips_text);
				ImageView ivTipsIcon = (ImageView) mView.findViewById(R.id.left_tips_icon);
				if (ivTipsIcon != null) {
					if (bgDrawable != null) {
						ivTipsIcon.setVisibility(View.VISIBLE);
						ivTipsIcon.setBackgroundDrawable(bgDrawable);
					} else {
						ivTipsIcon.setVisibility(View.GONE);
						ivTipsIcon.setBackgroundDrawable(null);
					}
				}
				tvTipsText.setText(info);

				mView.removeCallbacks(hideBigTipsRunnable);
				hideBigTipsRunnable = new FadeRunnable(listener, mView);
				mView.setVisibility(View.VISIBLE);
				mView.postDelayed(hideBigTipsRunnable, 2000);
			}
		});
	}

	/**
	 * Hides the view it was given (or whatever mView refers to when it runs), then calls the
	 * listener with null.
	 */
	public class FadeRunnable implements Runnable {

		private Listener<Object> listener;
		private View view;

		/**
		 * With no view given, run falls back to whatever mView refers to at run time.
		 */
		public FadeRunnable(Listener<Object> listener) {
			this.listener = listener;
		}

		public FadeRunnable(Listener<Object> listener, View view) {
			this.listener = listener;
			this.view = view;
		}

		@Override
		public void run() {
			View target = view != null ? view : mView;
			if (target != null) {
				target.setVisibility(View.GONE);
			}
			if (listener != null) {
				// The listener is called even if there was no view to hide, and always receives
				// null.
				listener.onUpdate(null);
			}
		}
	}

}
