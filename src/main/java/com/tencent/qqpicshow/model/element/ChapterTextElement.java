/*
 * Draws a text element along a circular arc, like a seal. The JSON "radius" is kept unscaled in
 * radius_. Each draw() call rebuilds position, font size and radius from the unscaled fields,
 * applies zoom, shrinks the text to fit the arc and renders it.
 */
package com.tencent.qqpicshow.model.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;

public class ChapterTextElement extends TextElement {

	protected int radius;
	/**
	 * Unscaled radius from the JSON. radius is recomputed from it on every draw, so zoom never
	 * compounds.
	 */
	protected int radius_;
	
	public ChapterTextElement(JsonObject dataObject) {
		super(dataObject);
		subtype = ELEMENT_SUBTYPE_CHAPTER;
		if (dataObject.has("radius")) {
			radius_ = radius = dataObject.get("radius").getAsInt();
		}
	}
	
	@Override
	public boolean draw(Canvas canvas, float zoom) {
		
		this.fontsize = fontsize_;
		radius = radius_;
		x =x_;
		y = y_;
		// Zoom values within 0.01 of 1, or not positive, leave the unscaled values in place.
		if (Math.abs(zoom - 1.0) > 0.01 && zoom > 0) {
			this.fontsize = Math.round(fontsize_ * zoom);
			radius = Math.round(radius_ * zoom);
			x = Math.round(x_ * zoom);
			y = Math.round(y_ * zoom);
		}

		Paint mPaint = new Paint();
		
		this.fontsize = getPositiveNum(this.fontsize, 1);
		mPaint.setColor(color);
		mPaint.setTextSize(this.fontsize);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		//TODO: 忽略fontpath
		if ((fontstyle & TEXTELEMENT_STYLE_BOLD) != 0) {
			mPaint.setFakeBoldText(true);
		}
		if ((fontstyle & TEXTELEMENT_STYLE_ITALIC) != 0) {
			mPaint.setTextSkewX(-0.5f);
		}
		if ((fontstyle & TEXTELEMENT_STYLE_UNDERLINE) != 0) {
			mPaint.setUnderlineText(true);
		}
		
		canvas.translate(0, 0);
		// Returns false for null text after the paint has been set up, so nothing is drawn.
		if (text == null) {
			return false;
		}
		if (maxnum > 0) {
			// Truncation writes back into the text field and appends an ellipsis, so the shortened
			// text persists after this call.
			if (text.length() > maxnum)
				text = text.substring(0, maxnum) + "\u2026";
		}
		
		
		int _w = (int) mPaint.measureText(text); 
		// The allowed text width is 5×radius. The 270° arc below is about 4.71×radius long.
		int needw = radius * 5;//TODO：需要用radius表示
		int fontsize = this.fontsize;
		if (needw < _w) {
			// Shrinks the font in proportion to the overflow. For example, size 30, needw 100 and
			// measured 150 gives 30*100/150-1 = 19.
			mPaint.setTextSize(this.fontsize * needw / _w - 1);
			_w = (int) mPaint.measureText(text);
		}
		
	    
	    RectF rect = new RectF(x - radius, y - radius, x + radius, y + radius);  
	    
	    /* 
	     * 初始化一个路径 
	     */  
	    Path path = new Path();  
	  
	    /* 
	     * 添加文字所沿的圆弧 
	     */  
	    path.addArc(rect, 135.0f, 270.0f);
	    // The arc starts at 135° (lower left) and sweeps 270° clockwise over the top to 45°,
	    // leaving the bottom open. Centre alignment puts the text's middle at the top of the arc.
	    mPaint.setTextAlign(Paint.Align.CENTER);
	    canvas.drawTextOnPath(text, path, 0,0, mPaint);
		return true;
	}

	
	@Override
	public String getActionName() {
		return Configuration.getApplication().getString(R.string.actionname_chapter);
	}
	
}
