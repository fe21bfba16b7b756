/*
 * Holds the source bitmap, the zoomable image view and its crop overlay, and lets subclasses crop,
 * rotate and save. showCropControl resets the view, then runs a background job under a progress
 * dialog. That job waits on a latch for a UI-thread step and then posts the overlay setup back to
 * the UI thread. The overlay is a rectangle whose size comes from the subclass's getInitCrop and
 * is centred in the bitmap. BackgroundJob ties the dialog to the activity's lifecycle listeners.
 * cropAndSavePic copies the selected region into a new RGB_565 bitmap and hands the saved file
 * path to a listener.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.ui.view.CropRectControlView;
import com.tencent.qqpicshow.ui.view.SmartCropImageView;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * 该类实现剪切图片及旋转功能。
 */
public abstract class CropImgBaseActivity extends CropImgListenerActivity {
	private static final int DEFAULT_WIDTH = 512;
	private static final int DEFAULT_HEIGHT = 384;

	/**
	 * Set only when the image view holds exactly one highlight view; canCrop stays false while it
	 * is null.
	 */
	protected CropRectControlView mCrop;
	protected Bitmap mBitmap;
	protected CropRectControlView mCropView;
	public boolean mSquare;
	/**
	 * Created with the activity, so its posts run on the thread that built the activity.
	 */
	protected final Handler mHandler = new Handler();
	protected SmartCropImageView mCropImageView;
	protected boolean mIsSavingPhone;
	/**
	 * Intent extra key read by getFilePath.
	 */
	public static final String EXT_FILE_PATH = "file_path";
	public abstract void setCropModeImg(boolean square);

	public abstract Rect getInitCrop(Boolean square, int width, int height);

	protected void showCropControl(boolean dontScaleAndRotate) {
		// reset the bitmap
		mCropImageView.setImageBitmapResetBase(mBitmap, true);
		startBackgroundJob(this, "", "初始化", new Runnable() {
			public void run() {
				final CountDownLatch latch = new CountDownLatch(1);
				mHandler.post(new Runnable() {
					public void run() {
						Bitmap b = mBitmap;
						if (b != mBitmap && b != null) {
							mCropImageView.setImageBitmapResetBase(b, true);
							mBitmap.recycle();
							mBitmap = b;
						}

						if (mCropImageView.getScale() == 1F) {
							mCropImageView.center(true, true);
						}
						latch.countDown();
					}
				});
				try {
					// Blocks the worker until the UI-thread step has counted down, so the image
					// matrix read next already reflects any centring. An interrupt is rethrown,
					// and BackgroundJob's finally still dismisses the dialog.
					latch.await();
				} catch (final InterruptedException e) {
					throw new RuntimeException(e);
				}

				initCropControlRunnable.run();
			}
		}, mHandler);
	}

	/**
	 * run() executes on the background worker thread; the overlay itself is built later on the UI
	 * thread through mHandler.
	 */
	Runnable initCropControlRunnable = new Runnable() {
		float mScale = 1F;
		Matrix mImageMatrix;

		// Runs in the UI thread
		private void makeDefault() {

			// Removes the previous overlay so repeated calls do not stack rectangles.
			if (mCropView != null) {
				mCropImageView.remove(mCropView);
			}

			mCropView = new CropRectControlView(mCropImageView);

			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();

			Rect imageRect = new Rect(0, 0, width, height);

			mSquare = (width == height);
			setCropModeImg(mSquare);
			Rect cropR = getInitCrop(mSquare, width, height);

			int cropWidth = cropR.width();
			int cryopHeight = cropR.height();

			// Centres the crop box: for a 800x600 bitmap and a 600x450 box from getInitCrop, x is
			// 100 and y is 75, giving (100,75,700,525).
			int x = (width - cropWidth) / 2;
			int y = (height - cryopHeight) / 2;
			RectF cropRect = new RectF(x, y, x + cropWidth, y + cryopHeight);
			mCropView.setup(mImageMatrix, imageRect, cropRect, false, true);

			mCropImageView.add(mCropView);
		}

		public void run() {
			mImageMatrix = mCropImageView.getImageMatrix();
			mScale = 1.0F / mScale;
			mHandler.post(new Runnable() {
				public void run() {

					makeDefault();

					mCropImageView.invalidate();
					if (mCropImageView.mHighlightViews.size() == 1) {
						mCrop = mCropImageView.mHighlightViews.get(0);
						mCrop.setFocus(true);
					}
				}
			});
		}
	};

	protected String getFilePath() {
		return savedIntent.getStringExtra(EXT_FILE_PATH);
	}
	protected void changeChropRect(RectF rectf){
		mCropView.changeCropRect(rectf);
		mCropView.invalidate();
		mCropImageView.invalidate();
	}

	private static void startBackgroundJob(
			final CropImgListenerActivity activity, String title,
			String message, Runnable job, Handler handler) {
		// The dialog is indeterminate and not cancelable, so only BackgroundJob's cleanup closes
		// it.
		final ProgressDialog dialog = ProgressDialog.show(activity, title,
				message, true, false);
		Thread thread = new Thread(new BackgroundJob(activity, job, dialog,
				handler));
		thread.start();
	}

