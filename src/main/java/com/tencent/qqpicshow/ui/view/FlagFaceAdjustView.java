/*
 * Shows a face photo scaled to fit the view's padded area and, in adjust mode, lets the user drag
 * the eye and mouth markers and the face-outline control points over it. All face geometry is kept
 * in bitmap pixels. onDraw and the hit tests map it to the view by dividing by mScaleBmpFace and
 * adding mBmpDrawRect's corner plus mTranslateX/Y; touch tests also add the view's screen
 * location, because events are read as raw coordinates. compute lays these values out lazily on
 * the first onDraw after mIsInitialize is cleared. A drag mutates the chosen Point in place, and
 * releasing a control point asks QQFace to rebuild the outline from the moved points.
 */
package com.tencent.qqpicshow.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tencent.qqface.QQFace;
import com.tencent.qqface.QQFaceNode;
import com.tencent.qqpicshow.util.Util;

public class FlagFaceAdjustView extends View {

	//变量
	private static final int FACE_CONTROL_POINTS_COLOR = 0xFFF8ECCF;
	private static final int FACE_CURVE_COLOR = 0xFFE8C46F;

	/**
	 * Source photo; every face coordinate below is in its pixel space.
	 */
	private Bitmap mBmpFace;

	private QQFaceNode mFaceNode;
	/**
	 * Face outline as flattened x,y pairs in bitmap pixels, e.g. {x0,y0,x1,y1,...}; held by
	 * reference, not copied.
	 */
	private int[] mFaceCurve;
	private Paint mPaintCurve;
	private Paint mPaintControlPoints;
	private Path mFaceCurvePath;

	private Paint mPaintBitmap;

	/**
	 * Point being dragged: the very Point object inside mFaceNode or mControlPoints, so edits
	 * through it move the feature itself; null when no drag is active.
	 */
	private Point mPointCenter;
	/**
	 * Raw screen position at which the last applied drag step was measured.
	 */
	private Point mPointLastTouch;

	/**
	 * mBmpFix is the marker drawn at each eye and at the mouth, and its size is also their touch
	 * hit box; mBmpMagnifier is the frame drawn over the loupe.
	 */
	private Bitmap mBmpFix;
	private Bitmap mBmpMagnifier;
	private int mColorMagnifierBg;

	private Point[] mControlPoints;

	private boolean mEnableAdjustMode;

	private Rect mTempRect;

	/**
	 * Bitmap pixels per view pixel: at 2 a 1000 px wide bitmap is shown 500 px wide; below 1 the
	 * bitmap is enlarged.
	 */
	private float mScaleBmpFace;

	/**
	 * Cleared whenever layout inputs change; onDraw then reruns compute once.
	 */
	private boolean mIsInitialize = false;

	private int mTranslateX = 0;
	private int mTranslateY = 0;
	/**
	 * Visible part of the image in view coordinates; it is the draw clip and the only area where
	 * drags start or continue.
	 */
	private Rect mRectImageDisplay;
	/**
	 * Where the whole bitmap sits, centred in the padded area, before the translation; it may
	 * extend past the view when zoomed.
	 */
	private Rect mBmpDrawRect;

	/**
	 * Radii and widths are in dp and are converted to pixels in init.
	 */
	private static final float FACE_CONTROL_POINTS_RADIUS = 7;
	private static final float FACE_POINTS_TOUCH_RADIUS = 22;
	private static final float FACE_CURVE_WIDTH = 2;
	private int mFaceCurveWidth;
	private int mFaceControlPointsRadius;
	private int mFacePointsTouchRadius;

	private int mFaceRectMinWidth;
	private int mFaceRectMinHeight;

	/**
	 * Smallest on-screen face bounding box (dp) that adjust mode allows; compute zooms in to reach
	 * it.
	 */
	private static final float FACE_RECT_MIN_WIDTH = 135;
	private static final float FACE_RECT_MIN_HEIGHT = 170;

