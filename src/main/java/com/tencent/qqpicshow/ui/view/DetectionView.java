/*
 * Draws the selected decoration pack over a camera preview, letterboxed to a square or 3:4 area,
 * and adds a focus marker, pulsing corner brackets around actionable items, a shake hint icon and
 * face rectangles. Pack images are rendered and filtered on BitmapThread, a background looper
 * driven by messages. Results go into two SparseArrays keyed by pack index, and each array is
 * locked on itself while bitmaps are stored or recycled. After work finishes, the view asks the
 * activity to redraw through MSG_REFRESH_DECOVIEW. An accelerometer shake sends a cloud text
 * request, and the response bitmap is saved, recorded in history and put into the current pack.
 * setActivityHandler and setSuites must come before touches, draws or worker refreshes, because
 * both are dereferenced without null checks; worker messages other than QUIT are dropped until
 * initialize().
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valtetor.filter.BaseFilterTool;
import com.valtetor.filter.photo.StaticFilterDelegate;
import com.tencent.qqface.QQFaceNode;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.camera.CameraPreference;
import com.tencent.qqpicshow.facedetector.Face;
import com.tencent.qqpicshow.mgr.CloudHistoryManager;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.Pack;
import com.tencent.qqpicshow.model.element.CloudTextElement;
import com.tencent.qqpicshow.model.element.Element;
import com.tencent.qqpicshow.model.jce.CloudSubtitle;
import com.tencent.qqpicshow.ui.adapter.TempFilterDelegate;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.NetworkUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DetectionView extends View implements SensorEventListener, CloudSubtitle.Listener {

	private static final int YAOYAO_GAP = 2000;
	/**
	 * Delay in milliseconds before an actionable-item flash starts when flashActionableItems is
	 * not asked to start now.
	 */
	private static final long FLASH_DELAY = 6000;
	/**
	 * Length of one flash in milliseconds, compared in drawStatic against the time since
	 * flashStartTime.
	 */
	private static final long FLASH_DURATION = 3000;
	/**
	 * Milliseconds after a cloud request before MSG_SHOW_CLOUD_TIMEOUT is delivered to the
	 * activity, unless a failed response replaces it sooner.
	 */
	private static final long SHAKE_WAIT_TIMEOUT = 10000;

	/**
	 * Codes from here on are message "what" values posted to activityHandler; the activity is
	 * expected to handle them.
	 */
	public static final int MSG_LOAD_SUITE_FAILED = 204;

	public static final int MSG_SHOW_WAIT_DIALOG = 210;
	public static final int MSG_HIDE_WAIT_DIALOG = 211;
	public static final int MSG_NONET_CENTERTIPS = 212;
	public static final int MSG_SHOW_CLOUD_TIMEOUT = 213;
	public static final int SMILE_FRUIT = 214;
	/**
	 * Index of the suite drawn by the previous drawStatic pass, so a load failure is reported only
	 * on the first draw after switching to a failed suite.
	 */
	private int errorSuite = -1;
	private boolean needDrawFlashRect = true;

	public void setDrawFlashRect(Boolean b) {
		needDrawFlashRect = b;
	}

	public static final int MSG_REFRESH_DECOVIEW = 201;
	public static final int MSG_SINGLE_TAP = 208;

	/**
	 * Persists the selected suite id; loadCurrentSuite reads it back and setCurrentSuite writes
	 * it, or -1 when the id is unknown.
	 */
	private CameraPreference mPref;

	/**
	 * initialized gates both onDraw and the worker's message handling; paused is set by onPause
	 * and cleared by initialize, and blocks rendering, refresh and flash messages.
	 */
	private boolean initialized;
	private boolean paused;

	/**
	 * Content area computed on each onDraw; the hit tests and flash drawing reuse these values, so
	 * they reflect the most recent draw.
	 */
	private int w;
	private int h;
	private int wOffset;
	private int hOffset;

	/**
	 * Orientation/layout selector passed to every Pack query; 0 gives a square content area and
	 * any other value a 3:4 one.
	 */
	private int propType;
	/**
	 * Index into suites of the selected pack, or -1 when none is selected.
	 */
	private int currentSuite;

	/**
	 * Focus marker centre in view pixels; -1 means never set, so setFocus() without arguments
	 * falls back to the view centre.
	 */
	private int xFocus;
	private int yFocus;
	private Rect rectFocus;
	private boolean inFocusing;

	private Handler activityHandler;
	private List<Pack> suites;
	/**
	 * Pack index to rendered overlay bitmap; writers and drawStatic lock on this array so a bitmap
	 * is not recycled while it is being drawn.
	 */
	private SparseArray<Bitmap> fixedBmpArray;
	/**
	 * Pack index to filtered copy of toFilterBmp; its lock also guards swapping toFilterBmp and
	 * mFilterDelegate in setupFilter.
	 */
	private SparseArray<Bitmap> filteredBmpArray;
	private Bitmap toFilterBmp;
	private BitmapThread bitmapThread;

	/**
	 * Written by the worker thread on STARTFLASHCURRENT and read by drawStatic to animate and end
	 * the flash.
	 */
	private boolean flashStarted;
	private long flashStartTime;

	private GestureDetector gestureDetector;
	int swipeMinDistance;
	int swipeThresholdVelocity;

	int swipeMaxOffPath = 250;
	private int mScreenWidth;
	/**
	 * Millisecond timestamps used by onSensorChanged: one throttles sampling to 100 ms, the other
	 * spaces detected shakes by at least 1500 ms.
	 */
	private long lastShakeTime = 0;
	private long lastUpdateTime = 0;
	/**
	 * Shared paint with bitmap filtering on; drawFlashRect and drawFaceRectF change its color and
	 * style while drawing.
	 */
	private final Paint mPaint = new Paint();
	private Vibrator mVibrator;
	private TempFilterDelegate mFilterDelegate;

	Matrix matrix;

	/**
	 * The worker thread starts here, but its Handler is created inside run(), so getHandler() can
	 * still return null just after construction; every caller checks for null and skips the
	 * request in that case.
	 */
	public DetectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		mPaint.setFilterBitmap(true);
		matrix = new Matrix();
		mPref = new CameraPreference();
		currentSuite = -1;
		xFocus = yFocus = -1;
		rectFocus = new Rect();

		gestureDetector = createGestureDetector();

		fixedBmpArray = new SparseArray<Bitmap>();
		filteredBmpArray = new SparseArray<Bitmap>();
		bitmapThread = new BitmapThread();
		bitmapThread.setName(BitmapThread.class.getSimpleName());
		bitmapThread.start();

		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		mCloudSubtitle = new CloudSubtitle();
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
	}

	private boolean mCloudTextEffect = true;

	public boolean getCloudTextEffect() {
		return mCloudTextEffect;
	}

	public void setCloudTextEffect(boolean effect) {
		mCloudTextEffect = effect;
	}

	/**
	 * Ignored when no suite is selected; otherwise the smile score changes the pack's content, so
	 * the overlay is dropped and rendered again.
	 */
	public void setSmileData(int smileScore) {
		if (currentSuite < 0)
			return;
		Pack pack = suites.get(currentSuite);
		if (pack != null && pack.hasSmileItem()) {
			suites.get(currentSuite).setSmile(propType, smileScore);
			refreshCurrentSuite();
		}
	}

	/**
	 * Stores the face and the size of the bitmap it was detected in, which drawFaceRectF uses to
	 * scale the face into view pixels. Calling initialize() also clears paused and redraws. Always
	 * returns true.
	 */
	public boolean setFace(QQFaceNode face, int width, int height) {
		mPreFace = face;
		bitmap_width = width;
		bitmap_height = height;
		initialize();
		return true;
	}
	
	/**
	 * Clears the stored face and puts the pack's smile back to defaultScore, Integer.MIN_VALUE,
	 * then renders the overlay again.
	 */
	public void resetSmile() {
		this.mPreFace = null;
		if (suites != null) {
			Pack pack = suites.get(currentSuite);
			if (pack != null && pack.hasSmileItem()) {
				pack.setSmile(propType, defaultScore);
				refreshCurrentSuite();
			}
		}
	}

	/**
	 * When enabled, onDraw draws only the face rectangle, skipping the pack and focus marker, and
	 * hasDetectionFaceItem reports true.
	 */
	public void enableDetectFaceNoPack(boolean bEnable) {
		mIsDetectFaceNoPack = bEnable;
	}

	/**
	 * True in no-pack face mode; otherwise asks the selected pack whether it has face-detection
	 * items for the current propType, and gives false when no valid suite is selected.
	 */
	public boolean hasDetectionFaceItem() {
		boolean hasItem = false;
		if (mIsDetectFaceNoPack) {
			hasItem = true;
		} else if (currentSuite >= 0 && currentSuite < suites.size()) {
			Pack pack = suites.get(currentSuite);
			hasItem = pack.hasFaceDectionItems(propType);
		}
		return hasItem;
	}

	private DressBgImageView dressBgImageView;

	public void setBgImageView(DressBgImageView v) {
		dressBgImageView = v;
	}

	/**
	 * Accelerometer events arrive at onSensorChanged at game rate; onPause unregisters this
	 * listener.
	 */
	public void registerSensorManager() {
		if (mSensorManager != null) {
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void unregisterSensorManager() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	private SensorManager mSensorManager;

	/**
	 * When false, touches are forwarded to the background image view and onTouchEvent reports them
	 * as not consumed.
	 */
	public void setDetectorReceiveTouch(boolean detectorReceiveTouch) {
		this.detectorReceiveTouch = detectorReceiveTouch;
	}

	private boolean detectorReceiveTouch = true;

	public void setFlingData(int swipeMinDistance, int swipeThresholdVelocity) {
		this.swipeMinDistance = swipeMinDistance;
		this.swipeThresholdVelocity = swipeThresholdVelocity;
	}

	/**
	 * Only a confirmed single tap does anything. It posts MSG_SINGLE_TAP carrying raw view
	 * coordinates, which the receiver can pass to checkItemHotArea. Long press and fling are
	 * ignored.
	 */
	private GestureDetector createGestureDetector() {
		return new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				int ex = (int) e.getX();
				int ey = (int) e.getY();
				DetectionSingleTapData data = new DetectionSingleTapData();
				data.eX = ex;
				data.eY = ey;
				Message msg = activityHandler.obtainMessage();
				msg.what = MSG_SINGLE_TAP;
				msg.obj = data;
				activityHandler.sendMessage(msg);
				return super.onSingleTapConfirmed(e);
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}
		});
	}

	public void setActivityHandler(Handler handler) {
		activityHandler = handler;
	}

	/**
	 * Cached bitmaps are keyed by list index, so they are recycled before the list is swapped;
	 * otherwise index 0 would show the old list's pack. A null list becomes empty, and the
	 * selected index is kept only if it is still in range.
	 */
	public void setSuites(List<Pack> s) {
		removeAllBmp();
		suites = s != null ? s : new ArrayList<Pack>();
		validateCurrentSuite();
	}

	/**
	 * The source is replaced under the filtered-array lock, and the old source is recycled while
	 * its own monitor is held. Passing null clears the source, after which putFilteredBmp discards
	 * filter results that arrive late. Already filtered bitmaps are not cleared here.
	 */
	public void setupFilter(Bitmap bmp, TempFilterDelegate delegate) {
		Bitmap bitmap = BitmapUtil.makeEvenWidthBitmap(bmp);
		synchronized (filteredBmpArray) {
			if (toFilterBmp != null) {
				synchronized (toFilterBmp) {
					toFilterBmp.recycle();
				}
			}
			toFilterBmp = bitmap;
			mFilterDelegate = delegate;
		}
		if (bitmap != null) {
			TSLog.d("setupFilter bitmap " + bitmap.getWidth() + ":" + bitmap.getHeight());
		}
	}

	/**
	 * Keeps -1 or any index inside the list, and resets anything else to -1.
	 */
	private void validateCurrentSuite() {
		if (currentSuite < -1 || currentSuite >= suites.size())
			currentSuite = -1;
	}

	public void initialize() {
		initialized = true;
		paused = false;
		this.invalidate();
	}

	public boolean initialized() {
		return initialized;
	}

	/**
	 * Stops the sensor and flash first, then queues a full release on the worker, then clears the
	 * filter source so no new filtering can start.
	 */
	public void onPause() {
		paused = true;
		unregisterSensorManager();
		stopFlashActionableItems();
		releaseAllBitmap();
		setupFilter(null, null);
	}

	private Face mFace;
	private long lastTimeFindFace;

	/**
	 * Smooths detection noise. A missing face is ignored for up to 2 s after the last detection. A
	 * new face is ignored while its point 8 has moved less than a squared distance of 9, i.e. 3
	 * px: a move of (2,2) gives 8 and keeps the old face. Returns true only when mFace is
	 * replaced.
	 */
	public boolean setFace(Face face) {
		boolean changed = false;
		long now = System.nanoTime();
		if (face == null) {
			if (now - lastTimeFindFace <= MAXTIME_KEEPFACE) {
				return changed;
			}
		} else {
			lastTimeFindFace = now;
			if (mFace != null && getDistance(face.points[8], mFace.points[8]) < MOVE_THRESHOLD_KEEPFACE * 3) {
				return changed;
			}
		}
		mFace = face;
		return true;
	}

	/**
	 * Nanoseconds, compared against System.nanoTime differences: 2,000,000,000 ns is 2 s.
	 */
	private static final long MAXTIME_KEEPFACE = 2000000000;
	private static final float MOVE_THRESHOLD_KEEPFACE = 3;

	private QQFaceNode mPreFace;

	public QQFaceNode getFace() {
		return mPreFace;
	}

	/**
	 * Squared Euclidean distance with no square root, so callers compare it against squared
	 * thresholds.
	 */
	private float getDistance(PointF a, PointF b) {
		return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
	}

	public boolean hasFace() {
		return mFace != null;
	}

	public void loadCurrentSuite() {
		int id = mPref.getCurrentSuite();
		setCurrentSuite(id);
	}

	/**
	 * Finds the list index by linear search on pack id. An unknown id selects -1 and stores -1 as
	 * the preference. With a cached overlay the view redraws at once; without one, drawStatic
	 * requests a load on the next draw. Actionable items flash after 1 ms. When suites is empty,
	 * nothing changes.
	 */
	public void setCurrentSuite(int id) {
		if (!Checker.isEmpty(suites)) {
			int index = -1;
			for (int i = 0; i < suites.size(); i++) {
				if (suites.get(i).id == id) {
					index = i;
					break;
				}
			}

			currentSuite = index;
			if (currentSuite >= 0) {
				mPref.setCurrentSuite(id);
				Pack pack = suites.get(currentSuite);
				if (getFixedBmp(currentSuite) != null) {
					invalidate();
				}

				if (pack.hasActionableItems(propType)) {
					flashActionableItems(true);
				}
			} else {
				mPref.setCurrentSuite(-1);
			}
			preloadBitmaps(index);
		}
	}

	public Pack getCurrentSuite() {
		return (suites == null || suites.size() <= 0 || currentSuite < 0) ? null : suites.get(currentSuite);
	}

	public int getCurrentSuiteIndex() {
		return currentSuite;
	}

	/**
	 * Always consumes events while the detector is enabled, so taps never reach views underneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = true;
		if (!detectorReceiveTouch) {
			if (dressBgImageView != null) {
				dressBgImageView.onTouchEvent(event);
			}
			consumed = false;
		} else {
			gestureDetector.onTouchEvent(event);
		}
		return consumed;
	}

	/**
	 * Every cached render depends on propType, so a change queues REFRESH, which clears both
	 * caches and renders the selected pack again. Nothing is queued when no suite is selected.
	 */
	public void setPropType(int type) {
		if (propType != type) {
			propType = type;
			if (currentSuite >= 0) {
				Handler handler = bitmapThread.getHandler();
				if (handler != null) {
					Message msg = handler.obtainMessage(BitmapThread.REFRESH, currentSuite, 0);
					msg.sendToTarget();
				}
			}
		}
	}

	public void setFocus(int x, int y) {
		xFocus = x;
		yFocus = y;
		inFocusing = true;
		this.invalidate();
	}

	/**
	 * Reuses the last focus point; the centre default applies only before any point was set.
	 */
	public void setFocus() {
		if (xFocus < 0) {
			xFocus = getWidth() / 2;
			yFocus = getHeight() / 2;
		}
		inFocusing = true;
		this.invalidate();
	}

	public void removeFocus() {
		inFocusing = false;
		this.invalidate();
	}

	public boolean isFocusing() {
		return inFocusing;
	}

	public boolean checkItemHotArea(int x, int y, Item.HotItem hotItem) {
		if (suites != null && suites.size() > 0 && currentSuite >= 0) {
			Pack ds = suites.get(currentSuite);
			if (ds != null) {
				// Converts view coordinates into suite-frame coordinates using the area and offsets
				// of the last onDraw. For example, x 360 in a 720 px area with frame width 480 gives 240.
				return ds.checkItemHotArea((int) (((x - wOffset) * ds.getSuiteFrame().width()) / w),
						(int) (((y - hOffset) * ds.getSuiteFrame().height()) / h), propType, hotItem);
			}
		}
		return false;
	}

	/**
	 * Same view-to-frame mapping as checkItemHotArea, asking the pack about cloud items instead.
	 */
	public boolean checkCloudItemArea(int x, int y, Item.HotItem hotItem) {
		if (suites != null && suites.size() > 0 && currentSuite >= 0) {
			Pack ds = suites.get(currentSuite);
			if (ds != null) {
				return ds.checkCloudItemArea((int) (((x - wOffset) * ds.getSuiteFrame().width()) / w),
						(int) (((y - hOffset) * ds.getSuiteFrame().height()) / h), propType, hotItem);
			}
		}
		return false;
	}

	/**
	 * Pending render, refresh and release messages are removed before RELEASEALL is queued, so a
	 * queued GETBITMAP cannot render again after the release. Queued filter tasks are dropped too.
	 */
	public void releaseAllBitmap() {
		Handler handler = bitmapThread.getHandler();
		if (handler != null) {
			handler.removeMessages(BitmapThread.RELEASEALL);
			handler.removeMessages(BitmapThread.RELEASEALLFIXED);
			handler.removeMessages(BitmapThread.GETBITMAP);
			handler.removeMessages(BitmapThread.REFRESH);
			handler.sendEmptyMessage(BitmapThread.RELEASEALL);
		}
		if (mFilterDelegate != null) {
			mFilterDelegate.clearTaskQueue();
		}
	}

	/**
	 * Drops only the rendered overlays; filtered images stay cached.
	 */
	public void releaseAllFixedBitmap() {
		Handler handler = bitmapThread.getHandler();
		if (handler != null) {
			handler.removeMessages(BitmapThread.RELEASEALLFIXED);
			handler.removeMessages(BitmapThread.REFRESH);
			handler.sendEmptyMessage(BitmapThread.RELEASEALLFIXED);
		}
	}

	/**
	 * QUIT is handled even before initialize(). After it runs, the worker's looper has stopped and
	 * later messages are not processed.
	 */
	public void destroy() {
		Handler handler = bitmapThread.getHandler();
		if (handler != null) {
			handler.removeMessages(BitmapThread.RELEASEALL);
			handler.removeMessages(BitmapThread.RELEASEALLFIXED);
			handler.removeMessages(BitmapThread.GETBITMAP);
			handler.removeMessages(BitmapThread.REFRESH);
			handler.sendEmptyMessage(BitmapThread.QUIT);
		}
	}

	public void preloadBitmaps() {
		preloadBitmaps(currentSuite);
	}

	/**
	 * The overlay images are stale, so they are dropped and the selected pack is rendered again;
	 * queued messages run in order, so the release happens before the render.
	 */
	public void redrawLbsItems() {
		releaseAllFixedBitmap();
		preloadBitmaps(currentSuite);
	}

	public void refreshCurrentSuite() {
		redrawLbsItems();
	}

	private String mCloudContent;

	/**
	 * Fits the content area into the view and centres it. Example: a 720x1280 view with propType 0
	 * gives 720x720 with hOffset 280; with another propType it gives 720x960 with hOffset 160. A
	 * 1280x720 view with a 3:4 type gives 540x720 with wOffset 370.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (initialized) {
			w = getWidth();
			h = getHeight();
			wOffset = 0;
			hOffset = 0;
			if (h >= w) {
				if (propType == 0) {
					hOffset = (h - w) / 2;
					h = w;
				} else {
					int nh = w * 4 / 3;
					hOffset = (h - nh) / 2;
					h = nh;
				}
			} else {
				if (propType == 0) {
					wOffset = (w - h) / 2;
					w = h;
				} else {
					int nw = h * 3 / 4;
					wOffset = (w - nw) / 2;
					w = nw;
				}
			}
			if (mIsDetectFaceNoPack) {
				if (enableDrawFaceRect && this.mPreFace != null) {
					this.drawFaceRectF(canvas, this.mPreFace);
				}
			} else {
				if (suites != null && suites.size() > 0) {
					drawStatic(canvas);
				}

				// The focus drawable is centred on the focus point at its intrinsic size.
				if (inFocusing) {
					Drawable focus = getResources().getDrawable(R.drawable.focus);
					int iw = focus.getIntrinsicWidth();
					int ih = focus.getIntrinsicHeight();
					rectFocus.left = xFocus - iw / 2;
					rectFocus.right = xFocus + iw / 2;
					rectFocus.top = yFocus - ih / 2;
					rectFocus.bottom = yFocus + ih / 2;
					focus.setBounds(rectFocus);
					focus.draw(canvas);
				}
			}
		}
	}

	/**
	 * Draws the face rectangle only when the hosting context's class simple name is
	 * CameraActivity, and resets the smile once per enableResetSmile. If the overlay is missing, a
	 * load is requested on each draw until it arrives; a pack marked as failed is reported once.
	 * When a flash reaches FLASH_DURATION, the next flash is scheduled after FLASH_DELAY and the
	 * method returns early.
	 */
	private void drawStatic(Canvas canvas) {
		if (currentSuite >= 0) {
			if (hasDetectionFaceItem()
					&& "CameraActivity".equals(this.getContext().getClass().getSimpleName().toString())) {
				if (enableResetSmile) {
					resetSmile();
					enableResetSmile = false;
				}
				if (enableDrawFaceRect && this.mPreFace != null) {
					this.drawFaceRectF(canvas, this.mPreFace);
				}
			}
			canvas.save();
			Pack ds = suites.get(currentSuite);
			// Locked with putFixedBmp and removeAllBmp so the worker cannot recycle this bitmap
			// during drawBitmap.
			synchronized (fixedBmpArray) {
				Bitmap bitmap = getFixedBmp(currentSuite);
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, null, new Rect(wOffset, hOffset, w + wOffset, h + hOffset), mPaint);
				} else {
					if (ds.isFixedBmpFailed()) {
						if (errorSuite != currentSuite) {
							activityHandler.sendEmptyMessage(MSG_LOAD_SUITE_FAILED);
						}
					} else
						preloadBitmaps(currentSuite);
				}
			}
			canvas.restore();
			if (flashStarted) {
				long elapsed = (System.currentTimeMillis() - flashStartTime);
				if (elapsed >= FLASH_DURATION) {
					flashStarted = false;
					flashActionableItems(false);
					return;
				} else {
					// Requesting another draw each frame keeps the pulse animated until the
					// duration runs out.
					drawFlashRect(canvas, ds, elapsed);
					invalidate();
				}
			}
			// Recording the drawn index suppresses further MSG_LOAD_SUITE_FAILED messages for the
			// same failed suite.
			errorSuite = currentSuite;
		}
	}

	/**
	 * Scales each actionable rect from suite-frame units into the content area, pads it by stroke
	 * and clamps it inside the area with a margin of scale. The rect then pulses: the offset grows
	 * from 0 to scale over 500 ms and shrinks back over the next 500 ms. Example: elapsed 1250
	 * gives interval 2 and remainder 250, so the offset is half of scale and growing. Packs with
	 * cloud items also get an animated shake icon.
	 */
	private void drawFlashRect(Canvas canvas, Pack pack, long elapsed) {
		if (needDrawFlashRect) {
			canvas.save();
			List<RectF> list = pack.getActionableItemsRect(propType);
			float dp_tl = 14;
			float dp_stroke = 4;
			float dp_dashWidth = 6;
			float dp_dashHeight = 2.5f;
			float dp_gap = 4;
			float dp_scale = 4;
			float dp_line = 1.5f;
			float dp_shake_w = 52.7f;
			float dp_shake_h = 24.7f;
			int tl = Util.dip2px(getContext(), dp_tl);
			int stroke = Util.dip2px(getContext(), dp_stroke);
			int dashWidth = Util.dip2px(getContext(), dp_dashWidth);
			int dashHeight = Util.dip2px(getContext(), dp_dashHeight);
			int gap = Util.dip2px(getContext(), dp_gap);
			int scale = Util.dip2px(getContext(), dp_scale);
			int line = Util.dip2px(getContext(), dp_line);
			int shake_w = Util.dip2px(getContext(), dp_shake_w);
			int shake_h = Util.dip2px(getContext(), dp_shake_h);
			int distance = shake_h / 2;
			int frequent = 4;
			// Content height recomputed from the frame's aspect ratio: a 720 px canvas with no
			// side offset and a 480x640 frame gives 960.
			int drawHeight = (int) Math.floor(((canvas.getWidth() - wOffset * 2) * pack.getSuiteFrame().height()
					/ pack.getSuiteFrame().width()));
			for (RectF rect : list) {
				rect.left = rect.left * w / pack.getSuiteFrame().width() - stroke;
				rect.right = rect.right * w / pack.getSuiteFrame().width() + stroke;
				rect.top = rect.top * h / pack.getSuiteFrame().height() - stroke;
				rect.bottom = rect.bottom * h / pack.getSuiteFrame().height() + stroke;
				// Clamping is done in content coordinates, before the offset into view coordinates
				// is applied.
				if (rect.left - scale < 0)
					rect.left = scale;
				if (rect.right + scale > canvas.getWidth() - wOffset * 2)
					rect.right = (float) (canvas.getWidth() - wOffset * 2 - scale);
				if (rect.top - scale < 0)
					rect.top = scale;
				if (rect.bottom + scale > drawHeight)
					rect.bottom = drawHeight - scale;

				rect.offset(wOffset, hOffset);

				float elap1_4 = 500.0f;
				int interval = (int) (elapsed / elap1_4);
				float elaps = elapsed % elap1_4;
				float offset;
				if (interval % 2 == 0) {
					offset = scale * elaps / elap1_4;
				} else {
					offset = (elap1_4 - elaps) * scale / elap1_4;
				}
				rect.left -= offset;
				rect.right += offset;
				rect.top -= offset;
				rect.bottom += offset;
				mPaint.setColor(0xFFF9C631);
				mPaint.setStyle(Paint.Style.FILL);
				Paint linePaint = new Paint();
				linePaint.setColor(0xFF5B5F68);
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setStrokeWidth(line);
				// Each corner gets two filled bars, tl long and stroke thick, forming an L shape,
				// then a six-segment outline traced around it with linePaint.
				canvas.drawRect(new RectF(rect.left, rect.top, rect.left + stroke, rect.top + tl), mPaint);
				canvas.drawRect(new RectF(rect.left, rect.top, rect.left + tl, rect.top + stroke), mPaint);
				canvas.drawLine(rect.left, rect.top, tl + rect.left, rect.top, linePaint);
				canvas.drawLine(tl + rect.left, rect.top, tl + rect.left, stroke + rect.top, linePaint);
				canvas.drawLine(tl + rect.left, stroke + rect.top, stroke + rect.left, stroke + rect.top, linePaint);
				canvas.drawLine(stroke + rect.left, stroke + rect.top, stroke + rect.left, tl + rect.top, linePaint);
				canvas.drawLine(stroke + rect.left, tl + rect.top, rect.left, tl + rect.top, linePaint);
				canvas.drawLine(rect.left, tl + rect.top, rect.left, rect.top, linePaint);

				canvas.drawRect(new RectF(rect.right - tl, rect.top, rect.right, rect.top + stroke), mPaint);
				canvas.drawRect(new RectF(rect.right - stroke, rect.top, rect.right, rect.top + tl), mPaint);
				canvas.drawLine(rect.right - tl, rect.top, rect.right, rect.top, linePaint);
				canvas.drawLine(rect.right, rect.top, rect.right, tl + rect.top, linePaint);
				canvas.drawLine(rect.right, tl + rect.top, rect.right - stroke, tl + rect.top, linePaint);
				canvas.drawLine(rect.right - stroke, tl + rect.top, rect.right - stroke, stroke + rect.top, linePaint);
				canvas.drawLine(rect.right - stroke, stroke + rect.top, rect.right - tl, stroke + rect.top, linePaint);
				canvas.drawLine(rect.right - tl, stroke + rect.top, rect.right - tl, rect.top, linePaint);

				canvas.drawRect(new RectF(rect.left, rect.bottom - tl, rect.left + stroke, rect.bottom), mPaint);
				canvas.drawRect(new RectF(rect.left, rect.bottom - stroke, rect.left + tl, rect.bottom), mPaint);
				canvas.drawLine(rect.left, rect.bottom - tl, stroke + rect.left, rect.bottom - tl, linePaint);
				canvas.drawLine(stroke + rect.left, rect.bottom - tl, stroke + rect.left, rect.bottom - stroke,
						linePaint);
				canvas.drawLine(stroke + rect.left, rect.bottom - stroke, tl + rect.left, rect.bottom - stroke,
						linePaint);
				canvas.drawLine(tl + rect.left, rect.bottom - stroke, tl + rect.left, rect.bottom, linePaint);
				canvas.drawLine(tl + rect.left, rect.bottom, rect.left, rect.bottom, linePaint);
				canvas.drawLine(rect.left, rect.bottom, rect.left, rect.bottom - tl, linePaint);

				canvas.drawRect(new RectF(rect.right - tl, rect.bottom - stroke, rect.right, rect.bottom), mPaint);
				canvas.drawRect(new RectF(rect.right - stroke, rect.bottom - tl, rect.right, rect.bottom), mPaint);
				canvas.drawLine(rect.right - tl, rect.bottom - stroke, rect.right - stroke, rect.bottom - stroke,
						linePaint);
				canvas.drawLine(rect.right - stroke, rect.bottom - stroke, rect.right - stroke, rect.bottom - tl,
						linePaint);
				canvas.drawLine(rect.right - stroke, rect.bottom - tl, rect.right, rect.bottom - tl, linePaint);
				canvas.drawLine(rect.right, rect.bottom - tl, rect.right, rect.bottom, linePaint);
				canvas.drawLine(rect.right, rect.bottom, rect.right - tl, rect.bottom, linePaint);
				canvas.drawLine(rect.right - tl, rect.bottom, rect.right - tl, rect.bottom - stroke, linePaint);

				// Dashes start tl+gap in from each corner and repeat every dashWidth+gap; the last
				// dash is clipped at the far limit. The same dash is mirrored to the opposite
				// edge.
				float left = rect.left + tl + gap;
				float right = rect.right - tl - gap;
				for (float l = left; l < right; l += dashWidth + gap) {
					RectF r = new RectF(l, rect.top, Math.min(dashWidth + l, right), rect.top + dashHeight);
					canvas.drawRoundRect(r, 1, 1, mPaint);
					canvas.drawRoundRect(r, 1, 1, linePaint);
					r.offset(0, rect.bottom - rect.top - dashHeight);
					canvas.drawRoundRect(r, 1, 1, mPaint);
					canvas.drawRoundRect(r, 1, 1, linePaint);
				}
				float top = rect.top + tl + gap;
				float bottom = rect.bottom - tl - gap;
				for (float t = top; t < bottom; t += dashWidth + gap) {
					RectF r = new RectF(rect.left, t, rect.left + dashHeight, Math.min(dashWidth + t, bottom));
					canvas.drawRect(r, mPaint);
					canvas.drawRect(r, linePaint);
					r.offset(rect.right - rect.left - dashHeight, 0);
					canvas.drawRect(r, mPaint);
					canvas.drawRect(r, linePaint);
				}
			}
			// The four shake frames are loaded once into a static array and shared by all
			// instances; frame 2 reuses frame 0. shakeIndex cycles 0 to 15 and is divided by 4, so
			// each frame lasts four draws: index 9 selects frame 2.
			if (pack.hasCloudItems(propType)) {
				if (mShaekDrawables[0] == null) {
					mShaekDrawables[0] = getResources().getDrawable(R.drawable.shake_1);
					mShaekDrawables[0].setBounds(0, 0, shake_w, shake_h);
					mShaekDrawables[1] = getResources().getDrawable(R.drawable.shake_2);
					mShaekDrawables[1].setBounds(0, 0, shake_w, shake_h);
					mShaekDrawables[2] = mShaekDrawables[0];
					mShaekDrawables[3] = getResources().getDrawable(R.drawable.shake_3);
					mShaekDrawables[3].setBounds(0, 0, shake_w, shake_h);
				}
				// Places the icon in the content area's bottom-left corner, inset by half the icon
				// height; the second translate undoes the first.
				canvas.translate(wOffset + distance, hOffset + drawHeight - distance - shake_h);
				mShaekDrawables[shakeIndex / frequent].draw(canvas);
				canvas.translate(-(wOffset + distance), -(hOffset + drawHeight - distance - shake_h));
				shakeIndex++;
				shakeIndex %= 16;
			}
			canvas.restore();
		}
	}

	private int bitmap_width;
	private int bitmap_height;

	/**
	 * Scales the face from the detection bitmap's size to the content area. Example: x 120 in a
	 * 480 px wide bitmap with w 720 gives 180 plus wOffset. Faces over 120x160 px get four L
	 * brackets, 60 px wide and 80 px tall, with a thickness of t_rect; smaller faces get a full
	 * filled frame with inner and outer outlines.
	 */
	private void drawFaceRectF(Canvas canvas, QQFaceNode faceNode) {
		float dp_line = 2;
		float dp_rect = 4;
		int t_l = 80;
		int t_w = 60;
		int t_line = Util.dip2px(getContext(), dp_line);
		int t_rect = Util.dip2px(getContext(), dp_rect);
		int x = faceNode.x * w / bitmap_width + wOffset;
		int y = faceNode.y * h / bitmap_height + hOffset;
		int width = faceNode.w * w / bitmap_width;
		int height = faceNode.h * h / bitmap_height;

		Paint linePaint = new Paint();
		linePaint.setColor(0xFFC8A442);
		mPaint.setStrokeWidth(t_line);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xffffffff);
		mPaint.setStyle(Paint.Style.FILL);
		if (width > 120 && height > 160) {
			canvas.drawRect(new RectF(x, y, x + t_w, y + t_rect), mPaint);
			canvas.drawRect(new RectF(x, y, x + t_rect, y + t_l), mPaint);
			canvas.drawLine(x, y, x + t_w, y, linePaint);
			canvas.drawLine(x + t_w, y, x + t_w, y + t_rect, linePaint);
			canvas.drawLine(x + t_w, y + t_rect, x + t_rect, y + t_rect, linePaint);
			canvas.drawLine(x + t_rect, y + t_rect, x + t_rect, y + t_l, linePaint);
			canvas.drawLine(x + t_rect, y + t_l, x, y + t_l, linePaint);
			canvas.drawLine(x, y + t_l, x, y, linePaint);

			canvas.drawRect(new RectF(x + width - t_w, y, x + width, y + t_rect), mPaint);
			canvas.drawRect(new RectF(x + width - t_rect, y, x + width, y + t_l), mPaint);
			canvas.drawLine(x + width - t_w, y, x + width, y, linePaint);
			canvas.drawLine(x + width, y, x + width, y + t_l, linePaint);
			canvas.drawLine(x + width, y + t_l, x + width - t_rect, y + t_l, linePaint);
			canvas.drawLine(x + width - t_rect, y + t_l, x + width - t_rect, y + t_rect, linePaint);
			canvas.drawLine(x + width - t_rect, y + t_rect, x + width - t_w, y + t_rect, linePaint);
			canvas.drawLine(x + width - t_w, y + t_rect, x + width - t_w, y, linePaint);

			canvas.drawRect(new RectF(x, y + height - t_l, x + t_rect, y + height), mPaint);
			canvas.drawRect(new RectF(x, y + height - t_rect, x + t_w, y + height), mPaint);
			canvas.drawLine(x, y + height - t_l, x, y + height, linePaint);
			canvas.drawLine(x, y + height, x + t_w, y + height, linePaint);
			canvas.drawLine(x + t_w, y + height, x + t_w, y + height - t_rect, linePaint);
			canvas.drawLine(x + t_w, y + height - t_rect, x + t_rect, y + height - t_rect, linePaint);
			canvas.drawLine(x + t_rect, y + height - t_rect, x + t_rect, y + height - t_l, linePaint);
			canvas.drawLine(x + t_rect, y + height - t_l, x, y + height - t_l, linePaint);

			canvas.drawRect(new RectF(x + width - t_rect, y + height - t_l, x + width, y + height), mPaint);
			canvas.drawRect(new RectF(x + width - t_w, y + height - t_rect, x + width, y + height), mPaint);
			canvas.drawLine(x + width, y + height - t_l, x + width, y + height, linePaint);
			canvas.drawLine(x + width, y + height, x + width - t_w, y + height, linePaint);
			canvas.drawLine(x + width - t_w, y + height, x + width - t_w, y + height - t_rect, linePaint);
			canvas.drawLine(x + width - t_w, y + height - t_rect, x + width - t_rect, y + height - t_rect,
					linePaint);
			canvas.drawLine(x + width - t_rect, y + height - t_rect, x + width - t_rect, y + height - t_l,
					linePaint);
			canvas.drawLine(x + width - t_rect, y + height - t_l, x + width, y + height - t_l, linePaint);
		} else {
			canvas.drawRect(new RectF(x, y, x + t_rect, y + height), mPaint);
			canvas.drawRect(new RectF(x, y, x + width, y + t_rect), mPaint);
			canvas.drawRect(new RectF(x + width - t_rect, y, x + width, y + height), mPaint);
			canvas.drawRect(new RectF(x, y + height - t_rect, x + width, y + height), mPaint);

			canvas.drawLine(x, y, x + width, y, linePaint);
			canvas.drawLine(x, y, x, y + height, linePaint);
			canvas.drawLine(x + width, y, x + width, y + height, linePaint);
			canvas.drawLine(x, y + height, x + width, y + height, linePaint);

			canvas.drawLine(x + t_rect, y + t_rect, x + width - t_rect, y + t_rect, linePaint);
			canvas.drawLine(x + t_rect, y + t_rect, x + t_rect, y + height - t_rect, linePaint);
			canvas.drawLine(x + width - t_rect, y + t_rect, x + width - t_rect, y + height - t_rect, linePaint);
			canvas.drawLine(x + t_rect, y + height - t_rect, x + width - t_rect, y + height - t_rect, linePaint);
		}
	}

	/**
	 * A recycled entry counts as missing, so callers render it again instead of drawing a dead
	 * bitmap.
	 */
	private Bitmap getFixedBmp(int index) {
		Bitmap bmpFixed = fixedBmpArray.get(index);
		if (bmpFixed != null && bmpFixed.isRecycled())
			bmpFixed = null;
		return bmpFixed;
	}

	/**
	 * The replaced bitmap is recycled under the same lock that drawStatic holds while drawing.
	 */
	private void putFixedBmp(int index, Bitmap bmp) {
		synchronized (fixedBmpArray) {
			Bitmap oldbmp = fixedBmpArray.get(index);
			if (oldbmp != null)
				oldbmp.recycle();
			fixedBmpArray.put(index, bmp);
		}
	}

	/**
	 * Each array is emptied under its own lock, fixed overlays first and then filtered images.
	 */
	private void removeAllBmp() {
		synchronized (fixedBmpArray) {
			for (int i = 0; i < fixedBmpArray.size(); i++) {
				Bitmap bmpFixed = fixedBmpArray.valueAt(i);
				if (bmpFixed != null)
					bmpFixed.recycle();
			}
			fixedBmpArray.clear();
		}
		synchronized (filteredBmpArray) {
			for (int i = 0; i < filteredBmpArray.size(); i++) {
				Bitmap bmp = filteredBmpArray.valueAt(i);
				if (bmp != null)
					bmp.recycle();
			}
			filteredBmpArray.clear();
		}
	}

	private void removeAllFixedBmp() {
		synchronized (fixedBmpArray) {
			for (int i = 0; i < fixedBmpArray.size(); i++) {
				Bitmap bmpFixed = fixedBmpArray.valueAt(i);
				if (bmpFixed != null)
					bmpFixed.recycle();
			}
			fixedBmpArray.clear();
		}
	}

	/**
	 * Maps each cached index back to its pack id through the current list, skipping keys past the
	 * list end. A recycled result counts as absent.
	 */
	public Bitmap getFilteredBmp(int id) {
		int index = -1;
		for (int i = 0; i < filteredBmpArray.size(); i++) {
			int key = filteredBmpArray.keyAt(i);
			if (key < suites.size() && suites.get(key).id == id) {
				index = key;
				break;
			}
		}
		if (index >= 0) {
			Bitmap bitmap = filteredBmpArray.get(index);
			if (bitmap != null && !bitmap.isRecycled())
				return bitmap;
		}
		return null;
	}

	/**
	 * Returns a new immutable ARGB_8888 copy that the caller owns. After an OutOfMemoryError it
	 * retries once following a GC, and gives null on a second failure or when no source is set.
	 */
	public Bitmap getOrigBmp() {
		Bitmap result = null;
		if (toFilterBmp != null && !toFilterBmp.isRecycled()) {
			try {
				result = toFilterBmp.copy(Bitmap.Config.ARGB_8888, false);
			} catch (OutOfMemoryError e) {
				System.gc();
				result = null;
				try {
					result = toFilterBmp.copy(Bitmap.Config.ARGB_8888, false);
				} catch (OutOfMemoryError e2) {
				}
			}
		}
		return result;
	}

	/**
	 * If the source was cleared while filtering ran, the result is recycled instead of cached;
	 * otherwise the bitmap it replaces is recycled.
	 */
	private void putFilteredBmp(int index, Bitmap bmp) {
		synchronized (filteredBmpArray) {
			if (toFilterBmp == null)
				bmp.recycle();
			else {
				Bitmap oldbmp = filteredBmpArray.get(index);
				if (oldbmp != null)
					oldbmp.recycle();
				filteredBmpArray.put(index, bmp);
			}
		}
	}

	/**
	 * Filtering runs through the delegate; the callback caches the result under the pack index and
	 * asks the activity to redraw. A null result is only logged.
	 */
	private void doFilter(final int index, final BaseFilterTool baseFilter) {
		if (toFilterBmp != null) {
			mFilterDelegate.applyFilter(toFilterBmp, new StaticFilterDelegate.Callback() {

				@Override
				public void onComplete(Bitmap result) {
					if (result == null) {
						TSLog.w("filter bitmap is null.");
					} else {
						putFilteredBmp(index, result);
						refresDecoView();
						TSLog.d("filter pack " + index + " bitmap with " + baseFilter.getName());
					}
				}
			}, baseFilter);
		}
	}

	/**
	 * Only the newest load request is kept. Queued filter tasks for earlier packs are dropped, and
	 * this happens before the worker calls doFilter, so the new pack's filter is not lost.
	 */
	private void preloadBitmaps(int index) {
		Handler handler = bitmapThread.getHandler();
		if (handler != null) {
			handler.removeMessages(BitmapThread.GETBITMAP);
			handler.obtainMessage(BitmapThread.GETBITMAP, index, 0).sendToTarget();
		}
		if (mFilterDelegate != null) {
			mFilterDelegate.clearTaskQueue();
		}
	}

	/**
	 * Runs on the worker thread. It renders the overlay at full alpha (255) and scale 1 only when
	 * nothing usable is cached. It filters only when a source is set, the pack id is above 0, the
	 * pack has a filter and no filtered copy exists yet.
	 */
	private void doPreloadBitmap(int index) {
		Pack pack = suites.get(index);
		Bitmap bmp = getFixedBmp(index);
		if (bmp == null) {
			bmp = pack.drawFixedBmp(propType, 255, 1);
			putFixedBmp(index, bmp);
			TSLog.d("preload suite: " + index + "/" + pack.id);
		}

		if (toFilterBmp != null && pack.id > 0) {
			if (pack.getFilter() != null) {
				Bitmap filteredBmp = getFilteredBmp(pack.id);
				if (filteredBmp == null) {
					TSLog.d("preload filter: " + index + "/" + pack.id);
					doFilter(index, pack.getFilter());
				}
			}
		}
	}

	/**
	 * Removing any pending refresh first collapses bursts of completions into one activity redraw.
	 */
	private void refresDecoView() {
		activityHandler.removeMessages(MSG_REFRESH_DECOVIEW);
		activityHandler.sendEmptyMessage(MSG_REFRESH_DECOVIEW);
	}

	/**
	 * Any pending start is replaced; a start now uses a 1 ms delay, otherwise FLASH_DELAY. Nothing
	 * is scheduled unless the selected pack has actionable items for propType.
	 */
	public void flashActionableItems(boolean instructNow) {
		if (currentSuite >= 0 && suites != null) {
			Pack pack = suites.get(currentSuite);
			if (pack != null && pack.hasActionableItems(propType)) {
				Handler handler = bitmapThread.getHandler();
				if (handler != null) {
					handler.removeMessages(BitmapThread.STARTFLASHCURRENT);
					handler.sendEmptyMessageDelayed(BitmapThread.STARTFLASHCURRENT, instructNow ? 1 : FLASH_DELAY);
				}
			}
		}
	}

	public void stopFlashActionableItems() {
		Handler handler = bitmapThread.getHandler();
		if (handler != null)
			handler.removeMessages(BitmapThread.STARTFLASHCURRENT);
		flashStarted = false;
	}

	/**
	 * A looper thread that handles render, refresh, flash-start, release and quit requests one at
	 * a time, in the order they were posted. The handler is null until run() executes on the new
	 * thread.
	 */
	private class BitmapThread extends Thread {
		public static final int GETBITMAP = 0;
		public static final int REFRESH = 2;
		public static final int STARTFLASHCURRENT = 3;
		public static final int RELEASEALL = 5;
		public static final int RELEASEALLFIXED = 6;
		public static final int QUIT = 8;
		private Handler handler;

		public Handler getHandler() {
			return handler;
		}

		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			Looper.prepare();
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// All messages except QUIT are dropped until initialize() has run.
					if (!initialized && msg.what != QUIT)
						return;
					switch (msg.what) {
					case GETBITMAP: {
						if (!paused) {
							int index = msg.arg1;
							List<Pack> dss = suites;
							if (index >= 0 && index < dss.size()) {
								doPreloadBitmap(index);
							}
							refresDecoView();
						}
					}
						break;
					// Sent when propType changes: both caches are cleared because every render
					// depended on the old type.
					case REFRESH: {
						if (!paused && suites != null) {
							removeAllBmp();
							TSLog.d("release all suite.");
							int index = msg.arg1;
							if (index >= 0 && index < suites.size()) {
								doPreloadBitmap(index);
							}
							refresDecoView();
						}
					}
						break;
					// Only marks the flash start time; drawStatic does the animation when the
					// activity redraws.
					case STARTFLASHCURRENT: {
						if (!paused) {
							flashStarted = true;
							flashStartTime = System.currentTimeMillis();
							refresDecoView();
						}
					}
						break;
					case RELEASEALL: {
						removeAllBmp();
						TSLog.d("release all suite.");
					}
						break;
					case RELEASEALLFIXED: {
						removeAllFixedBmp();
						TSLog.d("release all fixed bitmaps.");
					}
						break;
					// Clears the filter source, recycles every cache and stops the looper, which
					// ends run() and the thread.
					case QUIT: {
						setupFilter(null, null);
						removeAllBmp();
						Looper.myLooper().quit();
						TSLog.d("BitmapThread quit");
					}
						break;
					}
				}
			};
			Looper.loop();
		}
	}

	public static int defaultScore = Integer.MIN_VALUE;
	private boolean mIsDetectFaceNoPack = false;

	/**
	 * One-shot flag: drawStatic clears it after its first reset, and setting it true again allows
	 * another reset.
	 */
	public boolean enableResetSmile = true;
	public boolean enableDrawFaceRect = true;

	/**
	 * Samples at most every 100 ms and measures the change in x+y per millisecond, times 10,000.
	 * Example: a jump of 25 over 120 ms gives about 2083, above 2000, so it counts as a shake. The
	 * first sample only seeds the previous values. Shakes within 1500 ms of the last one are
	 * ignored. With a network, a cloud request is sent; without one, packs with cloud items
	 * vibrate and show a no-network tip.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long curTime = System.currentTimeMillis();
			if ((curTime - lastUpdateTime) > 100) {
				long diffTime = (curTime - lastUpdateTime);
				lastUpdateTime = curTime;

				float x = event.values[0];
				float y = event.values[1];
				float z = Math.abs(event.values[2]);

				float acceChangeRate = 0;
				if (last_shake_x != 0) {
					acceChangeRate = (Math.abs(x + y - last_shake_x - last_shake_y) / diffTime * 10000);
				}
				if (acceChangeRate > 2000) {
					// 判定是否为误操作
					if (curTime - lastShakeTime > 1500) {
						lastShakeTime = curTime;
						if (NetworkUtil.isNetworkAvailable()) {
							requestCloud();
						} else {
							if (currentSuite >= 0) {
								Pack pack = suites.get(currentSuite);
								if (pack != null && pack.hasCloudItems(propType)) {
									mVibrator.vibrate(500);
									activityHandler.obtainMessage(MSG_NONET_CENTERTIPS, null).sendToTarget();
								}
							}
						}
					}
				}
				last_shake_x = x;
				last_shake_y = y;
				last_shake_z = z;
			}
		}
	}

	private float last_shake_x = 0;
	private float last_shake_y = 0;
	private float last_shake_z = 0;
	private Context ctx;
	/**
	 * Suite index at the time of the last cloud request; onResponse ignores responses once the
	 * selection has changed.
	 */
	private int requestCloutSuite = 0;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Uses the first cloud item and its last cloud text element. The subtitle request carries the
	 * element's text, mode "0" and the screen width, with this view as listener. It then reports
	 * the request, shows the wait dialog and reschedules the timeout. mCloudTextEffect is set back
	 * to true so the response is accepted. No request is sent when no cloud text element exists.
	 */
	public void requestCloud() {
		if (currentSuite >= 0) {
			Pack pack = suites.get(currentSuite);
			requestCloutSuite = currentSuite;
			if (pack.hasCloudItems(propType)) {
				mVibrator.vibrate(500);
				List<Item> itemList = pack.getCloudItems(propType);
				if (itemList != null && itemList.size() > 0) {
					Item item = itemList.get(0);
					List<Element> elements = item.getActionElement(propType);
					CloudTextElement cloudTextElement = null;
					if (elements != null) {
						for (int i = 0; i < elements.size(); i++) {
							// When several cloud text elements are present, the last one found is used.
							if (elements.get(i).subtype == Element.ELEMENT_SUBTYPE_CLOUD) {
								cloudTextElement = (CloudTextElement) elements.get(i);
							}
						}
					}
					if (cloudTextElement != null) {
						CloudTextElement.CloudData cloudTextData = (CloudTextElement.CloudData) cloudTextElement.getData();
						mCloudContent = cloudTextData.content;
						this.mCloudSubtitle.mode = "0";
						this.mCloudSubtitle.screen = mScreenWidth;
						this.mCloudSubtitle.title = cloudTextData.content;
						this.mCloudSubtitle.sendRequest(this);
						reportCloudTextRequestData(cloudTextData.content, cloudTextData.pattern);

						this.activityHandler.removeMessages(MSG_SHOW_CLOUD_TIMEOUT);
						this.activityHandler.obtainMessage(MSG_SHOW_WAIT_DIALOG, "加载中").sendToTarget();
						mCloudTextEffect = true;
						this.activityHandler.sendEmptyMessageDelayed(MSG_SHOW_CLOUD_TIMEOUT, SHAKE_WAIT_TIMEOUT);
					}
				}
			}
		}
	}

	// 上报涂鸦文字请求数据
	private void reportCloudTextRequestData(String content, String pattern) {
		// Blank or null values are not reported; both values are URL-encoded before being joined
		// into a text and mode query string.
		if (pattern == null || content == null || pattern.trim().equals("") || content.trim().equals("")) {
			return;
		}
		content = URLEncoder.encode(content);
		pattern = URLEncoder.encode(pattern);

		String report_value = "text=" + content + "&mode=" + pattern;
		HashMap<String, String> data_map = new HashMap<String, String>();
		data_map.put("stat_cloud_shake_camera", report_value);
		AnalysisAdapter.getInstance().reportEvent(ctx, "stat_cloud_shake_camera", data_map);
	}

	private CloudSubtitle mCloudSubtitle;
	/**
	 * Static, so the lazily loaded shake frames and the frame counter are shared by every instance
	 * of this view.
	 */
	private static Drawable[] mShaekDrawables = new Drawable[4];
	private static int shakeIndex = 0;

	/**
	 * Accepted only while the effect is on and the requesting suite is still selected. A bitmap is
	 * scaled by screen density: density 2 turns 200x50 into 400x100, and the original is recycled
	 * only if scaling produced a copy. It is saved under .cloud, recorded in history, given to the
	 * pack and rendered. Each path returned by the history manager is deleted, and errors are
	 * ignored. A null or recycled bitmap fires the timeout message at once.
	 */
	@Override
	public void onResponse(int retCode, String extra, Bitmap bitmap, int size) {
		if (mCloudTextEffect) {
			TSLog.d("current:" + currentSuite + "," + requestCloutSuite);
			if (currentSuite == requestCloutSuite) {
				if (bitmap != null && !bitmap.isRecycled()) {
					AnalysisAdapter.getInstance().reportEvent(ctx, "stat_cloud_shake_succ");
					float scale = Util.dip2px(ctx, 10) / 10f;
					if (scale > 1) {
						Bitmap scaledBmp = BitmapUtil.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
								(int) (bitmap.getHeight() * scale), true);
						if (scaledBmp != null) {
							bitmap.recycle();
							bitmap = scaledBmp;
						}
					}
					String filename = BitmapUtil.saveTempCloudTextBmpToFileDir(bitmap,
							Configuration.getInstance().getStorageHome().getPath() + "/.cloud");
					CloudHistoryManager manager = new CloudHistoryManager(getContext());
					List<String> filelist = manager.setCloudHistory(filename, mCloudSubtitle.title);
					for (int i = 0; i < filelist.size(); i++) {
						try {
							File file = new File(filelist.get(i));
							if ((file.isFile()) && (file.exists())) {
								file.delete();
							}
						} catch (Exception e) {
						}
					}
					TSLog.d("cloud response succ");
					if (currentSuite >= 0) {
						Pack pack = suites.get(currentSuite);
						if (pack.hasCloudItems(propType)) {
							TSLog.d("cloud response succ set pack:" + bitmap.getWidth() + "," + bitmap.getHeight());
							pack.setCloudItem(propType, bitmap, extra, mCloudContent != null ? mCloudContent : "");
						}
					}
					this.activityHandler.obtainMessage(MSG_HIDE_WAIT_DIALOG, null).sendToTarget();
					refreshCurrentSuite();
				} else {
					TSLog.e("cloud response fail");
					this.activityHandler.removeMessages(MSG_SHOW_CLOUD_TIMEOUT);
					this.activityHandler.obtainMessage(MSG_SHOW_CLOUD_TIMEOUT, null).sendToTarget();
				}
			}
		}
	}

	public Matrix getViewMatrix() {
		return matrix;
	}

	/**
	 * Tap position in view pixels, truncated to integers, carried by MSG_SINGLE_TAP.
	 */
	public class DetectionSingleTapData {
		public int eX;
		public int eY;
	}
}
