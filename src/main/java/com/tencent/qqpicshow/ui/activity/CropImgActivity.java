/*
 * Lets the user crop a loaded photo to one of three aspect boxes, rotate it, save it or cancel
 * back to the camera screen. onCreate loads the bitmap through the base class, picks the starting
 * box from the bitmap's shape and wires the buttons. The crop view asks cropRectComputer for its
 * rectangle, which is derived from modeIndex, so changing the mode is just moving the index and
 * calling clipview.updateView(). Saving runs on a worker thread and then hops back to the UI
 * thread to hide the wait dialog and open DressActivity with the saved path.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ui.view.CropRectView;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;

public class CropImgActivity extends CropBaseActivity{
	private ImageView mCancelImg;
	private ImageView mCropMode;
	ImageView mConfirmImg;
	private ImageView mLeftRotateImg;
	private ImageView mRightRotateImg;
	/**
	 * Indexed by modeIndex; computeCurrentRect and initModeButtonUI compare against these exact
	 * strings, so renaming an entry sends it to the else branch.
	 */
	String[] mModeArray = { "4:3","1:1","3:4" };
	
	/**
	 * Starts at the "1:1" entry; onCreate overrides it through initCropMode before any button is
	 * shown.
	 */
	private int modeIndex = 1;
	
	private CropRectView.CropViewConfiguration cropRectComputer = new CropRectView.CropViewConfiguration(){
		@Override
		public Rect computeCropRect(int width,int height) {
			return computeCurrentRect(width,height);
		}
		@Override
		public boolean useMaxScale() {
			return false;
		}
	};
	
	private View.OnClickListener onSaveClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			showWaitDialog("截图保存中,请稍候...");
			new Thread(){
				public void run() {
					// Gives this worker thread a message queue, which the new Handler() below
					// needs; Looper.loop() then blocks until the posted quit runs.
					Looper.prepare();
					
					final Bitmap fianBitmap = getCropBitmap(0);
					String path = saveDrawableToCache(fianBitmap);
					
					if (fianBitmap != null) {
						fianBitmap.recycle();
					}
					// The path may be null; jump2PicEffectActivity turns that into a toast and
					// still finishes the activity.
					onSavePicSuccess(path);
					
					// Ends the loop once the messages already queued have been handled.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							Looper.myLooper().quit();
						}
					});
					Looper.loop();
				}
			}.start();

		}
	};
	
	private View.OnClickListener onChangeCropModeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Cycles through the three modes, then refreshes the button icon and asks the crop
			// view to fetch a new rectangle from cropRectComputer.
			rollModeIndex();
			initModeButtonUI();
			clipview.updateView();
		}
	};
	
	private View.OnClickListener onLeftRotateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Replaces mBitmap with the rotated result before redisplaying it, so later crops work
			// on the rotated image.
			mBitmap = rotateImg(-90, mBitmap);
			mSrcImg.setImageBitmap(mBitmap);
		}
	};
	
	private View.OnClickListener onRightRotateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mBitmap = rotateImg(90, mBitmap);
			mSrcImg.setImageBitmap(mBitmap);
		}
	};
	private View.OnClickListener onCancelClickListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CropImgActivity.this,CameraActivity.class);
			gotoActivity(intent);
			finish();
		}
	};
	private void initLogicUI(){
		mConfirmImg = ((ImageView)findViewById(R.id.save));
		mConfirmImg.setOnClickListener(onSaveClickListener);
		
		mCropMode = ((ImageView)findViewById(R.id.change_crop_mode));
		initModeButtonUI();
		mCropMode.setOnClickListener(onChangeCropModeClickListener);
		
		mLeftRotateImg = ((ImageView)findViewById(R.id.left_rotate));
		mRightRotateImg = (ImageView)findViewById(R.id.right_rotate);
		mLeftRotateImg.setOnClickListener(onLeftRotateListener);
		mRightRotateImg.setOnClickListener(onRightRotateListener);
		
		mCancelImg = (ImageView)findViewById(R.id.cancel);
		mCancelImg.setOnClickListener(onCancelClickListen);
	}
	/**
	 * Square bitmaps get "1:1" (index 1), wider ones index 2 ("3:4", the widest box) and taller
	 * ones index 0 ("4:3", the tallest box).
	 */
	private void initCropMode(int width,int height){
		if(width == height){
			modeIndex = 1;
		}else if(width > height){
			modeIndex = 2;
		}else{
			modeIndex = 0;
		}
	}
	
	@Override
	public CropRectView.CropViewConfiguration getCropRectComputer(){
		return cropRectComputer;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_crop_img);
		
		showWaitDialog("加载图片中,请稍候...");
		boolean success = initBitmapAndCropView();
		if(success){
			initCropMode(mBitmap.getWidth(),mBitmap.getHeight());
			initLogicUI();
		}else{
			Util.showToast(this, "无SD卡，截图失败.");
			finish();
		}
	}
	private void jump2PicEffectActivity(String path){
		if(path != null){
			Intent intent = new Intent(CropImgActivity.this,DressActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("tempfilename", path);
			intent.putExtras(bundle);
			gotoActivity(intent);
		}else{
			Util.showToast(this, "无SD卡，截图失败!");
		}
		// Runs on both branches, so the activity closes whether or not a path was saved.
		finish();
	}
	//jump to pic effect activity
	private void onSavePicSuccess(final String path){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideWaitDialog();
				jump2PicEffectActivity(path);
			}
		});
	}

	@Override
	protected void onDestroy() {
		mBitmap.recycle();
		mBitmap = null;
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Every box spans from width/20 to width*19/20 and is centred vertically. For width 400 and
	 * height 800 it runs from x 20 to 380, 360 wide; "4:3" gives top 160 and bottom 640 (480
	 * tall), "1:1" gives 220 to 580 (360 tall), and "3:4" gives 265 to 535 (270 tall).
	 */
	private Rect computeCurrentRect(int width,int height){
		TSLog.d("width:" + width + "height:" + height);
		Rect realCropRect = null;
		String cropMode = mModeArray[modeIndex];
		if(cropMode.equals("4:3")){
			realCropRect = new Rect(width/20,height/2 - width * 9 / 15,width * 19 / 20,height/2 + width * 9 / 15);
		}else if(cropMode.equals("1:1")){
			realCropRect = new Rect(width/20,height/2 - width * 9 / 20,width * 19 / 20,height/2 + width * 9 / 20);
		}else{
			realCropRect = new Rect(width/20,height/2 - width * 27 / 80,width * 19 / 20,height/2 + width * 27 / 80);
		}
		return realCropRect;
	}

	private void rollModeIndex(){
		// Steps 1 to 2 to 0 and back to 1, wrapping at the array length.
		modeIndex = (modeIndex + 1) % mModeArray.length;
	}
	
	
	/**
	 * 初始化裁剪模式选择按钮UI*/
	
	public void initModeButtonUI(){
		if(mModeArray[modeIndex].equals("4:3")){
			mCropMode.setImageResource(R.drawable.crop_mode_43_selector);
		}else if(mModeArray[modeIndex].equals("1:1")){
			mCropMode.setImageResource(R.drawable.crop_mode_11_selector);
		}else{
			mCropMode.setImageResource(R.drawable.crop_mode_34_selector);
		}
	}
}