	private static final int MAGNIFIER_BG_COLOR = Color.BLACK;

	//方法
	public FlagFaceAdjustView(Context context) {
		super(context);
		init();
	}

	public FlagFaceAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public FlagFaceAdjustView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds the paints and converts the dp sizes to pixels once; every constructor reaches it
	 * before any draw.
	 */
	private void init() {
		mPaintBitmap = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

		mColorMagnifierBg = MAGNIFIER_BG_COLOR;
		mPointLastTouch = new Point();
		mTempRect = new Rect();

		mFaceCurvePath = new Path();

		mFaceCurveWidth = Util.dip2px(getContext(), FACE_CURVE_WIDTH);
		mFaceControlPointsRadius = Util.dip2px(getContext(), FACE_CONTROL_POINTS_RADIUS);
		mFacePointsTouchRadius = Util.dip2px(getContext(), FACE_POINTS_TOUCH_RADIUS);

		mFaceRectMinWidth = Util.dip2px(getContext(), FACE_RECT_MIN_WIDTH);
		mFaceRectMinHeight = Util.dip2px(getContext(), FACE_RECT_MIN_HEIGHT);

		mPaintCurve = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintCurve.setColor(FACE_CURVE_COLOR);
		mPaintCurve.setStyle(Paint.Style.STROKE);
		mPaintCurve.setStrokeWidth(mFaceCurveWidth);

		mPaintControlPoints = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintControlPoints.setColor(FACE_CONTROL_POINTS_COLOR);
		mPaintControlPoints.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	//SUPER
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(FlagFaceAdjustView.class.getName());
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(FlagFaceAdjustView.class.getName());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit scale depends on the view size, so compute is forced on the next draw.
		mIsInitialize = false;
	}

	//方法
	public void enableAdjustMode(boolean bEnable) {
		// Switching mode changes whether the minimum-face-size zoom applies, so layout is redone.
		if (bEnable != mEnableAdjustMode) {
			mEnableAdjustMode = bEnable;
			mIsInitialize = false;
			invalidate();
		}
	}

	public boolean isAdjustMode() {
		return mEnableAdjustMode;
	}

	public void setFaceBitmap(Bitmap bmpFace) {
		// Only stores the reference; layout is recomputed on the next onDraw only if mIsInitialize
		// has been cleared, e.g. by a size change, a mode switch or setFaceCurve with bInit true.
		mBmpFace = bmpFace;
	}

	public void setAdjustBitmaps(Bitmap bmpFix, Bitmap bmpMagnifier) {
		mBmpFix = bmpFix;
		mBmpMagnifier = bmpMagnifier;
	}

	public void setMagnifierEmptyBgColor(int nColor) {
		mColorMagnifierBg = nColor;
	}

	public void setFaceNode(QQFaceNode faceNode) {
		// A null node is ignored and the previous one is kept.
		if (faceNode != null) {
			mFaceNode = faceNode;
		}
	}

	public QQFaceNode getFaceNode() {
		return mFaceNode;
	}

	public void setControlPoints(Point[] points) {
		// Each Point is copied, so drags change this view's copies and not the caller's array;
		// null leaves the old points.
		if (points != null) {
			mControlPoints = new Point[points.length];
			for (int i = 0; i < points.length; i++) {
				mControlPoints[i] = new Point(points[i]);
			}
		}
	}

	public Point[] getControlPoints() {
		// Returns the live array, so it reflects any drags already made.
		return mControlPoints;
	}

	public void setFaceCurve(int[] points, boolean bInit) {
		// Arrays that are null or shorter than one x,y pair are ignored. bInit true re-lays out
		// the view so zoom and centring follow the new outline; false, used after a drag, keeps
		// the current framing so the image does not jump under the finger.
		if (points != null && points.length >= 2) {
			mFaceCurve = points;

			if(bInit) {
				mIsInitialize = false;
			}
		}
	}

