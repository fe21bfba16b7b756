/*
 * Provides the shared base for crop screens. It loads the picture named by the intent's file path,
 * downscaled to an 800 by 800 bound, and turns it a quarter turn when EXIF reports a 90 degree
 * orientation. The picture is shown in an ImageView driven by a single Matrix behind a
 * CropRectView. The crop view receives the handler and the bitmap and screen sizes; a later
 * CALCULATE_MIN_SCALE message sets the initial, standard and maximum scales and reveals the image.
 * Drag and pinch gestures rewrite `matrix` from `savedMatrix`; on release, animations posted to
 * the same handler scale the image back into range and slide it against the crop rectangle's
 * edges. getCropBitmap renders the bitmap with that matrix and cuts out the area inside the crop
 * rectangle.
 */
package com.tencent.qqpicshow.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ui.view.CropRectView;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.io.IOException;

/**
 * Subclasses supply the crop rectangle configuration; savedIntent, mScreenWidth, mScreenHeight and
 * the loading and wait dialogs are inherited from BaseActivity.
 */
public abstract  class CropBaseActivity extends BaseActivity {


	/**
	 * Intent extra key whose string value is the path of the picture to crop.
	 */
	public static final String EXT_FILE_PATH = "file_path";

	protected String getFilePath() {
		return savedIntent.getStringExtra(EXT_FILE_PATH);
	}


	/**
	 * Message codes; mHandler below handles only CALCULATE_MIN_SCALE and UPDATE_VIEW_RESET_POS.
	 */
	public static final int CALCULATE_MIN_SCALE = 2;
	public static final int UPDATE_VIEW_RESET_POS = 3;
	public static final int SAVE_PIC_SUCCESS = 1;
	protected CropRectView clipview;

	/**
	 * Created with no Looper argument while the activity is constructed, so its messages and the
	 * animation runnables posted to it run on that thread and touch `matrix` without locking.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Index 0 of the matrix values is the x scale; below mStandardScale the image is
				// aligned by the min-scale rules, otherwise by the covering rules.
				case UPDATE_VIEW_RESET_POS: {
					float[] tmp = new float[9];
					matrix.getValues(tmp);
					if (tmp[0] < mStandardScale)
						resetPositionInMinScaleState();
					else
						resetPosition();
				}
				break;

				// msg.obj must be a Float. For example, 0.25 gives an initial and standard scale
				// of 1.0 and a maximum of 4.0.
				case CALCULATE_MIN_SCALE: {
					mMinScale = (Float)msg.obj;
					savedMatrix.set(matrix);
					matrix.setScale(mMinScale * 4, mMinScale * 4);
					// center has to run after setScale because it measures the bitmap through the
					// already scaled matrix.
					center();
					mSrcImg.setImageMatrix(matrix);
					mStandardScale = mMinScale * 4;
					mMaxScale = mStandardScale * 4;
					mSrcImg.setScaleType(ImageView.ScaleType.MATRIX);
					mSrcImg.setVisibility(View.VISIBLE);

					dismissLoadingView();
					hideWaitDialog();

					// Only the lower zoom limit is replaced; for example, arg1 = 500 gives 0.501,
					// while the standard and maximum scales keep the values derived from msg.obj.
					if (mEnableImageFillCropRect) {
						// arg1 carries the minimum scale in thousandths
						mMinScale = msg.arg1;
						mMinScale /= 1000f;
						mMinScale += 0.001;
					}

				}

			}
		}
	};


	protected Bitmap mBitmap;
	protected ImageView mSrcImg;
	private boolean mEnableImageFillCropRect = false;


	/**
	 * Rotates about the origin through the app's BitmapUtil; when a different bitmap comes back
	 * the input is recycled, so callers must switch to the returned one.
	 */
	protected Bitmap rotateImg(int angel, Bitmap mBitmap) {
		Matrix matrix = new Matrix();
		matrix.setRotate(angel);
		Bitmap b = BitmapUtil.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap
				.getHeight(), matrix, true);

