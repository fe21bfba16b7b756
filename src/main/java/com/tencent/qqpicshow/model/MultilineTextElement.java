/*
 * Draws wrapped text with a StaticLayout inside a box of maxlength width at x,y, clipping the
 * output to at most maxline lines. The paint style comes from fontstyle bits: 1 bold, 2 skewed, 4
 * underlined. Over-long text is cut to maxnum characters ending in an ellipsis.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.gson.JsonObject;

/**
 * \brief 多行文本元素类，如文字墙
 */
public class MultilineTextElement extends TextElement {
    protected int maxline;
    protected int rowspace;

    public MultilineTextElement(JsonObject dataObject) {
        super(dataObject);
        maxline = 0;
        rowspace = 0;
        subtype = 12;
        if (dataObject.has("maxline")) {
            maxline = dataObject.get("maxline").getAsInt();
        }

        // At least two lines are always allowed, even when the JSON asks for fewer.
        if (maxline <= 2)
            maxline = 2;

        if (dataObject.has("rowspace")) {
            rowspace = dataObject.get("rowspace").getAsInt();
        }
    }

    @Override
    public boolean draw(Canvas canvas) {
        boolean result = true;
        TextPaint paint = new TextPaint();

        fontsize = getPositiveNum(fontsize, 1);
        paint.setColor(color);
        paint.setTextSize(fontsize);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        if ((fontstyle & 1) != 0)
            paint.setFakeBoldText(true);

        if ((fontstyle & 2) != 0)
            paint.setTextSkewX(-0.5f);

        if ((fontstyle & 4) != 0)
            paint.setUnderlineText(true);

        canvas.translate(0, 0);

        if(text == null){
            result = false;
        }else{
            if (maxnum > 0 && text.length() > maxnum) {
                // Example: with maxnum 10, a 12-character text becomes its first 9 characters plus
                // the ellipsis, 10 in all. The text field itself is overwritten, so the cut
                // persists.
                text = text.substring(0, maxnum - 1) + "\u2026"; // Unicode "..."
            }

            if (maxlength <= 0) {
                // When no width is set, the box runs to the right edge of the canvas, and this
                // value is stored in maxlength for later draws.
                maxlength = canvas.getWidth() - x;
            }
            int nMaxLine = maxline;

            int nLeftX = x;
            int nTopY = y;
            StaticLayout layout = new StaticLayout(text, paint, maxlength,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, Math.max(0, rowspace - fontsize), true);
            canvas.save();
            canvas.translate(nLeftX, nTopY);
            if (layout.getLineCount() > nMaxLine) {
                // Example: maxline 3 clips the drawing at the bottom of the third line, so any
                // further lines are laid out but not shown.
                canvas.clipRect(0, 0, maxlength, layout.getLineBottom(nMaxLine - 1));
            }
            layout.draw(canvas);
            canvas.translate(-nLeftX, -nTopY);
            canvas.restore();
            drawFrame(canvas);
        }

        return result;
    }

}
