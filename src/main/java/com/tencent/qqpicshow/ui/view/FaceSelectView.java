/*
 * Draws a bitmap scaled to fit inside a target area and centred there, with an optional tips image
 * pinned near the bottom. init takes the bitmap, releasing any earlier one, and computes
 * mMaskRectF, the box onDraw draws it into. initTipsBitmap decodes the tips image and places it in
 * its own rectangle. doRelease frees only the face bitmap.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;

public class FaceSelectView extends View {

	protected Paint paint = new Paint();

	private Context ctx;

	private Bitmap mFaceFeatureBmp;
	/**
	 * Destination box for the face bitmap, public and also read through getMaskRectFHeight.
	 */
	public RectF mMaskRectF = null;//用于显示人脸的特征图

	private Bitmap tipsBitmap;
	private RectF tipsRectF;

	public FaceSelectView(Context context) {
		super(context);
		ctx = context;
	}

	public FaceSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	public FaceSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Skips drawing once doRelease has recycled the bitmap.
		if (mFaceFeatureBmp != null && !mFaceFeatureBmp.isRecycled()) {
			Rect rect = new Rect(0, 0, mFaceFeatureBmp.getWidth(),
					mFaceFeatureBmp.getHeight());
			canvas.drawBitmap(mFaceFeatureBmp, rect, mMaskRectF, paint);
		}

		if (tipsBitmap != null && !tipsBitmap.isRecycled() && tipsRectF != null) {
			Rect rect = new Rect(0, 0, tipsBitmap.getWidth(),
					tipsBitmap.getHeight());
			canvas.drawBitmap(tipsBitmap, rect, tipsRectF, paint);
		}

	}

	/**
	 * The tips image spans the width minus 20dp on each side, sits 5dp above the bottom, and keeps
	 * its aspect ratio with integer division. A 400x100 image with dstwidth 720 and a 40px margin
	 * gets width 640 and height 100*640/400=160.
	 */
	public void initTipsBitmap(int dstwidth, int dstheight) {
		
		tipsBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.dmotion_tips);
		int width_left = Util.dip2px(ctx, 20);
		int bottom_left = Util.dip2px(ctx, 5);
		float dstHeight = (float) (tipsBitmap.getHeight() * (dstwidth
				- width_left * 2) / tipsBitmap.getWidth());
		tipsRectF = new RectF(width_left, dstheight - bottom_left - dstHeight,
				dstwidth - width_left, dstheight - bottom_left);
	}

	public void doRelease() {
		if (mFaceFeatureBmp != null && !mFaceFeatureBmp.isRecycled()) {
			Log.i("faceselectview", "doRelease");
			mFaceFeatureBmp.recycle();
			mFaceFeatureBmp = null;
		}

	}

	/**
	 * A null bitmap is logged and the current one is kept. Otherwise the passed bitmap becomes
	 * owned here, and a later doRelease recycles it.
	 */
	public void init(Bitmap bitmap,
			int dstWidth, int dstHeight) {
		if (bitmap == null) {
			TSLog.e("bitmap is null");
			return;
		}
		doRelease();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setSubpixelText(true);
		paint.setDither(true);
		if(mFaceFeatureBmp != null && !mFaceFeatureBmp.isRecycled()){
			mFaceFeatureBmp.recycle();
			mFaceFeatureBmp = null;
		}

		mFaceFeatureBmp = bitmap;

		int bitmap_Width = mFaceFeatureBmp.getWidth();
		int bitmap_height = mFaceFeatureBmp.getHeight();

		float sxy;//放大处理的比例

		//选取较小的比例，使整幅图能放进目标区域
		if ( (float)dstHeight / (float) bitmap_height > (float)dstWidth / (float)bitmap_Width ){
			sxy = (float)dstWidth / (float)bitmap_Width;
		}else{
			sxy = (float)dstHeight / (float)bitmap_height;
		}

		//保证至少有一个边等于要放大到的数值，确定mask的大小
		if( (float)dstHeight / (float) bitmap_height < (float)dstWidth / (float)bitmap_Width ){
			float bitmap_x = (float)dstWidth - (float)bitmap_Width*sxy;
			mMaskRectF = new RectF(bitmap_x/2, 0, dstWidth-bitmap_x/2, dstHeight);
		}else{
			float bitmap_y = (float)dstHeight - (float)bitmap_height*sxy;
			mMaskRectF = new RectF(0, bitmap_y/2, dstWidth, dstHeight-bitmap_y/2);
		}
		invalidate();
	}

	public float getMaskRectFHeight() {
		return mMaskRectF != null ? mMaskRectF.height() : 0;
	}

}
