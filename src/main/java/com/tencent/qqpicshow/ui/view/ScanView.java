/*
 * An ImageView that draws its image sliding down the view in a loop, like a scanning line. A
 * self-reposting Runnable on a Handler advances a shared position by 8 px every 15 ms and requests
 * a redraw. onDraw then places the image's bottom edge at that position. The loop is cleared and
 * restarted whenever the window visibility changes.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpicshow.listener.DelayViewListener;

public class ScanView extends ImageView implements Runnable, DelayViewListener {
	private final int		mPeriod	    =	15;
	private final int		mIncrement	=	8;
	private int				mPosition	=	0;
	private Handler			mHandler	=	null;
	public ScanView(Context context) {
		super(context);
		init();
	}
	public ScanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public ScanView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	private void init() {
		mHandler = new Handler();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// An intrinsic height of -1 means the drawable has no fixed height, so nothing is drawn.
		if (drawable != null && drawable.getIntrinsicHeight() != -1) {
			Rect rect = drawable.getBounds();
			rect.set(rect.left, rect.top, rect.left + getWidth(), rect.bottom);
			canvas.save();
			// Moves the image up by its own height so its bottom edge sits at mPosition: with a 40
			// px image and position 8 it spans -32 to 8.
			canvas.translate(0, mPosition - drawable.getIntrinsicHeight());
			getDrawable().draw(canvas);
			canvas.restore();
		}
	}
	@Override
	public void run() {
		int nViewHeight = getHeight();
		mPosition += mIncrement;
		// With a view height of 200 the position runs 8, 16, up to 200; then 208 exceeds the
		// height and resets to 0, so one sweep takes 26 ticks.
		if (mPosition > nViewHeight) {
			mPosition = 0;
		}
		postInvalidate();
		mHandler.postDelayed(this, mPeriod);
	}
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		mPosition = 0;
		// Clears every pending run so the loop is never running twice; it is reposted only when
		// the window becomes visible.
		mHandler.removeCallbacksAndMessages(null);
		if (visibility == View.VISIBLE) {
			mHandler.postDelayed(this, mPeriod);
		}
		super.onWindowVisibilityChanged(visibility);
	}
	@Override
	public void start() {
		mPosition = 0;
		setVisibility(View.VISIBLE);
	}
	@Override
	public void stop() {
		// GONE hides the view and also frees its layout space.
		setVisibility(View.GONE);
	}
}
