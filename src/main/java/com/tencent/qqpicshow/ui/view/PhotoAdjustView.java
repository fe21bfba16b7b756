/*
 * Shows the inherited mBitmap through the inherited matrix and paint. Separately, it loads a mask
 * image and works out mMaskRectF, the rectangle where that mask fits centred inside a dstWidth ×
 * dstHeight area with its aspect ratio kept. onDraw paints only mBitmap. doRelease recycles the
 * mask and tips bitmaps.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

public class PhotoAdjustView extends DressBgImageView
{
	public RectF mMaskRectF = null;
	private Bitmap mMaskBitmap = null;
	private Bitmap mTipsBitmap = null;
	
	public PhotoAdjustView(Context context)
	{
		super(context);
    }

	public PhotoAdjustView(Context context, AttributeSet attrs)
	{
        super(context, attrs);

    }
	
	public PhotoAdjustView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
    protected void onDraw(Canvas canvas)
    {
		if (mBitmap != null && !mBitmap.isRecycled())
		{
			canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		}
    }
		
	/**
	 * A null or blank url recycles and clears the current mask bitmap, but leaves mMaskRectF at
	 * its previous value and does not invalidate.
	 */
	public void setMaskBitmap(String url, final int dstWidth, final int dstHeight)
	{				
		if (Checker.isEmpty(url) || "".equals(url.trim()))
		{
			TSLog.v("draw defaulturl type but defaulturl url is null");
			
			if(mMaskBitmap != null && !mMaskBitmap.isRecycled())
			{
				mMaskBitmap.recycle();					
			}
			
			mMaskBitmap = null;
		}
		else
		{			
			mMaskBitmap = BitmapUtil.getBitmapFromLocalWithUrl(url, 800, 800, false);

			if (mMaskBitmap != null && !mMaskBitmap.isRecycled())
			{											
				int bitmap_Width = mMaskBitmap.getWidth();
		    	int bitmap_height = mMaskBitmap.getHeight();
		
		    	// 方向换算  如果利用瘦长的预览区域显示胖子 则需要调整
				float sx;
				
				// Takes the smaller of the two scale ratios so the whole bitmap fits. For a
				// 400×800 target and a 200×200 bitmap, the height ratio 4 beats the width ratio 2,
				// so sx = 2. The scaled width of 400 fills dstWidth, so the else branch gives
				// leftHeight 400 and a rect of (0,200,400,600).
				if ((float)dstHeight / bitmap_height > (float)dstWidth / bitmap_Width)
				{
					sx = (float)dstWidth / bitmap_Width;
				}
				else
				{
					sx = (float)dstHeight / bitmap_height;
				}	
				
				if (bitmap_Width * sx < dstWidth)
				{
					// 左右对其
					float leftWidth = dstWidth - bitmap_Width * sx;
					mMaskRectF = new RectF(leftWidth / 2, 0, dstWidth - leftWidth / 2, dstHeight);
				}
				else
				{
					// 上下对齐
					float leftHeight = dstHeight - bitmap_height * sx;
					mMaskRectF = new RectF(0, leftHeight / 2, dstWidth, dstHeight - leftHeight / 2);
				}															
			}
			else
			{
				// When loading fails, the url's SD-card resource is marked as not downloaded.
				ResourceHelpManager.getInstance().setSDCardResourceDownloaded(url, false);
				
				TSLog.v("draw url is null or recycled:" + url);
			}
			
			invalidate();						
		}

	}


	
  	/**
  	 * Each bitmap is recycled and nulled only when it is still live, so repeated calls do nothing
  	 * further.
  	 */
  	public void doRelease()
  	{  		
  		if (mMaskBitmap != null && !mMaskBitmap.isRecycled())
		{
			mMaskBitmap.recycle();
			mMaskBitmap = null;	
		}

  		if (mTipsBitmap != null && !mTipsBitmap.isRecycled())
  		{
			mTipsBitmap.recycle();
			mTipsBitmap = null;
  		}
  	}

}