	public static class BackgroundJob extends CropImgListenerActivity.LifeCycleAdapter implements
			Runnable {
		/**
		 * Unregisters from the activity and dismisses the dialog only while it still has a window.
		 */
		private final Runnable mCleanupRunner = new Runnable() {
			public void run() {
				mActivity.removeLifeCycleListener(BackgroundJob.this);
				if (mDialog.getWindow() != null)
					mDialog.dismiss();
			}
		};

		private final CropImgListenerActivity mActivity;
		private final ProgressDialog mDialog;
		private final Runnable mJob;
		private final Handler mHandler;

		public BackgroundJob(CropImgListenerActivity activity, Runnable job,
				ProgressDialog dialog, Handler handler) {
			mActivity = activity;
			mDialog = dialog;
			mJob = job;
			// Registers in the constructor, so the stop, start and destroy callbacks apply from
			// creation until cleanup.
			mActivity.addLifeCycleListener(this);
			this.mHandler = handler;
		}

		public void run() {
			try {
				mJob.run();
			} finally {
				// Posted in finally so the dialog closes on the UI thread even when the job
				// throws.
				mHandler.post(mCleanupRunner);
			}
		}

		public void onActivityDestroyed(CropImgListenerActivity activity) {
			mCleanupRunner.run();
			// Cleanup has just run directly, so any still-queued copy is dropped.
			mHandler.removeCallbacks(mCleanupRunner);
		}

		public void onActivityStopped(CropImgListenerActivity activity) {
			mDialog.hide();
		}

		public void onActivityStarted(CropImgListenerActivity activity) {
			mDialog.show();
		}
	}

	public boolean canCrop() {
		return mCrop != null && !mIsSavingPhone;
	}
	protected void cropAndSavePic(Listener<String> onSaveListener,Rect rect){
		// Makes canCrop report false until the save finishes.
		mIsSavingPhone = true;
		
		Rect cropRect = mCrop.getCropRect();

		// With no target rect the output matches the crop region pixel for pixel; a 300x200 crop
		// gives a 300x200 bitmap. A smaller target such as 150x100 scales the region down by half
		// through drawBitmap.
		if(rect == null){
			rect = new Rect(0, 0, cropRect.width(), cropRect.height());
		}
		Bitmap croppedImage = BitmapUtil
				.createBitmap(rect.width(),
						rect.height(), Bitmap.Config.RGB_565);
		{
			Canvas canvas = new Canvas(croppedImage);
			Rect dstRect = rect;

			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			canvas.drawBitmap(mBitmap, cropRect, dstRect, paint);
		}

		// bitmap 缓存到指定目录，路径返回给调用者
		saveDrawableToCache(croppedImage,onSaveListener);
		mIsSavingPhone = false;
	}

	private void saveDrawableToCache(Bitmap bitmap,Listener<String> onSaveListenr) {
		String filePath;
		
		filePath = BitmapUtil.saveTempPicToFilesDir(this, bitmap);
		//set Path
		if (onSaveListenr != null) {
			onSaveListenr.onUpdate(filePath);
		}
	}
	/**
	 * 将图片旋转90度，该动作需要放到cropAndSavePic之前
	 */
	protected void rotateToNormal(){
		Matrix matrix = new Matrix();
		matrix.setRotate(90);
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		// BitmapUtil.createBitmap gives null when out of memory; the retry then makes a half-size copy.
		Bitmap newBitMap = BitmapUtil.createBitmap(mBitmap,0,0,width,height,matrix,true);
		if(newBitMap == null){
			// The field persists, so each failed call halves again: the first failure scales by
			// 1/2, the next by 1/4.
			sampleSize *= 2;
			matrix.postScale((float)1/sampleSize, (float)1/sampleSize);
			newBitMap = BitmapUtil.createBitmap(mBitmap,0,0,width,height,matrix,true);
		}
		// The old bitmap is recycled only when a distinct replacement exists, so a failed retry
		// leaves mBitmap untouched.
		if(newBitMap != null && newBitMap != mBitmap){
			mBitmap.recycle();
			mBitmap = newBitMap;
		}
	}
	private int sampleSize = 1;
	protected void getBitmap(String path) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		TSLog.d("path:" + path);
		// Asks the library for a bitmap limited to 800 by 800 in its Fit mode, whatever the screen
		// size.
		mBitmap = com.tencent.snslib.util.BitmapUtil.loadBitmapFromFile(new File(path), 800, 800,
				com.tencent.snslib.util.BitmapUtil.ResizeMode.Fit);
		TSLog.d("bitmap:" + mBitmap);
		if(isRotateImage(path)){
			TSLog.d("rotate");
		}

	}
	

	
	private boolean isRotateImage(String filePath){
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION , ExifInterface.ORIENTATION_NORMAL);
			// True only for the 90-degree EXIF tag. A missing tag defaults to normal, and other
			// rotations or an IOException give false.
			return (rotation == ExifInterface.ORIENTATION_ROTATE_90);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	
	/**
	 * Does nothing when no bitmap is held. The image view is cleared before the bitmap is
	 * recycled, and any exception is printed and swallowed.
	 */
	public void releaseMemory(){
		if(mBitmap != null){
			try {
				mCropImageView.clear();
				mBitmap.recycle();
				mBitmap = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
