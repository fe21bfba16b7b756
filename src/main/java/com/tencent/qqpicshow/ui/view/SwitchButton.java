/*
 * Draws a switch from three drawables given to setImageResource and sizes itself to the on
 * background. A click goes through performClick, which flips the state and then notifies the
 * listener.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two-state switch: a background for each state and a knob at the left (off) or right (on). A tap
 * flips it and tells the listener; setSwitchState does not.
 */
public class SwitchButton extends View {
	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	private Drawable mOnBg, mOffBg, mToggle;
	private boolean mSwitchOn;
	private OnSwitchListener mListener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setImageResource(int onBg, int offBg, int toggle) {
		mOnBg = getResources().getDrawable(onBg);
		mOffBg = getResources().getDrawable(offBg);
		mToggle = getResources().getDrawable(toggle);
		requestLayout();
		invalidate();
	}

	public void setSwitchState(boolean switchOn) {
		mSwitchOn = switchOn;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener runs, so the listener sees the new state.
		// super.performClick then calls any OnClickListener.
		setSwitchState(!mSwitchOn);
		if (mListener != null) {
			mListener.onSwitched(mSwitchOn);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no images set, the view asks for 0x0.
		int w = mOnBg == null ? 0 : mOnBg.getIntrinsicWidth();
		int h = mOnBg == null ? 0 : mOnBg.getIntrinsicHeight();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setImageResource has supplied the drawables.
		if (mToggle == null) {
			return;
		}
		Drawable bg = mSwitchOn ? mOnBg : mOffBg;
		bg.setBounds(0, 0, getWidth(), getHeight());
		bg.draw(canvas);
		// The knob is capped at the view's width and fills its height. With width 100 and a knob
		// 40 wide, "on" draws it at 60 to 100.
		int knobWidth = Math.min(mToggle.getIntrinsicWidth(), getWidth());
		int left = mSwitchOn ? getWidth() - knobWidth : 0;
		mToggle.setBounds(left, 0, left + knobWidth, getHeight());
		mToggle.draw(canvas);
	}
}
