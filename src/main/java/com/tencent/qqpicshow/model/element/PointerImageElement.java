/*
 * Draws a pointer bitmap rotated about the element's anchor point by an angle taken from a score
 * passed in through setData. draw scales the anchor and the bitmap size, then loads the image from
 * local storage. If loading fails it marks the resource as not downloaded and returns false, so
 * the caller knows nothing was drawn.
 */
package com.tencent.qqpicshow.model.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

public class PointerImageElement extends ImageElement {
	private int smileScore = 0;
	public PointerImageElement(JsonObject dataObject) {
		super(dataObject);
		subtype = ELEMENT_SUBTYPE_POINTER;
	}

    @Override
    public boolean hasAction() {
        return false;
    }

	@Override
	public void setData(Object data, boolean isShare) {
		if (data instanceof Integer)
			smileScore = ((Integer) data).intValue();
	}

	@Override
	public boolean draw(Canvas c, float scale) {
		x = x_;
		y = y_;
		if(!Util.isFloatEqual(scale, 1.0f) && scale > 0) {
			x = Math.round(x_ * scale);
			y = Math.round(y_ * scale);
		}

		if ((!Checker.isEmpty(pic)) && (!"".equals(pic.trim()))) {
			Bitmap bitmap = BitmapUtil.getBitmapFromLocalWithUrl(pic, 800, 800, false);
			if (bitmap == null) {
				ResourceHelpManager.getInstance().setSDCardResourceDownloaded(pic, false);
                TSLog.v("draw lbs pic is null or recycled:" + pic);
				return false;
			}
			int tmp;
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
            // Swapping makes w the longer side, so the pointer is always laid out horizontally
            // before rotation.
            if(h > w){
                tmp = w;
                w = h;
                h = tmp;
            }
            if(Math.abs(scale - 1) > 0.01 && scale > 0) {
                w = Math.round(w * scale);
                h = Math.round(h * scale);
                w = getPositiveNum(w, 2);
                h = getPositiveNum(h, 2);
            }
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			if (smileScore < 0)
				smileScore = 0;
			if (smileScore > 100)
				smileScore = 100;
			
			// rotate the pointer around (x, y): score 0..100 maps to 0..180 degrees
			c.save();
			// The angle uses integer arithmetic: score 50 gives 90 degrees, and score 33 gives
			// 5940/100 = 59. The destination rect spans x - w to x and is centred on y, so the
			// pointer extends to the left of the pivot. save and restore keep the rotation off
			// later drawing.
			c.rotate(smileScore * 180 / 100, x, y);
			c.drawBitmap(bitmap, null, new Rect(x - w, y - h / 2, x, y + h / 2), p);
			bitmap.recycle();
			c.restore();
			return true;
		} else {
            TSLog.v("draw pic type but pic url is null");
			return false;
		}

	}

}
