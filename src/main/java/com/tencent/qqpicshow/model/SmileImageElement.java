/*
 * Draws a score gauge: a colour fill rising from the bottom in proportion to the score, then the
 * gauge image, then either the score as centred text or, for the default or a negative score, an
 * overlay image from defaulturl. Colours and font size come from the JSON, and the score arrives
 * as an Integer through setData.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.ui.view.DetectionView;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.util.List;

public class SmileImageElement extends ImageElement {
    private String defaulturl;
    private int fillcolor = 0xFFFF1493;
    private int textcolor = 0xFFFFFFFF;
    private int fontsize = 38;
    private int smileScore = DetectionView.defaultScore;

    public SmileImageElement(JsonObject dataObject) {
        super(dataObject);
        subtype = 17;
        // Both colours share one try block, so a bad fillcolor also leaves textcolor at its
        // default. Each failure is only logged.
        try
        {
            if (dataObject.has("fillcolor")) {
                fillcolor = Color.parseColor(dataObject.get("fillcolor").getAsString());
            }
            if (dataObject.has("textcolor")) {
                textcolor = Color.parseColor(dataObject.get("textcolor").getAsString());
            }
        }catch(IllegalArgumentException e){
            TSLog.w("fillcolor or textcolor parseColor failed.");
            e.printStackTrace();
        }

        if (dataObject.has("fontsize")) {
            fontsize = dataObject.get("fontsize").getAsInt();
        }

        if (dataObject.has("defaulturl"))
            defaulturl = dataObject.get("defaulturl").getAsString();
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
    public List<String> getUrlList() {
        List<String> result = super.getUrlList();
        // defaulturl is appended even when absent, so the list can end with null.
        result.add(defaulturl);
        return result;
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
                int bitmap_width = bitmap.getWidth();
                int bitmap_height = bitmap.getHeight();

                Paint paint = new Paint();

                // 按分数从底部填充背景色
                if (this.smileScore > 0) {
                    paint.setColor(this.fillcolor);
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    if( this.smileScore < 100) {
                        Rect mClipRect = new Rect();
                        mClipRect.left = x+1;
                        // Example: with a bitmap height of 200 and a score of 30, the top is y +
                        // 70*200/100 + 1 = y + 141, filling the bottom 30 percent. The rectangle
                        // is inset by 1 pixel on each side.
                        mClipRect.top = y + (100 - this.smileScore) * bitmap_height/100 + 1;
                        mClipRect.right = x + bitmap_width - 1;
                        mClipRect.bottom = y + bitmap_height - 1;
                        RectF rRectClip = new RectF(mClipRect);
                        canvas.drawRect(rRectClip, paint);
                    } else {
                        // Any score of 100 or more fills the whole box.
                        Rect mClipRect = new Rect();
                        mClipRect.left = x+1;
                        mClipRect.top = y + 1;
                        mClipRect.right = x + bitmap_width - 1;
                        mClipRect.bottom = y + bitmap_height - 1;
                        RectF rRectClip = new RectF(mClipRect);
                        canvas.drawRect(rRectClip, paint);
                    }
                    paint.reset();
                }

                paint.setFilterBitmap(true);
                paint.setAntiAlias(true);
                canvas.drawBitmap(bitmap, x, y, paint);

                // The text is drawn for every non-negative score except the default one, including
                // scores above 100.
                if (this.smileScore != DetectionView.defaultScore && this.smileScore >= 0) {
                    paint.setColor(this.textcolor);
                    paint.setTextSize(fontsize);
                    paint.setTextAlign(Paint.Align.CENTER);

                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    float fontHeight = fontMetrics.bottom - fontMetrics.top;

                    // Centres the font box vertically inside the bitmap. Example: height 200, font
                    // top -36 and bottom 10 give fontHeight 46 and a baseline of 200 - 77 - 10 =
                    // 113.
                    float textBaseY = bitmap_height - (bitmap_height - fontHeight) / 2 - fontMetrics.bottom;
                    canvas.drawText(String.valueOf(this.smileScore), x + bitmap_width / 2, y + textBaseY, paint);
                } else {
                    if (Checker.isEmpty(defaulturl) || "".equals(defaulturl.trim())){
                        TSLog.v("draw defaulturl type but defaulturl url is null");
                        // Returns false even though the fill and gauge have already been drawn on
                        // the canvas.
                        return false;
                    } else {
                        Bitmap tmp_bitmap = BitmapUtil.getBitmapFromLocalWithUrl(defaulturl, 800, 800, false);
                        if (tmp_bitmap == null || tmp_bitmap.isRecycled()) {
                            ResourceManager.getInstance().setSDCardResourceDownloaded(defaulturl, false);
                            TSLog.v("draw smile defaulturl is null or recycled:" + defaulturl);
                            return false;
                        }
                        canvas.drawBitmap(tmp_bitmap, x, y, paint);
                    }
                }
                canvas.save();
                result = true;
            }
        }
        return result;
    }
}
