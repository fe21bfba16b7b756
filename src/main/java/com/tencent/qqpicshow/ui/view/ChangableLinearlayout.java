package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells when its height changes, as when the soft keyboard opens (-1, smaller)
 * or closes (1, larger) over a window that resizes.
 */
public class ChangableLinearlayout extends LinearLayout {
	public interface OnWinSizeChangedListener {
		void onWinSizeChanged(int changedMode);
	}

	private OnWinSizeChangedListener mListener;

	public ChangableLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnWinSizeChangedListener(OnWinSizeChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null && h != oldh) {
			mListener.onWinSizeChanged(h > oldh ? 1 : -1);
		}
	}
}