	public int[] getFaceCurve() {
		return mFaceCurve;
	}

	//events
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Nothing is consumed without a face node, and ACTION_DOWN returns false when it hits no
		// feature, so the rest of that gesture is not delivered here.
		boolean bConsumed = false;

		if (mFaceNode != null) {
			// Raw screen coordinates keep positions comparable across events; the hit tests add
			// the view's screen location to match.
			final int nX = (int) event.getRawX();
			final int nY = (int) event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (mEnableAdjustMode && mPointCenter != null) {
					// Moves outside the visible image are ignored but still consumed, and
					// mPointLastTouch is left as is, so the point jumps by the whole travel when
					// the finger comes back inside.
					if(isInImageRect(mRectImageDisplay, nX, nY)) {
						int nOffsetX = nX - mPointLastTouch.x;
						int nOffsetY = nY - mPointLastTouch.y;
						// Raw touch deltas are in screen pixels; they are converted to bitmap
						// pixels by the scale, e.g. a 10 px drag at scale 0.5 moves the point 5
						// bitmap pixels.
						if(mScaleBmpFace != 1.0f) {
							nOffsetX = (int)(nOffsetX * mScaleBmpFace);
							nOffsetY = (int)(nOffsetY * mScaleBmpFace);
						}
						// Last touch only advances when a step actually moves the point, so tiny
						// moves that truncate to 0 (e.g. 1 px at scale 0.5) accumulate instead of
						// being lost.
						if (nOffsetX != 0 || nOffsetY != 0) {
							mPointCenter.x += nOffsetX;
							mPointCenter.y += nOffsetY;

							mPointLastTouch.x = nX;
							mPointLastTouch.y = nY;
						}
						this.invalidate();
					}

					bConsumed = true;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mEnableAdjustMode && mPointCenter != null) {
					// Identity check tells a control point from an eye or mouth; only the outline
					// depends on control points, so only then is the curve rebuilt, without
					// re-layout.
					if (isTouchCurvePoints(mPointCenter)) {
						final int[] curve = QQFace.GetControlPointsAndCurve(mBmpFace, mFaceNode, mControlPoints);
						setFaceCurve(curve, false);
					}
					mPointCenter = null;
					this.invalidate();
					bConsumed = true;
				}
				break;

			case MotionEvent.ACTION_DOWN:
				if (mEnableAdjustMode && isInImageRect(mRectImageDisplay, nX, nY)) {
					// Priority is left eye, right eye, mouth, then control points in array order;
					// the first hit wins where hit boxes overlap.
					mPointCenter = null;
					if (isInLeftEye(nX, nY)) {
						mPointCenter = mFaceNode.leftEye;
					} else if (isInRightEye(nX, nY)) {
						mPointCenter = mFaceNode.rightEye;
					} else if (isInMouth(nX, nY)) {
						mPointCenter = mFaceNode.midMouth;
					} else {
						int nPointIndex = checkInCurvePoints(nX, nY);
						if (nPointIndex >= 0) {
							// drag the control point itself, not a copy
							mPointCenter = mControlPoints[nPointIndex];
						}
					}

					if (mPointCenter != null) {
						// Start point from which ACTION_MOVE measures its deltas.
						mPointLastTouch.x = nX;
						mPointLastTouch.y = nY;
						this.invalidate();

						bConsumed = true;
					}
				}
				break;

			default:
				break;
			}
		}

		return bConsumed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mBmpFace != null) {
			// Lazy layout runs here because compute needs the final view size and the current
			// curve.
			if(!mIsInitialize) {
				mIsInitialize = true;
				compute(mBmpFace);
			}

			canvas.save();
			// Clip to the visible image area so a zoomed bitmap does not spill over the padding.
			canvas.clipRect(mRectImageDisplay);

			canvas.save();
			canvas.translate(mTranslateX, mTranslateY);
			mTempRect.set(0, 0, mBmpFace.getWidth(), mBmpFace.getHeight());
			canvas.drawBitmap(mBmpFace, mTempRect, mBmpDrawRect, mPaintBitmap);

			canvas.restore();

			canvas.restore();

			// draw adjust face curve/eyes/mouth
			if(mEnableAdjustMode && mFaceNode != null && mBmpFix != null) {

				canvas.save();
				canvas.clipRect(mRectImageDisplay);

				canvas.save();
				// Overlays share the bitmap's translation, so a bitmap coordinate divided by the
				// scale lands on the matching image pixel.
				canvas.translate(mBmpDrawRect.left + mTranslateX, mBmpDrawRect.top + mTranslateY);
				drawEyes(canvas);
				drawMouth(canvas);
				drawFaceCurve(canvas);
				canvas.restore();

				canvas.restore();

				// Drawn after the clips are restored and at the view's own origin, so the loupe
				// sits in the top-left corner over everything.
				drawMagnifier(canvas);
			}
		}
	}

	private void drawEyes(Canvas canvas) {

		// Bitmap coordinates divided by the scale give the offset inside the drawn image; the
		// marker is centred on that point.
		int nTempX = (int) (mFaceNode.leftEye.x / mScaleBmpFace);
		int nTempY = (int) (mFaceNode.leftEye.y / mScaleBmpFace);
		canvas.drawBitmap(mBmpFix, nTempX - mBmpFix.getWidth() / 2,
				nTempY - mBmpFix.getHeight() / 2, mPaintBitmap);

		nTempX = (int) (mFaceNode.rightEye.x / mScaleBmpFace);
		nTempY = (int) (mFaceNode.rightEye.y / mScaleBmpFace);
		canvas.drawBitmap(mBmpFix, nTempX - mBmpFix.getWidth() / 2,
				nTempY - mBmpFix.getHeight() / 2, mPaintBitmap);

	}

	private void drawFaceCurve(Canvas canvas) {
		if (mControlPoints != null) {
			mFaceCurvePath.reset();
			// Pairs are joined in order and closed into a loop; a trailing odd value is skipped by
			// the i + 1 check. The outline and circles are drawn only once control points exist.
			if(mFaceCurve != null && mFaceCurve.length > 0) {
				mFaceCurvePath.moveTo(((int)(mFaceCurve[0] / mScaleBmpFace)),
						((int)(mFaceCurve[1] / mScaleBmpFace)));
				for (int i = 2; i + 1 < mFaceCurve.length; i = i + 2) {
					mFaceCurvePath.lineTo((int)(mFaceCurve[i    ] / mScaleBmpFace),
										  (int)(mFaceCurve[i + 1] / mScaleBmpFace));
				}
				mFaceCurvePath.close();
			}
			canvas.drawPath(mFaceCurvePath, mPaintCurve);

			int nTempX, nTempY;
			for (int i = 0; i < mControlPoints.length; i++) {
				nTempX = (int) (mControlPoints[i].x / mScaleBmpFace);
				nTempY = (int) (mControlPoints[i].y / mScaleBmpFace);
				canvas.drawCircle(nTempX, nTempY, mFaceControlPointsRadius, mPaintControlPoints);
			}
		}
	}

	private void drawMouth(Canvas canvas) {
		int nTempX = (int) (mFaceNode.midMouth.x / mScaleBmpFace);
		int nTempY = (int) (mFaceNode.midMouth.y / mScaleBmpFace);
		canvas.drawBitmap(mBmpFix, nTempX - mBmpFix.getWidth() / 2,
				nTempY - mBmpFix.getHeight() / 2, mPaintBitmap);
	}

	private void drawMagnifier(Canvas canvas) {
		if (mPointCenter != null && mBmpFace != null
				&& mBmpMagnifier != null && mBmpDrawRect != null && mBmpFix != null) {
			int nTempX = 0;
			int nTempY = 0;

			// Source is a box around the dragged point in bitmap pixels, the magnifier's size less
			// 2 px at top/left and 4 px at bottom/right. It has the same size as rectDst, so the
			// loupe shows the photo at one bitmap pixel per view pixel, i.e. enlarged by
			// mScaleBmpFace.
			mTempRect.set(mPointCenter.x - mBmpMagnifier.getWidth() / 2 + 2,
					mPointCenter.y - mBmpMagnifier.getHeight() / 2 + 2,
					mPointCenter.x + mBmpMagnifier.getWidth() / 2 - 4,
					mPointCenter.y + mBmpMagnifier.getHeight() / 2 - 4);

			Rect rectDst = new Rect(2, 2,
					mBmpMagnifier.getWidth() + nTempX - 4,
					mBmpMagnifier.getHeight() + nTempY - 4);

			// Fill the loupe first so parts outside the photo show the background colour; setColor
			// also sets alpha, so full opacity is restored before the same paint draws bitmaps.
			mPaintBitmap.setColor(mColorMagnifierBg);
			canvas.drawRect(rectDst, mPaintBitmap);
			mPaintBitmap.setAlpha(0xFF);

			// The photo is skipped entirely when the source box lies fully outside the bitmap.
			if (mTempRect.bottom > 0 && mTempRect.right > 0
                    && mTempRect.left < mBmpFace.getWidth()
                    && mTempRect.top < mBmpFace.getHeight()) {

                // Each overhang is trimmed from both rects by the same amount, keeping the 1:1
                // mapping; e.g. a source left of -10 moves the destination left from 2 to 12 and
                // the source left to 0.
                if (mTempRect.left < 0) {
                    rectDst.set(rectDst.left - mTempRect.left, rectDst.top, rectDst.right, rectDst.bottom);
                    mTempRect.set(0, mTempRect.top, mTempRect.right, mTempRect.bottom);
                }

                if (mTempRect.top < 0) {
                    rectDst.set(rectDst.left, rectDst.top - mTempRect.top, rectDst.right, rectDst.bottom);
                    mTempRect.set(mTempRect.left, 0, mTempRect.right, mTempRect.bottom);
                }

                if (mTempRect.right > mBmpFace.getWidth()) {
                    rectDst.set(rectDst.left, rectDst.top, rectDst.right - (mTempRect.right - mBmpFace.getWidth()), rectDst.bottom);
                    mTempRect.set(mTempRect.left, mTempRect.top, mBmpFace.getWidth(), mTempRect.bottom);
                }

                if (mTempRect.bottom > mBmpFace.getHeight()) {
                    rectDst.set(rectDst.left, rectDst.top, rectDst.right, rectDst.bottom - (mTempRect.bottom - mBmpFace.getHeight()));
                    mTempRect.set(mTempRect.left, mTempRect.top, mTempRect.right, mBmpFace.getHeight());
				}
                canvas.drawBitmap(mBmpFace, mTempRect, rectDst, mPaintBitmap);
            }
			canvas.drawBitmap(mBmpMagnifier, nTempX, nTempY, mPaintBitmap);
			canvas.drawBitmap(mBmpFix,
					(mBmpMagnifier.getWidth() - mBmpFix.getWidth()) / 2 + nTempX,
					(mBmpMagnifier.getHeight() - mBmpFix.getHeight()) / 2 + nTempY,
					mPaintBitmap);
		}
	}

	private boolean isInLeftEye(int nX, int nY) {
		// Eyes and mouth count as hit when the touch falls inside a box the size of mBmpFix
		// centred on the feature.
		return mFaceNode == null ? false : isInBitmap(mFaceNode.leftEye, mBmpFix, nX, nY);
	}

	private boolean isInRightEye(int nX, int nY) {
		return mFaceNode == null ? false : isInBitmap(mFaceNode.rightEye, mBmpFix, nX, nY);
	}

	private boolean isInMouth(int nX, int nY) {
		return mFaceNode == null ? false : isInBitmap(mFaceNode.midMouth, mBmpFix, nX, nY);
	}

	/**
	 * Returns the index of the first control point whose square, twice the touch radius on a side,
	 * contains the touch, or -1.
	 */
	private int checkInCurvePoints(int nX, int nY) {
		if (mFaceNode != null && mControlPoints != null) {
			for (int i = 0; i < mControlPoints.length; i++) {
				if(isInRect(mControlPoints[i].x, mControlPoints[i].y,
						mFacePointsTouchRadius * 2, mFacePointsTouchRadius * 2, nX, nY)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Compares references, not coordinates, since mPointCenter aliases the dragged Point.
	 */
	private boolean isTouchCurvePoints(Point point) {
		boolean bFound = false;
		if (mFaceNode != null && mControlPoints != null) {
			for (int i = 0; i < mControlPoints.length; i++) {
				if (mControlPoints[i] == point) {
					return true;
				}
			}
		}
		return bFound;
	}

	private boolean isInBitmap(Point ptCenter, Bitmap bmp, int nX, int nY) {
		return ptCenter != null && bmp != null ? isInBitmap(ptCenter.x, ptCenter.y, bmp, nX, nY)
				: false;
	}

	private boolean isInRect(int nXCenter, int nYCenter, int nWidth, int nHeight, int nX, int nY) {
		// Maps a bitmap-space centre to the screen by dividing by the scale, adding the draw rect
		// corner and translation, then the view's screen location; e.g. x 400 at scale 2, draw
		// left 50, translate 0, view at screen x 100 gives 350.
		int nTempX = (int) (nXCenter / mScaleBmpFace);
		int nTempY = (int) (nYCenter / mScaleBmpFace);
		if(mBmpDrawRect != null) {
			nTempX += mBmpDrawRect.left + mTranslateX;
			nTempY += mBmpDrawRect.top + mTranslateY;
		}
		int[] location = new int[2];
		getLocationOnScreen(location);
		nTempX += location[0];
		nTempY += location[1];
		Rect rect = new Rect(nTempX - nWidth / 2, nTempY
				- nHeight / 2, nWidth / 2 + nTempX, nHeight / 2 + nTempY);
		return rect.contains(nX, nY);
	}


	private boolean isInBitmap(int nXCenter, int nYCenter, Bitmap bmp, int nX, int nY) {
		return bmp == null ? false
				: isInRect(nXCenter, nYCenter, bmp.getWidth(), bmp.getHeight(), nX, nY);
	}

	private boolean isInImageRect(Rect rectDisplay, int nX, int nY) {
		// The display rect is in view coordinates, so it is shifted by the view's screen location
		// before the raw point is tested.
		int[] location = new int[2];
		getLocationOnScreen(location);
		Rect rect = new Rect(rectDisplay.left + location[0], rectDisplay.top + location[1],
				rectDisplay.right + location[0], rectDisplay.bottom + location[1]);
		return rect.contains(nX, nY);
	}

	private Rect getCanDrawRect() {
		final int nPaddingLeft = getPaddingLeft();
		final int nPaddingRight = getPaddingRight();
		final int nPaddingTop = getPaddingTop();
		final int nPaddingBottom = getPaddingBottom();
		return new Rect(nPaddingLeft, nPaddingTop,
				getWidth() - nPaddingRight, getHeight() - nPaddingBottom);
	}

	private void compute(Bitmap bitmap) {
		// Fits the bitmap into the padded area without enlarging it: 1000x800 into 500x500 gives
		// ratios 2 and 1.6, so scale 2 and a 500x400 image; a 300x200 bitmap stays at scale 1.
		// Nothing changes when the area is empty.
		if (bitmap != null) {
			Rect rectCanDraw = getCanDrawRect();

			if (rectCanDraw.width() > 0 && rectCanDraw.height() > 0) {
				float fScaleX = bitmap.getWidth() * 1.0f / rectCanDraw.width();
				float fScaleY = bitmap.getHeight() * 1.0f / rectCanDraw.height();

				float fMaxScale;
				if(fScaleX > fScaleY) {
					fMaxScale = fScaleX;
				} else {
					fMaxScale = fScaleY;
				}

				int nScaledWidth, nScaledHeight;
				if (fMaxScale <= 1.0f) {
					nScaledWidth = bitmap.getWidth();
					nScaledHeight = bitmap.getHeight();
					
					mScaleBmpFace = 1.0f;
				} else {
					nScaledWidth = (int)(bitmap.getWidth() / fMaxScale);
					nScaledHeight = (int)(bitmap.getHeight() / fMaxScale);
					
					mScaleBmpFace = fMaxScale;
				}

				// limit face min size
				if(isAdjustMode()) {
					Rect rectFace = computCurve(mFaceCurve);
					if(rectFace != null && (rectFace.width() / mScaleBmpFace < mFaceRectMinWidth ||
						rectFace.height() / mScaleBmpFace < mFaceRectMinHeight)) {

						float fFaceScaleX = rectFace.width() / (mFaceRectMinWidth * 1.0f);
						float fFaceScaleY = rectFace.height() / (mFaceRectMinHeight * 1.0f);
						if(fFaceScaleX < fFaceScaleY) {
							mScaleBmpFace = fFaceScaleX;
						} else {
							mScaleBmpFace = fFaceScaleY;
						}
					}
				}
				
				int nBmpDestWidth = (int)(bitmap.getWidth() / mScaleBmpFace);
				int nBmpDestHeigth = (int)(bitmap.getHeight() / mScaleBmpFace);
				// Centre the scaled bitmap in the padded area; when zoomed it is larger than the
				// area and its edges lie outside it.
				Rect rectDraw = new Rect(
						rectCanDraw.left + (rectCanDraw.width() - nBmpDestWidth)/2,
						rectCanDraw.top + (rectCanDraw.height() - nBmpDestHeigth) /2,
						rectCanDraw.left + (rectCanDraw.width() + nBmpDestWidth)/2,
						rectCanDraw.top + (rectCanDraw.height() + nBmpDestHeigth) /2
						);

				mBmpDrawRect = rectDraw;
				mRectImageDisplay = rectDraw;

				mTranslateX = 0;
				mTranslateY = 0;

				// Entered only when the adjust-mode branch zoomed in past the fit scale, so the
				// outline box exists; the visible area is clipped to the padded area and the image
				// shifted to centre the face.
				if(mScaleBmpFace < 1.0f || mScaleBmpFace < fMaxScale) {

					int nLeft = mRectImageDisplay.left;
					int nTop = mRectImageDisplay.top;
					int nRight = mRectImageDisplay.right;
					int nBottom = mRectImageDisplay.bottom;

					if(nLeft < rectCanDraw.left) {
						nLeft = rectCanDraw.left;
					}

					if(nTop < rectCanDraw.top) {
						nTop = rectCanDraw.top;
					}

					if(nRight > rectCanDraw.right) {
						nRight = rectCanDraw.right;
					}

					if(nBottom > rectCanDraw.bottom) {
						nBottom = rectCanDraw.bottom;
					}

					mRectImageDisplay = new Rect(nLeft, nTop, nRight, nBottom);

					Rect rectFace = computCurve(mFaceCurve);
					Rect rectFaceScale = new Rect(
							(int)(rectFace.left / mScaleBmpFace) + mBmpDrawRect.left,
							(int)(rectFace.top / mScaleBmpFace) + mBmpDrawRect.top,
							(int)(rectFace.right / mScaleBmpFace) + mBmpDrawRect.left,
							(int)(rectFace.bottom / mScaleBmpFace) + mBmpDrawRect.top);

					Rect rectFaceDraw = new Rect(
							mRectImageDisplay.left + (mRectImageDisplay.width() - rectFaceScale.width())/2,
							mRectImageDisplay.top + (mRectImageDisplay.height() - rectFaceScale.height()) /2,
							mRectImageDisplay.left + (mRectImageDisplay.width() + rectFaceScale.width())/2,
							mRectImageDisplay.top + (mRectImageDisplay.height() + rectFaceScale.height()) /2
					);

					// This translation moves the face's on-screen box onto the centred box.
					mTranslateX = rectFaceDraw.left - rectFaceScale.left;
					mTranslateY = rectFaceDraw.top  - rectFaceScale.top;

					Rect rectImage = new Rect(
							mBmpDrawRect.left + mTranslateX,
							mBmpDrawRect.top  + mTranslateY,
							mBmpDrawRect.right  + mTranslateX,
							mBmpDrawRect.bottom + mTranslateY
					);

					// The shift is then pulled back wherever it would uncover an edge of the
					// visible area, so no empty band shows beside the image.
					if(rectImage.left > mRectImageDisplay.left) {
						mTranslateX -= rectImage.left - mRectImageDisplay.left;
					}

					if(rectImage.right < mRectImageDisplay.right) {
						mTranslateX += mRectImageDisplay.right - rectImage.right;
					}

					if(rectImage.top > mRectImageDisplay.top) {
						mTranslateY -= rectImage.top - mRectImageDisplay.top;
					}

					if(rectImage.bottom < mRectImageDisplay.bottom) {
						mTranslateY += mRectImageDisplay.bottom - rectImage.bottom;
					}
				}
			}
		}
	}
	
	/**
	 * Direction from start to end in degrees within [0, 360), measured from the +x axis with y
	 * pointing down as in view coordinates; null points give 0.
	 */
	public static float getLineAngle(Point ptEnd, Point ptStart) {
		return ptEnd != null && ptStart != null ? getLineAngle(ptEnd.x, ptEnd.y, ptStart.x, ptStart.y)
				: 0.0f;
	}

	public static float getLineAngle(float nEndX, float nEndY, float nStartX, float nStartY) {
		float fDegree;
		// Vertical lines avoid division by zero; equal points fall in the 270 branch.
		if(nEndX == nStartX) {
			fDegree = nEndY > nStartY ? 90.0f : 270.0f;
		} else {
			// atan gives only the reference angle, and the quadrant is picked from the signs: end
			// (-1,1) from the origin has reference 45, x left and y down, so 180 - 45 = 135; end
			// (1,-1) gives 315.
			fDegree = Math.abs((float) (Math.atan((nEndY - nStartY) / (nEndX - nStartX)) * 180 / Math.PI));
			if(nEndX > nStartX) {
				if(nEndY < nStartY) {
					fDegree = 360.0f - fDegree;
				} else if(nEndY == nStartY) {
					fDegree = 0.0f;
				}
			} else {
				if(nEndY < nStartY) {
					fDegree += 180.0f;
				} else if(nEndY == nStartY) {
					fDegree = 180.0f;
				} else {
					fDegree = 180.0f - fDegree;
				}
			}
		}


		return fDegree;
	}

	/**
	 * Bounding box of the outline's x,y pairs in bitmap pixels, or null when fewer than three
	 * values are given.
	 */
	private Rect computCurve(int[] points) {
		Rect rect = null;

		if(points != null && points.length > 2) {
			int nLeft = points[0];
			int nTop  = points[1];
			int nRight = points[0];
			int nBottom = points[1];

			for(int i = 2; i + 1 < points.length; i += 2) {
				if(points[i] < nLeft) {
					nLeft = mFaceCurve[i];
				}

				if(points[i] > nRight) {
					nRight = mFaceCurve[i];
				}

				if(points[i + 1] < nTop) {
					nTop = mFaceCurve[i + 1];
				}

				if(points[i + 1] > nBottom) {
					nBottom = mFaceCurve[i + 1];
				}
			}

			rect = new Rect(nLeft, nTop, nRight, nBottom);
		}

		return rect;
	}
}
