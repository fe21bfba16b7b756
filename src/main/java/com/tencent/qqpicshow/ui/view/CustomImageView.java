/*
 * Displays a bitmap that the user drags with one finger and pinch-zooms with two. The shown
 * transform is a base matrix followed by a relative matrix that collects all moves and zooms. Each
 * zoom clamps the relative scale between a minimum and a maximum, then recentres the image: it is
 * centred when smaller than the screen, and no gap is left when it is larger. Timed zooms and
 * moves run on this view's Handler, reposting themselves until their duration has passed. Screen
 * size must be set, through the constructor or setters, before centring gives sensible offsets.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CustomImageView extends ImageView {
	static final float SCALE_RATE = 1.25F;
	private static final String TAG = "XLCustomImageView";
	protected Bitmap mBitmap;
	protected int mWidth = -1;
	protected int mHeight = -1;
	public float mMaxScale = 4f;
	private float mMinScale;// 缩小的最小尺寸
	private float mDefaultScale;// 全图缩放最合适的尺寸
	private float mScale;
	private float[] mValueArray = new float[9];
	private Matrix mMatrix = new Matrix();// 整个底图初始状态的矩阵。
	private Matrix mNewMatrix = new Matrix();// 底图的相对位移，相对初始状态。

	private Matrix mDisMatrix = new Matrix();// 为显示所做变换的矩阵。

	private Handler mHandler = new Handler();

	/**
	 * basescale is the relative scale when the first finger landed, and basev is the finger
	 * spacing at the start of a pinch. A pinch multiplies basescale by the ratio of current to
	 * starting spacing.
	 */
	float basescale;
	float basev;
	int mode;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * The last single-finger position; each drag step moves the image by the difference from it.
	 */
	private float pre_x_position;
	private float pre_y_position;

	private boolean mIsSmallScaling;
	float tmp_float = 0f;

	/**
	 * Distance already applied by the running timed translation, so each frame adds only the
	 * remainder. These fields are shared by postTranDuration, postTranslateAverage and
	 * postTranslateAverageX.
	 */
	float post_tran_tmp_y = 0f;
	float post_tran_tmp_x = 0f;

	private boolean mIsDefault;

	private boolean mIsOriginal = true;

	private int mImgWidth;

	private int mImgHeight;

	private int mScreenWidth;

	private int mScreenHeight;

	private boolean isTallPic;

	private float mWFloat;

	private float mHFloat;

	/**
	 * When true, doBigOrSmallFirst sets the minimum scale to mHFloat instead of 70 percent of the
	 * fitted scale.
	 */
	private boolean isTallAndNotScale;

	public CustomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public CustomImageView(Context context, int imgwidth, int imgheight,
			int screenwidth, int screenheight) {
		super(context);
		mImgWidth = imgwidth;
		mImgHeight = imgheight;
		mScreenWidth = screenwidth;
		mScreenHeight = screenheight;

		setScaleType(ScaleType.MATRIX);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Called on every pinch step, marking that the user has zoomed the image.
	 */
	public void setIsTallAndScale() {
		isTallAndNotScale = false;
		mIsOriginal = false;
	}

	public boolean getIsTallAndNotScale() {
		return isTallAndNotScale;
	}

	public void setIsDefault(boolean b) {
		mIsDefault = b;
	}

	public boolean ismIsDefault() {
		return mIsDefault;
	}

	public boolean ismIsOriginal() {
		return mIsOriginal;
	}

	public float getMScale() {
		return mScale;
	}

	public float getMImgWidth() {
		return mImgWidth;
	}

	public float getMImgHeight() {
		return mImgHeight;
	}

	public void setMImgWidth(int width) {
		mImgWidth = width;
	}

	public void setMImgHeight(int height) {
		mImgHeight = height;
	}

	public void setScreenWidth(int width) {
		mScreenWidth = width;
	}

	public void setScreenHeight(int height) {
		mScreenHeight = height;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A new bitmap resets mIsOriginal but leaves both matrices as they are.
		super.setImageBitmap(bm);
		// 还原，比如换底图的时候。
		mIsOriginal = true;
		mBitmap = bm;
	}

	protected Matrix getImgMatrix() {
		// mMatrix is applied first, then the relative mNewMatrix. The same mDisMatrix instance is
		// overwritten and returned on every call.
		mDisMatrix.set(mMatrix);
		mDisMatrix.postConcat(mNewMatrix);
		return mDisMatrix;
	}

	protected void center() {

		if (mBitmap != null) {
			Matrix matrix = getImgMatrix();

			RectF rect = new RectF(0, 0, mBitmap.getWidth(),
					mBitmap.getHeight());
			// 缩放后图片参照原图左上角的四角坐标
			matrix.mapRect(rect);

			float deltaX = 0;
			float deltaY = 0;
			// 缩放后图片的宽度和高度
			float bitWidth = rect.width();
			float bitHeight = rect.height();
			int w = mScreenWidth;
			// 如果图片的宽度小于屏幕宽度，坐标为居中
			if (bitWidth < w) {
				// For example, a scaled width of 400 on a 480-wide screen with left at 10 gives
				// deltaX = 40 - 10 = 30. A width of 600 with left at 20 falls to the next branch
				// and gives -20.
				deltaX = (w - bitWidth) / 2 - rect.left;
			}

			// 图片宽度大于屏幕宽度，坐标不是0，坐标左移到0
			else if (rect.left > 0)
				deltaX = -rect.left;

			// 图片宽度大于屏幕宽度，坐标加上宽度小于屏幕宽度
			else if (rect.right < w)
				deltaX = w - rect.right;

			int h = mScreenHeight;
			// 同上,如果图片高度小于屏幕高度
			if (bitHeight < h) {
				deltaY = (h - bitHeight) / 2 - rect.top;
			}
			else if (rect.top > 0)
				deltaY = -rect.top;
			else if (rect.bottom < h)
				deltaY = h - rect.bottom;

			// Both corrections go into mNewMatrix as one translation.
			postTran(deltaX, deltaY);
			setImageMatrix(getImgMatrix());
		}

	}

	/**
	 * 
	 * @param m
	 * @param valueType
	 *            MTRANS_X等
	 * @return
	 */
	protected float getValue(Matrix m, int valueType) {
		// Copies all nine matrix values into the shared mValueArray and returns the one at the
		// given index.
		m.getValues(mValueArray);
		return mValueArray[valueType];
	}

	// 比如valueType为MSCALE_X
	protected float getScale(Matrix m) {
		// Only the X scale is read; every zoom here scales both axes equally.
		return getValue(m, Matrix.MSCALE_X);
	}

	protected float getNewMatrixScale() {
		return getScale(mNewMatrix);
	}

	protected void doBigOrSmall(float scale, float x, float y) {
		// scale is an absolute target for mNewMatrix, not a factor. Until doBigOrSmallFirst runs,
		// mMinScale is 0, so only the upper clamp has effect.
		if (scale > mMaxScale) {
			scale = mMaxScale;
		} else if (scale < mMinScale) {
			scale = mMinScale;
		}
		// NEW的缩放实际上相对于mMatrix，也就相当于相对初始尺寸。
		float old_scale = getNewMatrixScale();
		// For example, a current scale of 2 and a target of 3 give postScale(1.5) about (x, y).
		float scale_d = scale / old_scale;
		mNewMatrix.postScale(scale_d, scale_d, x, y);

		setImageMatrix(getImgMatrix());
		center();
	}

	protected void doBigOrSmallFirst(float scale, float x, float y) {
		if (scale > mMaxScale) {
			scale = mMaxScale;
		} else if (scale < mMinScale) {
			scale = mMinScale;
		}
		// The clamp above still used the previous minimum. Only now does the minimum move to 70
		// percent of this fitted scale (for example, 0.8 gives 0.56), so later pinches cannot
		// shrink below it.
		mDefaultScale = scale;
		if (!isTallAndNotScale) {
			mMinScale = 0.7f * scale;
		} else {
			// 长图底片height是长的
			mMinScale = mHFloat;
		}
		// NEW的缩放实际上相对于mMatrix，也就相当于相对初始尺寸。
		float old_scale = getNewMatrixScale();
		float scale_d = scale / old_scale;
		mNewMatrix.postScale(scale_d, scale_d, x, y);

		setImageMatrix(getImgMatrix());
		center();
	}

	protected void doBigOrSmall(final float scale, final float x,
			final float y, final float time) {
		// Scale is interpolated linearly per millisecond; for example, from 1 to 2 over 200 ms,
		// the frame at 100 ms asks for 1.5. The last frame uses the full time, so it lands on the
		// target subject to clamping.
		final float increase_speed = (scale - getNewMatrixScale()) / (time);
		final float old_scale = getNewMatrixScale();
		final long start_now = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				float cur = Math.min(time, now - start_now);
				float target = old_scale + increase_speed * (cur);
				doBigOrSmall(target, x, y);
				// Reposting gives one step per Handler turn until the elapsed time reaches time.
				if (cur < time) {
					mHandler.post(this);
				}
			}
		});
	}

	protected void postTran(float x, float y) {
		mNewMatrix.postTranslate(x, y);
		setImageMatrix(getImgMatrix());
	}

	protected void postTranDuration(float x, float y, final float time) {
		post_tran_tmp_y = 0f;
		post_tran_tmp_x = 0f;
		final float speedPerMilliSecondY = y / time;
		final float speedPerMilliSecondX = x / time;
		final long start = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				long operate_now_time = System.currentTimeMillis();
				float do_operate_time = Math.min(time, operate_now_time - start);
				// Each frame moves by the difference between where the linear motion should be now
				// and what was already applied, so the frames sum to exactly (x, y).
				postTran(speedPerMilliSecondX * do_operate_time
						- post_tran_tmp_x, speedPerMilliSecondY
						* do_operate_time - post_tran_tmp_y);
				post_tran_tmp_y = speedPerMilliSecondY * do_operate_time;
				post_tran_tmp_x = speedPerMilliSecondX * do_operate_time;
				if (do_operate_time < time) {
					mHandler.post(this);
				}
			}
		});
	}

	protected void postTranslateAverage(float dy, final float cost_Time) {
		post_tran_tmp_y = 0f;
		// For example, dy 300 over 300 ms is 1 px per ms; frames at 120 and 250 ms move 120 and
		// then 130, and the final frame moves the remaining 50.
		final float speedPerMilliSecond = dy / (cost_Time);
		final long start = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				long operate_now_time = System.currentTimeMillis();
				float do_operate_time = Math.min(cost_Time, operate_now_time
						- start);
				postTran(0, speedPerMilliSecond * do_operate_time
						- post_tran_tmp_y);
				post_tran_tmp_y = speedPerMilliSecond * do_operate_time;
				if (do_operate_time < cost_Time) {
					mHandler.post(this);
				}
			}
		});
	}

	protected void postTranslateAverageX(float dX, final float cost_Time) {
		// Resets only the X running total, which postTranDuration also uses.
		post_tran_tmp_x = 0f;
		final float speedPerMilliSecond = dX / (cost_Time);
		final long start = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				long operate_now_time = System.currentTimeMillis();
				float do_operate_time = Math.min(cost_Time, operate_now_time
						- start);
				postTran(speedPerMilliSecond * do_operate_time
						- post_tran_tmp_x, 0);
				post_tran_tmp_x = speedPerMilliSecond * do_operate_time;
				if (do_operate_time < cost_Time) {
					mHandler.post(this);
				}
			}
		});
	}

	public float getmDefaultScale() {
		return mDefaultScale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Masking strips the pointer index, so second-finger events match ACTION_POINTER_DOWN
			// and ACTION_POINTER_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 如果按下的点是1个则为拖动，如果按下的是两个则为缩放
			case MotionEvent.ACTION_DOWN:// 如果为1个点则移动
				mode = DRAG;
				basev = 0;
				// A later pinch scales relative to this value, captured when the first finger
				// lands.
				basescale = getNewMatrixScale();
				pre_x_position = event.getX();
				pre_y_position = event.getY();
				setImageMatrix(getImgMatrix());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting either finger stops zooming; a remaining single finger still drags,
				// because the single-pointer branch below does not check mode.
				mode = NONE;
				break;
			// 如果两个点第2个点按下则是缩放
			case MotionEvent.ACTION_POINTER_DOWN:
				mode = ZOOM;
				break;
			// 移动
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 2) {
					if (mode == ZOOM) {
						mIsSmallScaling = true;

						setIsTallAndScale();

						float dx1 = event.getX(0) - event.getX(1);
						float dy1 = event.getY(0) - event.getY(1);
						float v = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
						// The first two-finger move only records the starting spacing, since the
						// ratio needs a baseline.
						if (basev == 0) {
							basev = v;
							break;
						}

						float scale = v / basev;
						// dx1 + getX(1) equals getX(0), so the zoom pivots on the first finger.
						// For example, a spacing of 100 then 150 from basescale 1 targets 1.5.
						doBigOrSmall(basescale * scale, dx1 + event.getX(1),
								dy1 + event.getY(1));

					} else if (mode == DRAG) {

					}
				} else {
					// With one pointer, translate by the finger's movement since the last event,
					// then remember the new position.
					postTran(event.getX() - pre_x_position, event.getY()
							- pre_y_position);
					pre_x_position = event.getX();
					pre_y_position = event.getY();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}

		// Returning true keeps this view receiving the rest of the gesture, including the second
		// finger's events.
		return true;
	}

}
