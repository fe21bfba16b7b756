/*
 * Draws text wrapped to a maximum width with StaticLayout and clips it to at most maxline lines.
 * Position, font size, row spacing and width are recomputed from their JSON values times the zoom
 * on every draw. The layout is drawn after translating the canvas to the element's position, and
 * the translation is undone before the frame is drawn.
 */
package com.tencent.qqpicshow.model.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.gson.JsonObject;

public class MultilineTextElement extends TextElement {
	protected int maxline=0;
	protected int rowspace=0;
	protected int rowspace_=0;

	public MultilineTextElement(JsonObject datas) {
		super(datas);
		this.subtype=12;
		if(datas.has("maxline")){
			this.maxline=datas.get("maxline").getAsInt();
		}
		// Fewer than two lines, including a missing value, becomes two.
		if(maxline<=2){
			maxline=2;
		}
		if(datas.has("rowspace")){
			this.rowspace=this.rowspace_=datas.get("rowspace").getAsInt();
		}
	}
	public boolean draw(Canvas canvas, float zoom) {
		this.x=this.x_;
		this.y=this.y_;
		this.fontsize = this.fontsize_;
		this.rowspace = this.rowspace_;
		this.maxlength = this.maxlength_;
		if (Math.abs(zoom - 1.0) > 0.01 && zoom > 0) {
			this.x = Math.round(this.x_ * zoom);
			this.y = Math.round(this.y_ * zoom);
			this.fontsize = Math.round(this.fontsize_ * zoom);
			this.rowspace = Math.round(this.rowspace_ * zoom);
			this.maxlength = Math.round(this.maxlength_ * zoom);
		}

		TextPaint paint = new TextPaint();
		this.fontsize=getPositiveNum(this.fontsize, 1);
		paint.setColor(this.color);
		paint.setTextSize(this.fontsize);
		paint.setAntiAlias(true);// 指定是否使用抗锯齿功能，如果使用，会使绘图速度变慢
		paint.setStyle(Paint.Style.FILL);  //设置填充样式
		if ((this.fontstyle & TEXTELEMENT_STYLE_BOLD) != 0) paint.setFakeBoldText(true);
		if ((this.fontstyle & TEXTELEMENT_STYLE_ITALIC) != 0) paint.setTextSkewX(-0.5f);//斜体
		if ((this.fontstyle & TEXTELEMENT_STYLE_UNDERLINE) != 0) paint.setUnderlineText(true);//下划线

		
		// off_y is zero, so this translate leaves the canvas unchanged, and the early return below
		// needs no undo.
		int off_y=0;
		canvas.translate(0, off_y);
		if(this.text==null){
			return false;
		}
		if(maxnum>0 && text.length()>maxnum){
			// Keeps maxnum characters in total: with maxnum 10, a 15-character text becomes its
			// first 9 characters plus the ellipsis.
			text=text.substring(0,maxnum-1)+"…";
		}
		if(this.maxlength<=0){
			// Without a width limit, the layout uses the space from x to the right edge of the
			// canvas.
			this.maxlength=canvas.getWidth()-this.x;
		}
		int w=this.maxlength;
		int linecount=maxline;
		int _x=this.x,_y=this.y;
		// rowspace is read as the line pitch, so only the part above the font size is added as
		// extra spacing: rowspace 30 and fontsize 24 add 6 pixels, and a smaller rowspace adds
		// none.
		int linew=(rowspace - this.fontsize < 0) ? 0 : rowspace - this.fontsize;
		StaticLayout layout = new StaticLayout(this.text,
				paint, w, Layout.Alignment.ALIGN_NORMAL, 1.f,
		        (float)linew, true);

		canvas.translate(_x, _y);
		// Top of the first hidden line, or the full layout height when it has maxline lines or
		// fewer, so the clip cuts off everything below.
		int visibleBottom=layout.getLineTop(Math.min(linecount, layout.getLineCount()));
		canvas.save();
		canvas.clipRect(-_x, 0, canvas.getWidth(), visibleBottom);
		layout.draw(canvas);
		canvas.restore();

		// Reverses both translations so drawFrame and later elements draw in untranslated
		// coordinates.
		canvas.translate(-_x, -off_y-_y);

		this.drawFrame(canvas);
		return true;
	}

}
