package com.tencent.qqpicshow.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;

/**
 * A spinner with a text in the middle of the activity's window, until dismissed. Both calls run on
 * the UI thread, so any thread may make them.
 */
public class LoadingView {
	private Activity mActivity;

	public LoadingView(Activity activity) {
		mActivity = activity;
	}

	public void showLoadingView(final String text) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = mActivity.getWindow().findViewById(R.id.id_activity_loading_tips);
				if (view == null) {
					view = LayoutInflater.from(mActivity).inflate(R.layout.center_loading_tips, null);
					mActivity.getWindow().addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				}
				((TextView) view.findViewById(R.id.loading_tips_text)).setText(text);
				view.setVisibility(View.VISIBLE);
			}
		});
	}

	public void dismissTips() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = mActivity.getWindow().findViewById(R.id.id_activity_loading_tips);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
			}
		});
	}
}
