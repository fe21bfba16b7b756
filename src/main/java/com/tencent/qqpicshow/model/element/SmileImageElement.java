/*
 * Draws a score gauge in three layers: a fill rectangle whose height grows with the score from
 * setData, then the gauge bitmap over it, then a top layer. The top layer is the score as centred
 * text, or a second default bitmap when the score is the default or negative. Colours, font size
 * and the default image URL come from the JSON object in the constructor. On every call, draw
 * rescales position, font size and bitmap sizes from the unscaled fields.
 */
package com.tencent.qqpicshow.model.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.ui.view.DetectionView;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.util.List;

public class SmileImageElement extends ImageElement {
	private int fillcolor = 0xffff1493;
	private int fontsize = 38;
	private int textcolor = 0xffffffff;
	/**
	 * Unscaled font size; draw derives fontsize from it on each call, so repeated scaling does not
	 * compound.
	 */
	private int fontsize_ = 38;
	private String defaulturl;
	private int smileScore = DetectionView.defaultScore;
	public SmileImageElement(JsonObject dataObject) {
		super(dataObject);
		subtype = ELEMENT_SUBTYPE_SMILE;
		
		// Both colours share one try block, so a bad fillcolor leaves textcolor unparsed, and both
		// keep their defaults.
		try {
			if(dataObject.has("fillcolor")) {
				fillcolor = Color.parseColor(dataObject.get("fillcolor").getAsString());
			}
			if(dataObject.has("textcolor")) {
				textcolor = Color.parseColor(dataObject.get("textcolor").getAsString());
			}
		} catch (IllegalArgumentException e) {
            TSLog.w("fillcolor or textcolor parseColor failed.");
			e.printStackTrace();
		}

		if(dataObject.has("fontsize")) {
			fontsize = fontsize_ = dataObject.get("fontsize").getAsInt();
		}
		if(dataObject.has("defaulturl")) {
			defaulturl = dataObject.get("defaulturl").getAsString();
		}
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
	public List<String> getUrlList() {
		List<String> itemList = super.getUrlList();
		// With no defaulturl in the JSON, the appended entry is null.
		itemList.add(defaulturl);
		return itemList;
	}

	@Override
	public boolean draw(Canvas c, float scale) {

		x = x_;
		y = y_;
		fontsize = fontsize_;

		if(Math.abs(scale - 1) > 0.01 && scale > 0) {
			x = Math.round(x_ * scale);
			y = Math.round(y_ * scale);
			fontsize = Math.round(fontsize_ * scale);
		}

		if ((!Checker.isEmpty(pic)) && (!"".equals(pic.trim()))) {
			Bitmap bitmap = BitmapUtil.getBitmapFromLocalWithUrl(pic, 800, 800, false);
			if (bitmap == null) {
				ResourceHelpManager.getInstance().setSDCardResourceDownloaded(pic, false);
                TSLog.v("draw lbs pic is null or recycled:" + pic);
				return false;
			}
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
            if(Math.abs(scale - 1) > 0.01 && scale > 0) {
                w = Math.round(w * scale);
                h = Math.round(h * scale);
                w = getPositiveNum(w, 1);
                h = getPositiveNum(h, 1);
            }
			Paint p = new Paint();
			
			//先填充
			if (smileScore > 0) {
				p.setColor(fillcolor);
				p.setAntiAlias(true);
				p.setStyle (Paint.Style.FILL);
				
				// The fill covers the bottom score percent of the bitmap, inset one pixel on each
				// side: with h = 200 and score 25, its top is y + 150 + 1.
				if (smileScore < 100)
					c.drawRect(new RectF(x + 1, y + (100 - smileScore) * h / 100 + 1, x + w - 1, y + h - 1), p);
				else 
					c.drawRect(new RectF(x + 1, y + 1, x + w - 1, y + h - 1), p);
				// Clears the fill colour and style so the bitmap is drawn with a plain paint.
				p.reset();
			}
			
			p.setFilterBitmap(true);
			p.setAntiAlias(true);
			
			c.drawBitmap(bitmap, null, new Rect(0 + x, 0 + y, 0 + x + w, 0 + y
					+ h), p);
			
			bitmap.recycle();
			
			// The default image replaces the number when the score is still the detector's default
			// or is negative. Only scores above zero get a fill.
			if (smileScore == DetectionView.defaultScore || smileScore < 0) {
				if ((!Checker.isEmpty(defaulturl)) && (!"".equals(defaulturl.trim()))){
					Bitmap defaultBitmap = BitmapUtil.getBitmapFromLocalWithUrl(defaulturl, 800, 800, false);
					if (defaultBitmap == null || defaultBitmap.isRecycled()) {
						ResourceHelpManager.getInstance().setSDCardResourceDownloaded(defaulturl, false);
						TSLog.v("draw smile defaulturl is null or recycled:" + defaulturl);
						// The gauge bitmap and any fill are already on the canvas when this
						// returns false.
						return false;
					}

					int w1 = defaultBitmap.getWidth();
					int h1 = defaultBitmap.getHeight();
					if(Math.abs(scale - 1) > 0.01 && scale > 0) {
						w1 = Math.round(w1 * scale);
						h1 = Math.round(h1 * scale);
						w1 = getPositiveNum(w1, 1);
						h1 = getPositiveNum(h1, 1);
					}

					c.drawBitmap(defaultBitmap, null, new Rect(0 + x, 0 + y, 0 + x + w1, 0 + y + h1), p);
					defaultBitmap.recycle();
				} else {
                    TSLog.v("draw defaulturl type but defaulturl url is null");
					return false;
				}
			} else {
				p.setColor(textcolor);
				p.setTextSize(fontsize);
				p.setTextAlign(Paint.Align.CENTER);
				// center the score text vertically inside the bitmap
				Paint.FontMetrics fm = p.getFontMetrics();
			    float fontHeight = fm.bottom - fm.top;
			    // Places the baseline so the text's top-to-bottom box is centred in h: with h =
			    // 100, font height 40 and bottom 8, the baseline is 100 - 30 - 8 = 62.
			    float textBaseY = h - (h - fontHeight) / 2 - fm.bottom; 
				
				c.drawText(String.valueOf(smileScore), w / 2 + x, textBaseY + y, p);

			}

			return true;
		} else {
            TSLog.v("draw pic type but pic url is null");
			return false;
		}

	}

}
