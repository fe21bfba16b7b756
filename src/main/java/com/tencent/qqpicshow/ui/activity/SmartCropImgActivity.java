/*
 * Lets the user choose a crop region of one image, either square or 3:4 portrait, then saves it
 * and opens DressActivity with the saved file. onCreate loads the image named by getFilePath into
 * the crop view. The mode button toggles the shape and recentres the crop rectangle. The save
 * button crops on a background thread, then switches back through mHandler to release memory and
 * move on. getInitCrop supplies the first rectangle, and setCropModeImg sets the mode icon.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.ui.view.SmartCropImageView;
import com.tencent.qqpicshow.util.Util;

public class SmartCropImgActivity extends CropImgBaseActivity {
	private static final String TAG = "SmartCropImgActivity";

	private boolean mIsSquare = false;
	private ImageView mCropMode;
	private ImageView mCropImg;

	/**
	 * Returns the largest rectangle of the chosen shape that fits inside width by height, anchored
	 * at the origin. For 900x1000, 900*4=3600 exceeds 1000*3=3000, so the height limits it and the
	 * result is 750x1000; for 600x1000 the width limits it and gives 600x800; square mode uses the
	 * smaller side for both.
	 */
	public Rect getCropByRatioWithBitMap(boolean square, int width, int height) {
		int w, h;
		if (square)// 方形
		{
			w = h = Math.min(width, height);//取长的短边
		} else if(width * 4 > height *3){ //取高值小的
			h = height;
			w = h * 3 / 4;
		} else{
			w = width;
			h = w * 4 / 3;
		}
	    return new Rect(0, 0, w, h);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.smart_crop_img);
		
		mCropMode = (ImageView) findViewById(R.id.change_crop_mode);
		mCropImg = (ImageView) findViewById(R.id.save);
		mCropImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cropping and saving run off the UI thread; the result callback posts back to
				// mHandler so releaseMemory and the activity change run on the UI thread.
				new Thread(){
					public void run() {
						if (!canCrop())
							return;
						showWaitDialog("截图保存中，请稍后");
						cropAndSavePic(new Listener<String>() {
							public void onUpdate(final String path) {
								mHandler.post(new Runnable() {
									public void run() {
										releaseMemory();
										jump2PicEffectActivity(path);
									}
								});
							}
						}, null);
					}
				}.start();
			}
		});
		String mOriPicPath = getFilePath();
		// getBitmap runs before mBitmap is handed to the crop view below.
		getBitmap(mOriPicPath);

		mCropImageView = (SmartCropImageView) findViewById(R.id.image);

		mCropImageView.setImageBitmapResetBase(mBitmap, true);
		mCropImageView.mContext = this;

		findViewById(R.id.change_crop_mode).setOnClickListener(mChangeCropAreaListener);
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        showCropControl(false);
	}

	@Override
	public void setCropModeImg(boolean square)
	{
		// Takes the mode from the inherited mSquare field and shows the 1:1 or 4:3 icon to match
		// it.
		mIsSquare = mSquare;
		if (mIsSquare)
		{
			mCropMode.setImageResource(R.drawable.crop_mode_11_selector);
		} else
		{
			mCropMode.setImageResource(R.drawable.crop_mode_43_selector);
		}
	}

	/**
	 * Toggles the shape, then centres a fresh crop rectangle using the same fitting rule as
	 * getCropByRatioWithBitMap; for a 900x1000 bitmap in 3:4 mode the area is 750x1000 at x=75,
	 * y=0.
	 */
	private View.OnClickListener mChangeCropAreaListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mIsSquare = !mIsSquare;
			if (mIsSquare) {
				mCropMode.setImageResource(R.drawable.crop_mode_11_selector);
			} else {
				mCropMode.setImageResource(R.drawable.crop_mode_43_selector);
			}

			int w = mBitmap.getWidth();
			int h = mBitmap.getHeight();
			Rect imageRect = new Rect(0, 0, w, h);
			int x, y;
			int ww, hh;
			if (mIsSquare)// 方形
			{
				ww = hh = Math.min(w, h);//取长的短边
			} else if(w * 4 > h *3){ //取高值小的
				hh = h;
				ww = hh * 3 / 4;
			} else{
				ww = w;
				hh = w * 4 / 3;
			}
			x = (w - ww) / 2;
			y = (h - hh) / 2;
			RectF cropRect = new RectF(x, y, x + ww, y + hh);
			changeChropRect(cropRect);
		}
	};

	/**
	 * A null path means saving failed, and only a toast is shown; in both cases this activity
	 * finishes.
	 */
	private void jump2PicEffectActivity(String filePath) {
		if (filePath != null) {
			Intent intent = new Intent(this, DressActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("tempfilename", filePath);
			intent.putExtras(bundle);
			gotoActivity(intent);
		}
		else{
			Util.showToast(this, "无SD卡，截图失败!");
		}
		finish();
	}

	@Override
	public Rect getInitCrop(Boolean square, int w, int h)
	{
		return getCropByRatioWithBitMap(square, w, h);
	}

}