		if (mBitmap != b) {
			if (!mBitmap.isRecycled())
				mBitmap.recycle();
		}
		return b;
	}

	/**
	 * mBitmap stays non-null after this, so code that draws it must test isRecycled, as
	 * resetPosition does.
	 */
	protected void recycleBitmap() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			TSLog.d("recycle mBitmap");
			mBitmap.recycle();
			System.gc();
		}
	}

	protected String saveDrawableToCache(Bitmap bitmap) {
		return BitmapUtil.saveTempPicToFilesDir(this, bitmap);
	}

	/**
	 * Returns false when decoding or rotation yields null. The layout must contain R.id.image and
	 * R.id.clipview before this runs.
	 */
	protected boolean initBitmapAndCropView() {
		mSrcImg = (ImageView)findViewById(R.id.image);
		mSrcImg.setOnTouchListener(mOnCropViewTouchListener);
		String mOriPicPath = getFilePath();
		mBitmap = getBitmap(mOriPicPath);
		if (mBitmap == null) {
			return false;
		} else {
			if (isRotateImage(mOriPicPath)) {
				mBitmap = rotateImg(90, mBitmap);
			}

			if (mBitmap == null) {
				return false;
			}
			mSrcImg.setImageBitmap(mBitmap);
			// Kept hidden until the CALCULATE_MIN_SCALE handler sets the first matrix and makes it
			// visible.
			mSrcImg.setVisibility(View.GONE);

			clipview = (CropRectView)findViewById(R.id.clipview);
			clipview.setmConfig(this.getCropRectComputer());
			clipview.setScaleData(mHandler, mBitmap.getWidth(), mBitmap.getHeight(),
					mScreenWidth, mScreenHeight);

			clipview.invalidate();
		}
		return true;
	}

	protected void enableImageFillCropRect(boolean bEnable) {
		mEnableImageFillCropRect = bEnable;
	}

	/**
	 * The x scale is enough because the gestures and animations here only apply equal x and y
	 * scales plus translations.
	 */
	public float getMatrixScale() {
		float[] v = new float[9];
		matrix.getValues(v);
		return v[0];
	}


	/**
	 * Works per axis: an image narrower than the screen is centred, and a wider one has any gap at
	 * an edge closed. Example: width 600 on a 720 screen with left 10 gives deltaX = 60 - 10 = 50.
	 * Only the matrix changes; callers push it to the view.
	 */
	protected void center() {
		if (mBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		matrix.mapRect(rect);
		float deltaX = 0, deltaY = 0;
		float rect_width = rect.width();
		float rect_height = rect.height();
		int view_width = mScreenWidth;
		if (rect_width < view_width) {
			deltaX = (view_width - rect_width) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < view_width) {
			deltaX = view_width - rect.right;
		}
		int view_height = mScreenHeight;
		if (rect_height < view_height) {
			deltaY = (view_height - rect_height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < view_height) {
			deltaY = view_height - rect.bottom;
		}
		postTran(deltaX, deltaY);
	}

	/**
	 * A null result, for instance from an undecodable file, makes initBitmapAndCropView return
	 * false.
	 */
	protected Bitmap getBitmap(String path) {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		TSLog.d("path:" + path);
		return com.tencent.snslib.util.BitmapUtil.loadBitmapFromFile(new File(path),
				800, 800,
				com.tencent.snslib.util.BitmapUtil.ResizeMode.Fit);

	}

	// Slides the image back so that it lines up with the crop rectangle edges
	// (used while the image is smaller than the standard scale).
	private void resetPositionInMinScaleState() {
		// Matrix values 0 and 4 are the x and y scales, and 2 and 5 are the x and y translations,
		// giving the image's on-screen box.
		float [] nowMatix = new float[9];
		matrix.getValues(nowMatix);
		float w = mBitmap.getWidth() * nowMatix[0];
		float h = mBitmap.getHeight() * nowMatix[4];
		float top = nowMatix[5];
		float bottom = top + h - 2;
		float left = nowMatix[2];
		float right = left + w - 2;


		// Each flag is true when that image edge lies at or beyond the matching crop edge, down or
		// right. Combinations not listed below leave the image where it is.
		boolean top_boolean = top >= clipview.getViewTop();
		boolean left_boolean = left >= clipview.getViewLeft();
		boolean bottom_boolean = bottom >= clipview.getViewBottom();
		boolean right_boolean = right >= clipview.getViewRight();
		if (top_boolean && !left_boolean && right_boolean && bottom_boolean) {
			postTranDuration(0, clipview.getViewTop() - top, 300);
		}
		else if (top_boolean && left_boolean && right_boolean && bottom_boolean) {
			// When all four flags hold, the bottom-right corners are aligned; for example, crop
			// right 600 and image right 650 give dx = -50.
			postTranDuration(clipview.getViewRight() - right, clipview.getViewBottom() - bottom, 300);
		}
		else if (top_boolean && !left_boolean && !right_boolean && bottom_boolean) {
			postTranDuration(clipview.getViewLeft() - left, clipview.getViewBottom() - bottom, 300);
		}
		else if (!top_boolean && !left_boolean && right_boolean && !bottom_boolean) {
			postTranDuration(0, clipview.getViewBottom() - bottom, 300);
		}
		else if (!top_boolean && left_boolean && right_boolean && !bottom_boolean) {
			postTranDuration(clipview.getViewRight() - right, clipview.getViewTop() - top, 300);
		}
		else if (!top_boolean && !left_boolean && !right_boolean && !bottom_boolean) {
			postTranDuration(clipview.getViewLeft() - left, clipview.getViewTop() - top, 300);
		}
		else if (!top_boolean && !left_boolean && !right_boolean && bottom_boolean) {
			postTranDuration(clipview.getViewRight() - right, 0, 300);
		}
		else if (!top_boolean && left_boolean && right_boolean && bottom_boolean) {
			postTranDuration(clipview.getViewLeft() - left, 0, 300);
		}
		else if (top_boolean && left_boolean && !right_boolean && bottom_boolean) {
			postTranDuration(0, clipview.getViewBottom() - bottom, 300);
		}
		else if (!top_boolean && left_boolean && !right_boolean && !bottom_boolean) {
			postTranDuration(0, clipview.getViewTop() - top, 300);
		}
		else if (top_boolean && !left_boolean && !right_boolean && !bottom_boolean) {
			postTranDuration(clipview.getViewLeft() - left, 0, 300);

		}
		else if (top_boolean && left_boolean && right_boolean && !bottom_boolean) {
			postTranDuration(clipview.getViewRight() - right, 0, 300);
		}
	}

	// Slides the image back so that it covers the crop rectangle.
	private void resetPosition() {
		// Unlike the min-scale variant, this one skips all work when the bitmap is missing or
		// recycled.
		float[]nowMatix = new float[9];
		matrix.getValues(nowMatix);
		if(mBitmap != null && !mBitmap.isRecycled()){
		float w = mBitmap.getWidth() * nowMatix[0];
		float h = mBitmap.getHeight() * nowMatix[4];

		float top = nowMatix[5];
		float bottom = top + h - 2;
		float left = nowMatix[2];
		float right = left + w - 2;
		boolean top_boolean = top >= clipview.getViewTop();
		boolean left_boolean = left >= clipview.getViewLeft();
		boolean bottom_boolean = bottom >= clipview.getViewBottom();
		boolean right_boolean = right >= clipview.getViewRight();
		if (top_boolean && !left_boolean && right_boolean && bottom_boolean) {
			postTranDuration(0, clipview.getViewTop() - top, 300);
		}
		else if (top_boolean && left_boolean && right_boolean && bottom_boolean) {
			// When all four flags hold, the top-left corners are aligned instead; for example,
			// crop left 40 and image left 100 give dx = -60.
			postTranDuration(clipview.getViewLeft() - left,clipview.getViewTop()-top, 300);
		}
		else if (top_boolean && !left_boolean && !right_boolean && bottom_boolean) {
			postTranDuration(clipview.getViewRight() - right, clipview.getViewTop() - top, 300);
		}
		else if (!top_boolean && !left_boolean && right_boolean && !bottom_boolean) {
			postTranDuration(0, clipview.getViewBottom() - bottom, 300);
		}
		else if (!top_boolean && left_boolean && right_boolean && !bottom_boolean) {
			postTranDuration(clipview.getViewLeft() - left, clipview.getViewBottom() - bottom, 300);

		}
		else if (!top_boolean && !left_boolean && !right_boolean && !bottom_boolean) {
			postTranDuration(clipview.getViewRight() - right, clipview.getViewBottom() - bottom, 300);
		}
		else if (!top_boolean && !left_boolean && !right_boolean && bottom_boolean) {
			postTranDuration(clipview.getViewRight() - right, 0, 300);
		}
		else if (!top_boolean && left_boolean && right_boolean && bottom_boolean) {
			postTranDuration(clipview.getViewLeft() - left, 0, 300);
		}
		else if (top_boolean && left_boolean && !right_boolean && bottom_boolean) {
			postTranDuration(0, clipview.getViewTop() - top, 300);
		}
		else if (!top_boolean && left_boolean && !right_boolean && !bottom_boolean) {
			postTranDuration(0, clipview.getViewBottom() - bottom, 300);
		}
		else if (top_boolean && !left_boolean && !right_boolean && !bottom_boolean) {
			postTranDuration(clipview.getViewRight() - right, 0, 300);
		}
		else if (top_boolean && left_boolean && right_boolean && !bottom_boolean) {
			postTranDuration(clipview.getViewLeft() - left, 0, 300);
		}
		}
	}

	/**
	 * Offset applied so far by the most recent postTranDuration; it restarts at zero with each
	 * call.
	 */
	float post_tran_tmp_y = 0;
	float post_tran_tmp_x = 0;

	/**
	 * Each frame applies only the part of the move not yet applied, which each call tracks itself
	 * and mirrors in post_tran_tmp_x/y. The elapsed time is clamped to time, so the total is exactly (x, y). For
	 * example, x = 90 and time = 300 gives 30 after 100 ms and 90 at 300 ms or later.
	 */
	protected void postTranDuration(final float x, final float y, final float time) {
		post_tran_tmp_y = 0;
		post_tran_tmp_x = 0;
		final float speedPerMilliSecondY = y / time;
		final float speedPerMilliSecondX = x / time;
		final long start = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			float applied_x = 0;
			float applied_y = 0;
			@Override
			public void run() {
				long operate_now_time = System.currentTimeMillis();
				// Clamping makes the last frame land exactly on time even when frames arrive late.
				float do_operate_time =  Math.min(time,operate_now_time - start);
				postTran((speedPerMilliSecondX * do_operate_time - applied_x),
						(speedPerMilliSecondY * do_operate_time - applied_y));
				// view is only set by the touch listener, so before the first touch the matrix
				// moves but the ImageView is not refreshed here.
				if (view != null)
					view.setImageMatrix(matrix);
				post_tran_tmp_y = applied_y = speedPerMilliSecondY * do_operate_time;
				post_tran_tmp_x = applied_x = speedPerMilliSecondX * do_operate_time;

				// Reposting yields to the message loop between frames, so the move is spread over
				// about `time` milliseconds.
				if (do_operate_time < time)
					mHandler.post(this);

			}
		});
	}

	/**
	 * Interpolates the absolute scale linearly from its current value to `scale` about (x, y),
	 * then re-aligns the edges. Example: from 0.5 to 1.0 over 200 ms gives 0.75 at 100 ms.
	 */
	protected void postScaleDuration(final float scale, final float x, final float y,
	                                 final float time) {
		final float increase_speed = (scale - getMatrixScale()) / time;
		final float old_scale = getMatrixScale();
		final long start_now = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				float cur = Math.min(time, now - start_now);
				float target = old_scale + (increase_speed * cur);
				doPostScale(target, x, y);
				if (cur < time) {
					mHandler.post(this);
				} else {
					if (getMatrixScale() < mStandardScale)
						resetPositionInMinScaleState();
					else
						resetPosition();
				}

			}
		});
	}

	/**
	 * Converts an absolute target scale into a ratio for postScale; for example, 0.6 to 0.75
	 * scales by 1.25.
	 */
	private void doPostScale(float scale, float x, float y) {
		float old_scale = getMatrixScale();
		float scale_d = scale / old_scale;
		matrix.postScale(scale_d, scale_d, x, y);
		if (view != null)
			view.setImageMatrix(matrix);
	}


	protected void postTran(float deltaX, float deltaY) {
		matrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Only ORIENTATION_ROTATE_90 returns true; other orientations, a missing tag and unreadable
	 * files all return false.
	 */
	protected boolean isRotateImage(String filePath) {
		try {
			ExifInterface exifInterface = new ExifInterface(filePath);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public abstract CropRectView.CropViewConfiguration getCropRectComputer();

	/**
	 * One shared transform for display, animations and the crop output; savedMatrix holds the
	 * snapshot each gesture works from.
	 */
	protected Matrix matrix = new Matrix();
	protected Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
	PointF mid = new PointF();
	int mode = NONE;
	float oldDist = 1f;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	private float mStandardScale;
	protected ImageView view;
	private float mMinScale;
	private float mMaxScale;
	/**
	 * Stores the touched view in `view` on every event so later animation frames can push the
	 * matrix to it.
	 */
	protected View.OnTouchListener mOnCropViewTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			view = (ImageView)v;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Moves recompute from this snapshot, so drag offsets replace each other
					// instead of accumulating.
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					Log.d("11", "mode=DRAG");
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					// ACTION_POINTER_UP also ends the gesture, setting mode to NONE, so a
					// remaining finger does not drag until the next ACTION_DOWN. Out-of-range zoom
					// animates back to the limit about the last pinch midpoint over 200 ms.
					if (mode == ZOOM) {
						float[] tmp = new float[9];
						matrix.getValues(tmp);
						if (tmp[0] < mMinScale) {
							postScaleDuration(mMinScale, mid.x, mid.y, 200);
						} else if (tmp[0] > mMaxScale) {
							postScaleDuration(mMaxScale, mid.x, mid.y, 200);
						} else {
							if (tmp[0] < mStandardScale)
								resetPositionInMinScaleState();
							else
								resetPosition();

						}
					} else if (mode == DRAG) {
						float[] tmp = new float[9];
						matrix.getValues(tmp);
						if (tmp[0] < mStandardScale)
							resetPositionInMinScaleState();
						else
							resetPosition();
					}
					Log.d("11", "mode=NONE");
					mode = NONE;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					Log.d("11", "oldDist=" + oldDist);
					// Fingers 10 px apart or closer do not start a zoom, which keeps the later
					// newDist / oldDist ratio from blowing up.
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
						Log.d("11", "mode=ZOOM");
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						matrix.set(savedMatrix);
						postTran(event.getX() - start.x, event.getY() - start.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						Log.d("11", "newDist=" + newDist);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// The scale is relative to the spacing at pinch start; for example,
							// oldDist 200 and newDist 300 give 1.5 times the saved matrix around
							// mid.
							float scale = newDist / oldDist;
							matrix.postScale(scale, scale, mid.x, mid.y);
						}
					}
					break;
			}
			view.setImageMatrix(matrix);
			return true;
		}
	};


	/**
	 * Copies the values into the existing field, so the matrix object shared by the handler and
	 * the listener stays the same.
	 */
	public void resetMatrix(Matrix matrix) {
		this.matrix.set(matrix);
	}

	/**
	 * Returns 0 when a second pointer cannot be read, which falls under the 10 px threshold, so no
	 * zoom happens.
	 */
	private float spacing(MotionEvent event) {
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * On failure the point keeps its previous value.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		try {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		} catch (Exception e) {
		}
	}

	/**
	 * The canvas is the size of clipview and the image is drawn with the on-screen matrix, so the
	 * crop rectangle's coordinates index straight into it. The cut is inset by one pixel at the
	 * top and left; for example, left 40 and right 640 give x 41 and width 599.
	 */
	protected Bitmap getCropBitmap(int parentToTop) {
		int width = clipview.getWidth();
		int height = clipview.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawBitmap(mBitmap, matrix, null);

		Bitmap finalBitmap =
				BitmapUtil.createBitmap(bitmap, clipview.getViewLeft() + 1,
						clipview.getViewTop() + 1,
						clipview.getViewRight() - clipview.getViewLeft() - 1,
						clipview.getViewBottom() - clipview.getViewTop() - 1);

		// Recycles the full-size intermediate bitmap once the crop has been taken from it.
		bitmap.recycle();
		return finalBitmap;
	}


}
