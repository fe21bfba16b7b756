/*
 * Lays its children out in a row, each filling this view, and shows one of them by scrolling its
 * own content. onInterceptTouchEvent takes a sideways drag away from the children once it passes
 * the touch slop. onTouchEvent follows the drag, and on release snapToScreen starts mScroller
 * toward the nearest page, which computeScroll plays frame by frame. setCurScreen jumps with no
 * animation and no notification.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.tencent.qqpicshow.ui.activity.PicEffectsActivity;

/**
 * Pages side by side, each as wide as this view, switched by a sideways drag that snaps to the
 * nearest page. A page change updates the page dots and sends NOTIFY_TAB_PAGE_CHANGE with the
 * page in arg1 to the handler.
 */
public class ScrollLayout extends ViewGroup {
	private final Scroller mScroller;
	private final int mTouchSlop;
	/**
	 * Index of the page in view, changed only by setCurScreen and snapToScreen.
	 */
	private int mCurScreen;
	private float mLastX, mDownX;
	private boolean mDragging;
	private PageControlView mPageControlView;
	private Handler mHandler;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageControlView(PageControlView view) {
		mPageControlView = view;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public void setCurScreen(int screen) {
		// Clamped to a valid page; with no children, max(0, min(screen, -1)) gives 0.
		mCurScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(mCurScreen * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured to exactly this view's size, whatever its own layout params say.
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// While a snap is animating, layout leaves the scroll alone so the animation is not cut
		// short.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			// Moves by the finger's travel, clamped to the first and last page; for example, 3
			// pages at width 480 cap the scroll at 960.
			scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - x))), 0);
			break;
		default:
			// Up or cancel snaps to the nearest page. At width 480, scrollX 700 gives
			// (700+240)/480 = 1, while scrollX 730 gives 2.
			snapToScreen((getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1));
		}
		mLastX = x;
		return true;
	}

	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = screen * getWidth() - getScrollX();
		// The duration in ms equals the distance in pixels, so a 240-pixel snap takes 240 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		// Only a real page change updates the dots and the handler; springing back to the same
		// page stays silent.
		if (screen != mCurScreen) {
			mCurScreen = screen;
			if (mPageControlView != null) {
				mPageControlView.generatePageControl(screen);
			}
			if (mHandler != null) {
				mHandler.obtainMessage(PicEffectsActivity.NOTIFY_TAB_PAGE_CHANGE, screen, 0).sendToTarget();
			}
		}
	}
}
