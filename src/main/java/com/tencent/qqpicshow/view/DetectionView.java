/*
 * Draws the current decoration suite's overlay bitmap over a preview, cropped to a centered 1:1 or
 * 3:4 box, slides between suites with a short animation, and draws a focus marker. Bitmaps are
 * built and dropped on a background looper thread fed by messages. That thread keeps the current
 * suite and its two ring neighbours in memory and posts to the activity handler when done. Nothing
 * is drawn, and no bitmap message but QUIT is handled, until initialize() is called. The view also
 * keeps the last detected face, ignoring brief losses and tiny movements.
 */
package com.tencent.qqpicshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.facedetector.Face;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.util.ArrayList;
import java.util.List;

public final class DetectionView extends View {
	/**
	 * 250 ms expressed in nanoseconds, the length of one suite-switch slide, compared against
	 * System.nanoTime differences.
	 */
	private static final long ANIMATION_TIME = 250000000; // ns
	/**
	 * In pixels; setFace compares it squared against a squared distance, so no square root is
	 * taken.
	 */
	private static final float MOVE_THRESHOLD_KEEPFACE = 3.0f;
	private static final long MAXTIME_KEEPFACE = (long) (2000 * 1000000L); // 图片不动保持不闪的时间阀值
	/**
	 * Set by initialize(); gates both onDraw and the bitmap thread's message handling.
	 */
	private boolean initialized;
	private long lastTimeFindFace;
	private Face mFace;
	private int mPreviewFps;
	/**
	 * Suite that drawStatic last ran for; lets the load-failure report reach the activity handler
	 * only on the first draw after the current suite changes.
	 */
	private int errorSuite = -1;

	private List<DecoSuite> suites;
	private final Paint mPaint = new Paint();
	Matrix matrix = new Matrix();
	private int currentSuite = 0;
	/**
	 * Target of the running slide; becomes currentSuite when the animation ends.
	 */
	private int nextSuite;
	private long aniStartTime;
	private int xFocus = -1;
	private int yFocus = -1;
	private boolean inFocusing;
	private Handler activityHandler;
	/**
	 * 0 while no slide runs; otherwise the direction passed to switchSuite, which picks the
	 * neighbour and the way both bitmaps move.
	 */
	private int aniDirection = 0;
	private int propType; // Specific 0-square; 1-three-four
	private BitmapThread bitmapThread = new BitmapThread();
	/**
	 * Size and offset of the cropped overlay box, recomputed at the start of each onDraw before
	 * the draw helpers read them.
	 */
	private int w, h;
	private int wOffset, hOffset;

