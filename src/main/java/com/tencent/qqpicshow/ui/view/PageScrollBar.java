package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageScrollBar extends View {

	private final int MIN_SIZE = 24;
	public int size = 4;
	public int current = 0;
	public int moved = 0;// scroll progress in percent of one step, negative when moving back

	private Paint mPaint;

	public PageScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setColor(0xff2675F3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(0xff2C3036);

		int wBar = 0;
		float step = 0;
		float offset = 0;
		int startX = 0;
		// With zero or one page, only the background is drawn.
		if (size > 1) {
			// The bar is one page's share of the width, but never less than MIN_SIZE. For example,
			// w=400 and size=4 give wBar=100 and step=(400-100)/3=100, so moved=50 on page 1 puts
			// startX at 150.
			wBar = w / size;
			if (wBar < MIN_SIZE) {
				wBar = MIN_SIZE;
			}
			step = (float) (w - wBar) / (float) (size - 1);
			offset = moved * step / 100.0f;
			startX = (int) (current * step + offset);
			// Past either end, the bar is split across both edges and shifted by a fraction of
			// wBar instead of step.
			if (offset > 0 && current == size - 1) {
				// last page scrolled further: bar wraps around to the start
				offset = moved * wBar / 100.0f;
				startX = (int) (current * step + offset);
				canvas.drawRect(startX, 0, w, h, mPaint);
				canvas.drawRect(0, 0, offset, h, mPaint);
			} else if (offset < 0 && current == 0) {
				// first page scrolled back: bar wraps around to the end
				offset = moved * wBar / 100.0f;
				startX = (int) (current * step + offset);
				canvas.drawRect(0, 0, wBar + offset, h, mPaint);
				canvas.drawRect(w + offset, 0, w, h, mPaint);
			} else {
				canvas.drawRect(startX, 0, startX + wBar, h, mPaint);
			}
		}
	}
}
