/*
 * Rounds the four corners of a mutable bitmap in place by erasing the area outside a quarter
 * circle at each corner. The radius is given in dp and converted to pixels once, and stored as
 * equal width and height. drawBitmap wraps the bitmap in a Canvas and draws one filled path per
 * corner with a DST_OUT paint, which clears destination pixels wherever the path is opaque.
 */
package com.tencent.qqpicshow.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.tencent.qqpicshow.Configuration;

public class RoundRectBitmapDrawer {
	Paint paint;
    int roundWidth;
    int roundHeight;

    public RoundRectBitmapDrawer(final int cornerRadius) {
        setRoundWidthAndHeight(cornerRadius);
        paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        // DST_OUT removes destination alpha where the source is drawn, so the white colour itself
        // never shows; only its full opacity matters.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setRoundWidthAndHeight(final int cornerRadius){
        float density = Configuration.getApplication().getResources().getDisplayMetrics().density;
        // The cast truncates: a radius of 5 at density 1.5 gives 7.5, which is stored as 7 px.
        roundWidth = (int)(cornerRadius * density);
        roundHeight = (int)(cornerRadius * density);
    }

	public void drawBitmap(final Bitmap bm) {
		// A Canvas over a bitmap requires the bitmap to be mutable, and the corners are cleared in
		// the bitmap itself.
		Canvas c = new Canvas(bm);
		
		drawLiftUp(c);
		drawLiftDown(c);
		drawRightDown(c);
		drawRightUp(c);
	}
	private void drawLiftUp(Canvas canvas) {
        Path path= new Path();
        // Each corner path runs from one tangent point to the corner, then to the other tangent
        // point, then back along the arc of a 2r box; here the arc starts at -90 degrees at (r,0)
        // and sweeps -90 to end at (0,r).
        path.moveTo(0, roundHeight);
        path.lineTo(0, 0);
        path.lineTo(roundWidth, 0);
        path.arcTo(new RectF(0, 0,roundWidth*2,roundHeight*2), -90, -90);
        path.close();
        canvas.drawPath(path, paint);
	}
	
	private void drawLiftDown(Canvas canvas) {
        Path path= new Path();
        path.moveTo(0, canvas.getHeight()-roundHeight);
        path.lineTo(0, canvas.getHeight());
        path.lineTo(roundWidth, canvas.getHeight());
        // The arc starts at 90 degrees at (r,h) and sweeps to 180 degrees at (0,h-r), inside the
        // bottom-left box.
        path.arcTo(new RectF(0,canvas.getHeight()-roundHeight*2,0+roundWidth*2,canvas.getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, paint);
	}
	
	private void drawRightDown(Canvas canvas) {

        Path path= new Path();
        path.moveTo(canvas.getWidth()-roundWidth, canvas.getHeight());
        path.lineTo(canvas.getWidth(), canvas.getHeight());
        path.lineTo(canvas.getWidth(), canvas.getHeight()-roundHeight);
        // The arc starts at 0 degrees at (w,h-r) and sweeps to 90 degrees at (w-r,h).
        path.arcTo(new RectF(canvas.getWidth()-(roundWidth*2),canvas.getHeight()-(roundHeight*2),canvas.getWidth(),canvas.getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, paint);	
	}
	
	private void drawRightUp(Canvas canvas) {
        Path path= new Path();
        path.moveTo(canvas.getWidth(), roundHeight);
        path.lineTo(canvas.getWidth(), 0);
        path.lineTo(canvas.getWidth()-roundWidth, 0);
        // The arc starts at -90 degrees at (w-r,0) and sweeps to 0 degrees at (w,r).
        path.arcTo(new RectF(canvas.getWidth()-roundWidth*2,0,canvas.getWidth(),roundHeight*2+0), -90, 90);
        path.close();
        canvas.drawPath(path, paint);
	}

}
