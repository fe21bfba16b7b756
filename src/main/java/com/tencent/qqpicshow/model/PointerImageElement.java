/*
 * Draws an image as a needle rotated according to a score passed in as an Integer through setData.
 * The score is clamped to 0 to 100 and mapped to 0 to 180 degrees about the point x,y. The element
 * offers no user action.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

public class PointerImageElement extends ImageElement {
    private int smileScore = 0;

    public PointerImageElement(JsonObject dataObject) {
        super(dataObject);
        subtype = 16;
    }

    @Override
    public boolean hasAction() {
        return false;
    }

    @Override
    public void setData(Object pdata, boolean isTemp) {
        if (pdata instanceof Integer) {
            this.smileScore = (Integer) pdata;
        }
    }

    @Override
    public boolean draw(Canvas canvas) {
        boolean result = false;

        if (Checker.isEmpty(pic) || "".equals(pic.trim())) {
            TSLog.v("draw pic type but pic url is null");
        } else {
            Bitmap bitmap = BitmapUtil.getBitmapFromLocalWithUrl(pic, 800, 800, false);
            if (bitmap == null) {
                ResourceManager.getInstance().setSDCardResourceDownloaded(pic, false);
                TSLog.v("draw lbs pic is null or recycled:" + pic);
            } else {
                // The longer bitmap side is used as the width and the shorter as the height. For
                // example, a 40x200 image counts as 200 wide and 40 high.
                int bitmap_width = bitmap.getWidth();
                int bitmap_height = bitmap.getHeight();
                int tmp = bitmap_width;
                if ( bitmap_height > bitmap_width ) {
                    bitmap_width = bitmap_height;
                    bitmap_height = tmp;
                }

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                // The clamping writes back into smileScore, so an out-of-range score stays clamped
                // after this draw.
                if(this.smileScore < 0)
                    this.smileScore = 0;
                if(this.smileScore > 100)
                    this.smileScore = 100;
                // 分数 0~100 对应旋转 0~180 度
                int degree = (180 * this.smileScore) / 100;
                canvas.save();
                canvas.rotate(degree, x, y);
                // Places the image so that its right edge is at x and it is vertically centred on
                // y, making x,y the pivot end of the needle. With the 200x40 example it lands at
                // (x-200, y-20).
                canvas.drawBitmap(bitmap, x - bitmap_width, y - bitmap_height / 2, paint);
                canvas.restore();
                result = true;
            }
        }
        return result;
    }
}
