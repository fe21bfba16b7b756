/*
 * Draws a row of six filled grey dots of radius 2 px, with each centre spaced one diameter plus 5
 * px from the last.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qqpicshow.R;

public class DotsView extends View {

	public static final int RADIUS = 2;

	public static final int DISTANCE = 5;

	private Context mCtx;

	public DotsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mCtx = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setColor(mCtx.getResources().getColor(
				R.color.round_dot_shallow_grey));
		paint.setStyle(Paint.Style.FILL);

		int count = 6;

		int cx = 0;
		for (int i = 0; i < count; ++i) {
			// For i=0 the centre is at 2, for i=1 at 4+2+5=11, and for i=5 at 47, so the row spans
			// 49 px.
			cx = i * RADIUS * 2 + RADIUS + i * DISTANCE;
			canvas.drawCircle(cx, RADIUS, RADIUS, paint);
		}
	}

}
