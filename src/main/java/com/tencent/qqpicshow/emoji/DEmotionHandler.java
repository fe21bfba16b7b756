/*
 * Prepares the face bitmap and outline arrays for emoji building, hands them to EmojiLoader, and
 * reports 0 or -1 to the listener. Photos (type 0) load outlines from history and decode the image
 * right away; other types ask EmojiHelper to save a face image and continue in OnFaceSaved.
 */
package com.tencent.qqpicshow.emoji;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.qqpicshow.listener.OnFaceSavedListener;
import com.tencent.qqpicshow.model.HistoryOutlines;
import com.tencent.qqpicshow.util.BitmapUtil;

import java.io.File;

/**
 * 准备表情参数类
 *
 */

public class DEmotionHandler implements OnFaceSavedListener {
	
	private String mPhotoPath = null;
	private int mMaskId = -1;	
	private float[][] mOutlines = null;
	private Bitmap[] mBitmaps = null;
	int mType = 0;
	private OnDemotionPreparedListener mCallback=null;
	
	public DEmotionHandler(String photoPath,int maskId,int type){
		this.mPhotoPath = photoPath;
		this.mMaskId = maskId;
		this.mType = type;
		
		// Only index 0 of each two-slot array is filled by this class.
		mOutlines  = new float[2][];
		mBitmaps = new Bitmap[2];
		if(TextUtils.isEmpty(mPhotoPath) || mMaskId < 0 || type < 0){
			doCallback(-1);
		}
	}
	public void setCallback(OnDemotionPreparedListener callback){
		this.mCallback = callback;
	}

	@Override
	public void OnFaceSaved(Bitmap faceImg, int maskId) {
		if(faceImg == null){
			doCallback(-1);
		}else{
			mOutlines[0] = EmojiHelper.getInstance().getOutlinesByHeadId(maskId);
			mBitmaps[0] = faceImg;
			EmojiLoader.getInstance().prepareTaskParam(mBitmaps, mOutlines);
			doCallback(0);
		}
	}
	public void prepareParam() {
		if(mType == 0){//照片
			HistoryOutlines ol = EmojiHelper.getInstance().getOutlinesFromHistory(mPhotoPath);
			if(ol != null){
				mOutlines[0] = EmojiHelper.getInstance().getOutlinesByHeadId(ol.faceIndex);
			}
			// Decodes the photo through BitmapUtil with limits of 800 and 800; if either the
			// outlines or the bitmap is missing, the result is -1.
			Bitmap faceBitmap = BitmapUtil.getBitmapFromFile(new File(mPhotoPath), 800, 800, false);
			mBitmaps[0] = faceBitmap;
			
			if(mOutlines[0] != null && mBitmaps[0] != null ){
				EmojiLoader.getInstance().prepareTaskParam(mBitmaps, mOutlines);
				doCallback(0);
			}else{
				doCallback(-1);
			}

		}else{//涂鸦
			EmojiHelper.getInstance().saveFaceImg(mPhotoPath, mMaskId,this);
		}
	}
	private void doCallback(int errorCode) {
		if(mCallback != null){
			mCallback.OnDemotionPrepared(errorCode);
		}
	}
	
}
