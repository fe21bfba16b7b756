/*
 * Extends GridView with two kinds of scroll reporting. The grid's own scroll callbacks classify
 * motion as fast, slow or stopped by timing how long the first visible item stays the same, and
 * pass that state to an optional listener. Touch events are also fed to a gesture detector. A
 * vertical drag of at least SCORLL_DIS pixels posts a delayed message to a Handler, which then
 * sends one of two local broadcasts sharing the action "intent_scroll_direction_change".
 * setCloseScorllNotify(true) stops only the gesture path.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.GridView;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.util.Util;

public class GridViewExt extends GridView implements AbsListView.OnScrollListener {
	private GestureDetector mGestureDetector;
	/**
	 * Threshold in milliseconds: if the first visible item changes no later than this after the
	 * previous change, the scroll is reported as fast.
	 */
	private static final int STANDARD_ITEM_CHANGED_TIME = 100;
	private Intent downIntent;//向下滚动
	private Intent upIntent;  //向上滚动
	private OnMovingStateChangedListener onMovingStateChangedListener;
	/**
	 * When true, dispatchTouchEvent skips the gesture detector, so no direction broadcasts are
	 * queued; moving-state callbacks continue.
	 */
	private boolean closeScrollNotify = false;

    /**
     * Time of the last first-visible-item change, measured with System.currentTimeMillis; -1 until
     * the first onScroll.
     */
    private long mFirstItemChangeTime = -1;
    /**
     * -1 marks that no onScroll has arrived yet, so the first callback only records a baseline and
     * reports nothing.
     */
    private int mFirstVisibleItem = -1;
    private int mScrollState;

	/**
	 * 移动状态改变的监听器.
	 */
	public interface OnMovingStateChangedListener{
		/**
		 * 滑动状態改变事件.
		 * 
		 * @param state the state.
		 * 
		 */
		void onMovingStateChanged(MovingState state);

	}
	
	/**
	 * 当前滑动状态.
	 */
	public static enum MovingState {
		/**
		 * 快速滑动.
		 */
		FAST_MOVING,
		
		/**
		 * 慢速滑动.
		 */
		SLOW_MOVING,
		
		/**
		 * 停止滑动.
		 */
		STOP_MOVING;
	}

	 /** 
     * 构造方法. 
     *  
     * @param context 上下文引用. 
     * @param attrs 属性集合. 
     */ 
	public GridViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();	
		// The grid is its own scroll listener; AbsListView keeps a single listener, so a caller's
		// later setOnScrollListener would replace it and silence the moving-state reports.
		setOnScrollListener(this);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		
		// Only the idle state is reported here; fast and slow states come from onScroll.
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
			if (onMovingStateChangedListener != null) {
				onMovingStateChangedListener.onMovingStateChanged(MovingState.STOP_MOVING);
			}
		}
	}
	
	public void setOnMovingStateChangedListener(OnMovingStateChangedListener listener) {
		this.onMovingStateChangedListener = listener;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mFirstVisibleItem < 0) {			
			initFirstItemValues(firstVisibleItem);
		} else {
			checkIfFirstVisibleItemChanged(firstVisibleItem);
		}
	}
	  
	private void checkIfFirstVisibleItemChanged(int firstVisibleItem) {
        if (mFirstVisibleItem != firstVisibleItem) {
            // Example: previous change at t=1000 ms and a new first item at t=1060 gives 60 ms,
            // not above 100, so FAST_MOVING; at t=1150 it gives 150 ms, so SLOW_MOVING.
            long itemChangedTime = System.currentTimeMillis() - mFirstItemChangeTime;
            MovingState state = MovingState.FAST_MOVING;

            if (itemChangedTime > STANDARD_ITEM_CHANGED_TIME) {
                state = MovingState.SLOW_MOVING;
            }
            
            if (onMovingStateChangedListener != null) {
            	onMovingStateChangedListener.onMovingStateChanged(state);
            }
            
            // Resets the baseline so the next interval is measured from this change.
            initFirstItemValues(firstVisibleItem);
        }
    }
    
    private void initFirstItemValues(int firstVisibleItem) {
    	mFirstVisibleItem = firstVisibleItem;
        mFirstItemChangeTime = System.currentTimeMillis();
    }

	private double calculateDistance(MotionEvent e1, MotionEvent e2) {
		float x1 = e1.getX();
		float y1 = e1.getY();
		float x2 = e2.getX();
		float y2 = e2.getY();
		
		// Straight-line distance in pixels between the gesture's down point and the current
		// pointer position.
		return Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
	}

	/**
	 * Cancels pending messages of both directions before posting, so a burst of drag events within
	 * NOTIFY_DELAY produces only the last direction's broadcast.
	 */
	private void notifyUp() {	
		mHandler.removeMessages(UP_SCORLL);	
		mHandler.removeMessages(DOWN_SCORLL);
		mHandler.sendEmptyMessageDelayed(UP_SCORLL, NOTIFY_DELAY);		
	}

	private void notifyDown() {		
		mHandler.removeMessages(DOWN_SCORLL);	
		mHandler.removeMessages(UP_SCORLL);
		mHandler.sendEmptyMessageDelayed(DOWN_SCORLL, NOTIFY_DELAY);
	}
	
	private final int UP_SCORLL = 0;
	private final int DOWN_SCORLL = 1;
	private final int SCORLL_DIS = 50;
	private final int NOTIFY_DELAY = 50;
	/**
	 * Bound to the Looper of the thread that builds the view; the intents it sends are created in
	 * init during construction, before any message can be posted.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UP_SCORLL:
				LocalBroadcastManager.getInstance(Configuration.getApplication()).sendBroadcast(upIntent);
				break;
			case DOWN_SCORLL:
				LocalBroadcastManager.getInstance(Configuration.getApplication()).sendBroadcast(downIntent);
				break;
			}
		};
	};
	
	private void init() {	
		// Both intents share one action and differ only in the int extra
		// "intent_scroll_direction", which receivers use to tell them apart.
		downIntent = new Intent("intent_scroll_direction_change");
		downIntent.putExtra("intent_scroll_direction", UP_SCORLL);
		upIntent = new Intent("intent_scroll_direction_change");
		upIntent.putExtra("intent_scroll_direction", DOWN_SCORLL);
	
		myGestureListener = new MyGestureListener();
		mGestureDetector = new GestureDetector(getContext(), myGestureListener);
	}

	MyGestureListener myGestureListener;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector only observes events; super.dispatchTouchEvent still runs, so the grid
		// scrolls normally either way.
		if(!closeScrollNotify){
			mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public void setCloseScorllNotify(boolean closeScrollNotify) {
		this.closeScrollNotify = closeScrollNotify;
	}

	class MyGestureListener implements GestureDetector.OnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) { 
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// distanceX and distanceY are the step since the previous onScroll, while
			// calculateDistance measures from the down point. Example: down at (100,400), now at
			// (110,430): sqrt(100+900) ≈ 31.6 < 50, so nothing is sent.
			if (Math.abs(distanceX) > Math.abs(distanceY) || calculateDistance(e1, e2) < SCORLL_DIS) {
				return false;
			}
			
			// Within 113 dp of the view's top, either point forces the up notification. Elsewhere
			// distanceY is the previous Y minus the current Y, so a positive value means the
			// finger moved up.
			if(e2.getY() < Util.dip2px(getContext(), 113) || e1.getY() < Util.dip2px(getContext(), 113)) {
				notifyUp();
			} else if(distanceY > 0){
				notifyUp();
			} else {
				notifyDown();
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
		
	}
}
