/*
 * Image view that draws one held bitmap itself through a translation matrix that accumulates
 * across doTranslate calls, and recycles the previously held bitmap when it is replaced or
 * cleared.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LbsImageView extends ImageView
{
	private Matrix matrix = new Matrix();
	private Bitmap bitmap;
	
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		// Super is not called, so only the held bitmap is drawn; passing the bitmap already held
		// keeps it unrecycled.
		if(bm == null)
		{
			if(bitmap!=null  &&  !bitmap.isRecycled())
			{
				bitmap.recycle();
			}
				
			bitmap = bm;
			invalidate();
			return;
		}
			
		if(bitmap != null  &&  bitmap != bm  &&  !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
		
		bitmap = bm;
		invalidate();
	}
	
	public LbsImageView(Context context)
	{
		super(context);
		
		
	}
	public LbsImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
    public LbsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	protected void onDraw(Canvas canvas) {

		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		
		canvas.drawBitmap(bitmap, matrix, paint);
	}
	
	public void doTranslate(float x, float y)
	{	
		// postTranslate adds to earlier offsets: two calls with (10, 0) shift the drawing 20 px
		// right.
		matrix.postTranslate(x, y);
		invalidate();
	}
}