	public DetectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bitmapThread.setName(BitmapThread.class.getSimpleName());
		bitmapThread.start();
	}

	public void setActivityHandler(Handler handler) {
		this.activityHandler = handler;
	}

	public void setSuites(List<DecoSuite> decoSuites) {
		releaseAllBitmap();
		// A null list becomes empty, so later size checks need no null test; the old list was
		// already queued for release by its own reference.
		suites = decoSuites == null ? new ArrayList<DecoSuite>() : decoSuites;
		validateCurrentSuite();
	}

	private void validateCurrentSuite() {
		if (currentSuite < 0 || currentSuite >= suites.size()) {
			currentSuite = 0;
		}
	}

	public void initialize() {
		initialized = true;
		invalidate();
	}

	@SuppressWarnings("unused")
	public boolean setFace(Face face) {
		/**
		 * 如果在检测不到人脸2秒钟以内，则仍然不更新要显示的人脸框位置
		 */
		long now = System.nanoTime();
		// With no face found, the old face stays for up to two seconds after the last hit; after
		// that mFace becomes null. The return value tells whether mFace changed.
		if (face == null) {
			if (now - lastTimeFindFace <= MAXTIME_KEEPFACE)
				return false;
		} else {
			lastTimeFindFace = now;
			/**
			 * 对脸部关键点的像素做了判断，只要在两次测量的关键点范围在3像素以内
			 * 则不更新当前显示的脸部点阵
			 */
			if (mFace != null) {
				// Squared distance of key point 8 is compared with 9 (3 px squared); a shift of
				// (2, 2) gives 8, so the old face is kept.
				if (getDistance(face.points[8], mFace.points[8]) < MOVE_THRESHOLD_KEEPFACE * MOVE_THRESHOLD_KEEPFACE) {
					return false;
				}
			}
		}
		mFace = face;
		return true;
	}

	public Face getFace() {
		return mFace;
	}

	/**
	 * Returns the squared Euclidean distance; callers compare it with squared thresholds.
	 */
	private float getDistance(PointF p1, PointF p2) {
		return (p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y)
				* (p1.y - p2.y);
	}

	public boolean hasFace() {
		return mFace != null;
	}

	public int getDecoSuite() {
		return currentSuite;
	}

	public void setDecoSuite(int index) {
		if (currentSuite != index && !Checker.isEmpty(suites)
				&& index >= 0 && index < suites.size()) {
			currentSuite = index;
			// Redraws at once only when the bitmap is ready; otherwise the load queued below posts
			// to the activity handler when it finishes.
			if (suites.get(currentSuite).checkFixedBmp()) {
				invalidate();
			}
			preloadBitmaps(index);
		}
	}

	public void switchSuite(int direction) {
		// Ignored while a slide is running, so repeated calls cannot restart it midway.
		if (aniDirection == 0 && !Checker.isEmpty(suites)) {
			// Subtracts the direction and wraps at both ends: with 3 suites, current 0 and
			// direction 1 give -1, which wraps to 2.
			int index = currentSuite - direction;
			if (index < 0) {
				index = suites.size() - 1;
			}
			if (index >= suites.size()) {
				index = 0;
			}
			if (index >= 0) {
				TSLog.d("switch suite to(id): " + suites.get(index).id);
			}
			aniDirection = direction;
			nextSuite = index;
			aniStartTime = System.nanoTime();
			invalidate();
		}
	}

	public void setPreviewFPS(int fps) {
		mPreviewFps = fps;
	}

	/**
	 * 图片类型：0-1:1， 1-3:4
	 * 
	 * @param type
	 */
	public void setPropType(int type) {
		if (propType != type) {
			propType = type;
			if (currentSuite >= 0) {
				// REFRESH makes the thread drop every bitmap and rebuild the preload window at the
				// new ratio.
				Handler handler = bitmapThread.getHandler();
				if (handler != null) {
					Message msg = handler.obtainMessage(
							BitmapThread.REFRESH, currentSuite, 0, currentSuite);
					msg.sendToTarget();
				}
			}
		}
	}

	public void setFocus(int x, int y) {
		// Input is in the parent's coordinates; subtracting the view's left and top makes it local
		// for onDraw.
		this.xFocus = x - this.getLeft();
		this.yFocus = y - this.getTop();
		this.inFocusing = true;
		invalidate();
	}
	
	public void setFocus() {
		// Falls back to the view's center only if no focus point was ever set.
		if(xFocus < 0){
			xFocus = this.getWidth()/2;
			yFocus = this.getHeight()/2;
		}
		this.inFocusing = true;
		invalidate();
	}

	public void removeFocus() {
		this.inFocusing = false;
		invalidate();
	}

	/**
	 * 释放所有
	 */
	public void releaseAllBitmap() {
		if (suites != null) {
			Handler handler = bitmapThread.getHandler();
			if (handler != null) {
				/**
				 * 释放所有队列等待线程
				 */
				handler.removeMessages(BitmapThread.RELEASEALL);
				// Queued load work is dropped so it cannot rebuild bitmaps ahead of this release;
				// the list travels in msg.obj, so it is freed even after suites is replaced.
				handler.removeMessages(BitmapThread.GETBITMAP);
				handler.removeMessages(BitmapThread.PRELOADBITMAP);

				Message msg = handler.obtainMessage(
						BitmapThread.RELEASEALL, suites);
				msg.sendToTarget();
			}
		}
	}

	public void destory() {
		Handler handler = bitmapThread.getHandler();
		Message msg = handler.obtainMessage(BitmapThread.QUIT);
		msg.sendToTarget();
	}

	public void releaseBitmaps(List<Integer> s) {
		if (suites != null) {
			Handler handler = bitmapThread.getHandler();
			Message msg = handler.obtainMessage(BitmapThread.RELEASE, s);
			msg.sendToTarget();
		}
	}

	public void preloadBitmaps() {
		preloadBitmaps(currentSuite);
	}

	/**
	 * 为了使得新加载入的lbsitem能正确加载上，而不是缓存。
	 */
	public void redrawLbsItems() {
		// Only suites inside the current preload window are considered. RELEASE is queued before
		// the reload, and preloadBitmaps clears only load messages, so the thread frees these
		// bitmaps before redrawing them.
		List<Integer> pss = getPreloadSuites(currentSuite);
		ArrayList<Integer> lbsps = new ArrayList<Integer>();
		for (Integer index : pss) {
			if (index >= 0 && index < suites.size()) {
				if (suites.get(index).hasLbsItems()) {
					lbsps.add(index);

				}
			}
		}
		if (lbsps.size() > 0) {
			releaseBitmaps(lbsps);
			preloadBitmaps(currentSuite);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (!initialized)
			return;
		// Crops to a centered box: a 1920x1080 landscape view with propType 1 gives nw = 810 and
		// wOffset = 555; a 1080x1920 portrait view with propType 0 gives h = 1080 and hOffset =
		// 420.
		w = getWidth();
		h = getHeight();
		wOffset = 0;
		hOffset = 0;
		if (h < w) {
			if (propType == 0) { // 1:1
				wOffset = (w - h) / 2;
				w = h;
			} else { // 3:4
				int nw = h * 3 / 4;
				wOffset = (w - nw) / 2;
				w = nw;
			}
		} else {
			if (propType == 0) {
				hOffset = (h - w) / 2;
				h = w;
			} else {
				int nh = w * 4 / 3;
				hOffset = (h - nh) / 2;
				h = nh;
			}
		}
		if (suites != null && suites.size() > 0) {
			if (aniDirection != 0) {
				drawAnimation(canvas);
			} else {
				drawStatic(canvas);
			}
		}
		if (inFocusing) {
			// The focus drawable is centered on the focus point by half its intrinsic size each
			// way.
			Drawable focus = getResources().getDrawable(R.drawable.focus);
			int iw = focus.getIntrinsicWidth();
			int ih = focus.getIntrinsicHeight();
			focus.setBounds(new Rect(xFocus - iw / 2, yFocus - ih / 2,
					xFocus + iw / 2, yFocus + ih / 2));
			focus.draw(canvas);
		}
	}

	/**
	 * 显示静止状态下的图片覆盖层
	 * 
	 * @param canvas
	 */
	private void drawStatic(Canvas canvas) {
		if (currentSuite >= 0) {
			canvas.save();
			DecoSuite ds = suites.get(currentSuite);
			// The bitmap is checked and drawn while holding the suite's monitor.
			synchronized (ds) {
				// Three outcomes: a ready bitmap is scaled into the crop box, a failed load is
				// reported to the activity handler, and a suite neither ready nor failed is queued
				// for loading.
				if (ds.checkFixedBmp()) {
					Bitmap bitmap = ds.getFixedBmp();
					if (bitmap != null && !bitmap.isRecycled()) {
						Paint paint = new Paint();
						paint.setFilterBitmap(true);
						canvas.drawBitmap(bitmap, null,
								new Rect(wOffset, hOffset, w + wOffset, h + hOffset),
								paint);
					} else if (ds.isFixedBmpFailed()
							&& errorSuite != currentSuite) {
						activityHandler.sendEmptyMessage(13);
					}
				} else if (ds.isFixedBmpFailed()) {
					if (errorSuite != currentSuite) {
						activityHandler.sendEmptyMessage(13);
					}
				} else {
					preloadBitmaps(currentSuite);
				}
			}
			canvas.restore();

			// Recorded after every draw, so the failure report above fires only on the first draw
			// of a newly current suite.
			errorSuite = currentSuite;
		}
	}

	/**
	 * 显示动画状态下的图片覆盖层
	 * 
	 * @param canvas
	 */
	private void drawAnimation(Canvas canvas) {
		long ts = System.nanoTime() - aniStartTime;
		// Elapsed time is clamped so the last frame lands exactly one box width away.
		if (ts >= ANIMATION_TIME) {
			ts = ANIMATION_TIME;
		}
		// Offset grows linearly with time: with w = 1080 and 125 ms elapsed, direction 1 gives
		// moved = 540; the product is computed as long, so it cannot overflow int.
		int moved = (int) (aniDirection * ts * w / ANIMATION_TIME);
		canvas.save();
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		DecoSuite ds;
		if (currentSuite >= 0) {
			ds = suites.get(currentSuite);
			synchronized (ds) {
				if (ds.checkFixedBmp()) {
					Bitmap bitmap = ds.getFixedBmp();
					if (bitmap != null && !bitmap.isRecycled()) {
						canvas.drawBitmap(bitmap, null, new Rect(wOffset + moved, hOffset,
								w + wOffset + moved, h + hOffset), paint);
					}
				}
			}
		}
		if (nextSuite >= 0) {
			ds = suites.get(nextSuite);
			synchronized (ds) {
				if (ds.checkFixedBmp()) {
					Bitmap bitmap = ds.getFixedBmp();
					if (bitmap != null && !bitmap.isRecycled()) {
						// The incoming suite sits one box width behind the outgoing one, on the
						// side opposite the motion, so both slide together.
						canvas.drawBitmap(bitmap, null, new Rect(wOffset + moved
								- w * aniDirection, hOffset, w + wOffset + moved
								- w * aniDirection, h + hOffset), paint);
					}
				}
			}
		}

		// Each frame cancels the pending what-7 message, so it can only fire 1.5 s after the final
		// frame; the negated offset is reported every frame.
		activityHandler.removeMessages(7);
		activityHandler.obtainMessage(6,
				currentSuite, -moved).sendToTarget();

		canvas.restore();

		if (ts >= ANIMATION_TIME) {
			Message msg = activityHandler
					.obtainMessage(7);
			activityHandler.sendMessageDelayed(msg, 1500); // 延迟1.5秒消失seekbar

			// Ends the slide: the next suite becomes current and its preload window is requested.
			aniDirection = 0;
			currentSuite = nextSuite;
			preloadBitmaps(currentSuite);
		}

		// Invalidating from onDraw keeps frames coming until aniDirection returns to 0; the one
		// extra frame after that takes the static path.
		invalidate(); // draw next frame
	}

	private void drawPoint(Canvas canvas, PointF p) {
		PointF mp = mapPoint(p);
		canvas.drawCircle(mp.x, mp.y, 3, mPaint);
	}

	/**
	 * Scales face coordinates from the face frame's size to the whole view, not to the cropped
	 * box.
	 */
	private PointF mapPoint(PointF p) {
		// map coordinate to current view
		float x = p.x * getWidth() / mFace.rectFrame.width();
		float y = p.y * getHeight() / mFace.rectFrame.height();

		return new PointF(x, y);
	}

	// 最多返回3个元素
	private List<Integer> getPreloadSuites(int current) {
		// With more than three suites, returns current, right and left with wraparound: 5 suites
		// and current 0 give [0, 1, 4]. With three or fewer, every index is returned.
		ArrayList<Integer> ps = new ArrayList<Integer>();
		if (suites.size() <= 3) {
			for (int i = 0; i < suites.size(); i++) {
				ps.add(i);
			}
		} else {
			int left = current - 1;
			int right = current + 1;
			if (left < 0) {
				left = suites.size() - 1;
			}
			if (left >= suites.size()) {
				left = 0;
			}
			if (right < 0) {
				right = suites.size() - 1;
			}
			if (right >= suites.size()) {
				right = 0;
			}
			ps.add(current);
			ps.add(right);
			ps.add(left);
		}
		return ps;
	}

	private void preloadBitmaps(int index) {
		Handler handler = bitmapThread.getHandler();
		if (handler != null) {
			// Stale load requests are removed so only the latest index is built; the shown suite's
			// GETBITMAP is queued ahead of the neighbour preload.
			handler.removeMessages(BitmapThread.GETBITMAP);
			handler.removeMessages(BitmapThread.PRELOADBITMAP);

			handler.obtainMessage(BitmapThread.GETBITMAP, index, 0)
					.sendToTarget(); // 加载当前要显示的图像
			handler.obtainMessage(BitmapThread.PRELOADBITMAP, index, 0)
					.sendToTarget(); // 加载预加载的图像
		}
	}

	/**
	 * Serial worker: every bitmap build and release runs in message order on this one background
	 * looper, which reads the outer suites and propType fields directly.
	 */
	private class BitmapThread extends Thread {
		public static final int GETBITMAP = 0;
		public static final int PRELOADBITMAP = 1;
		public static final int REFRESH = 2; // 释放所有，重新预加载
		public static final int RELEASEALL = 3;
		public static final int RELEASE = 4;
		public static final int QUIT = 5;
		private Handler handler;

		public Handler getHandler() {
			return handler;
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			Looper.prepare();
			// Created inside run and bound to this thread's looper, so getHandler returns null
			// until the thread reaches this point.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Messages other than QUIT that arrive before initialize() are dropped, not
					// deferred.
					if (!initialized && msg.what != QUIT) {
						return;
					}
					switch (msg.what) {
					case RELEASEALL: {
						// Uses the list carried in the message, not the field, so a list already
						// replaced by setSuites is still freed.
						List<DecoSuite> dss = (List<DecoSuite>) msg.obj;
						for (DecoSuite ds : dss) {
							ds.removeFixedBmp();
						}
						TSLog.d("release all suite.");
					}
						break;
					case RELEASE: {
						List<Integer> s = (List<Integer>) msg.obj;
						for (Integer index : s) {
							if (index >= 0 && index < suites.size()) {
								if (suites.get(index).checkFixedBmp()) {
									suites.get(index).removeFixedBmp();
									TSLog.d("release suite: " + index);
								}
							}
						}
					}
						break;
					case REFRESH: {
						if (suites != null) {
							for (DecoSuite ds : suites) {
								ds.removeFixedBmp();
							}
							TSLog.d("release all suite.");
							// After dropping everything, rebuilds only the window around arg1 at
							// the current propType.
							List<Integer> ps = getPreloadSuites(msg.arg1);
							for (Integer index : ps) {
								if (index >= 0 && index < suites.size()) {
									Bitmap bmp = suites.get(index).drawFixedBmp(
											propType);
									suites.get(index).setFixedBmp(bmp);
									TSLog.d("preload suite: " + index);
								}
							}
							Message msg2view = activityHandler
									.obtainMessage(3);
							msg2view.sendToTarget();
						}
					}
						break;
					case GETBITMAP: {
						int index = msg.arg1;
						List<DecoSuite> dss = suites;
						if (index >= 0 && index < dss.size()) {
							if (!dss.get(index).checkFixedBmp()) {
								Bitmap bmp = dss.get(index).drawFixedBmp(
										propType);
								dss.get(index).setFixedBmp(bmp);
								TSLog.d("load suite: " + index);
							}
						}
						Message msg2view = activityHandler
								.obtainMessage(3);
						msg2view.sendToTarget();
					}
						break;
					case PRELOADBITMAP: {
						List<Integer> ps = getPreloadSuites(msg.arg1);
						List<DecoSuite> dss = suites;

						// Frees every suite outside the window first, then builds the missing
						// ones, so only window suites keep bitmaps after this message.
						for (int i = 0; i < dss.size(); i++) {
							if (!ps.contains(i)) {
								if (dss.get(i).checkFixedBmp()) {
									dss.get(i).removeFixedBmp();
									TSLog.d("release suite: " + i);
								}
							}
						}
						for (Integer index : ps) {
							if (index >= 0 && index < dss.size()) {
								if (!dss.get(index).checkFixedBmp()) {
									Bitmap bmp = dss.get(index).drawFixedBmp(
											propType);
									dss.get(index).setFixedBmp(bmp);
									TSLog.d("preload suite: " + index);
								}
							}
						}
						Message msg2view = activityHandler
								.obtainMessage(3);
						msg2view.sendToTarget();
					}
						break;
					case QUIT: {
						// Ends Looper.loop in run, which lets the thread finish.
						Looper.myLooper().quit();
					}
						break;
					}
				}
			};

			Looper.loop();
		}
	}
}
