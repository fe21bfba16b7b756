/*
 * Draws a text element as a curved, stamp-like label around (x, y), with the radius taken from the
 * JSON "radius" field when present. draw turns the bold and italic bits of fontstyle into paint
 * settings, truncates the text to maxnum characters, shrinks the font when the text is too wide
 * for the arc, then lays it along a 270-degree arc.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;

public class ChapterTextElement extends TextElement {

    protected int radius;

    public ChapterTextElement(JsonObject dataObject) {
        super(dataObject);
        this.subtype = 10;
        if(dataObject.has("radius")){
            this.radius = dataObject.get("radius").getAsInt();
        }
    }

    @Override
    public boolean draw(Canvas canvas) {
        Paint paint = new Paint();
        fontsize = getPositiveNum(fontsize, 1);
        paint.setColor(color);
        paint.setTextSize(fontsize);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if ((fontstyle & 1) != 0) {
            paint.setFakeBoldText(true);

        }
        if ((fontstyle & 2) != 0) {
            // 斜率大小，负数为右斜，正数为左斜
            paint.setTextSkewX(-0.5f);

        }
        // Underline is applied when fontstyle has the underline bit, 4.
        if ((fontstyle & 4) != 0) {
            paint.setUnderlineText(true);
        }
        canvas.translate(0, 0);
        if (text != null) {
            if (maxnum > 0 && text.length() > maxnum) {
                // With maxnum 4, a six-character text becomes its first four characters plus "…";
                // a maxnum of zero or less disables truncation.
                text = text.substring(0, maxnum) + "…";

            }
            int _w = (int) paint.measureText(text);
            // A 270-degree arc is about 4.71 radii long, so five radii approximates the room
            // available. For example, with radius 20 and text measuring 150 at size 30, the size
            // becomes 30 * 100 / 150 - 1 = 19 using integer arithmetic.
            int needw = radius * 5;
            int fontsize = this.fontsize;
            if (needw < _w) {
                paint.setTextSize(this.fontsize * needw / _w - 1);
                _w = (int) paint.measureText(text);
            }
            RectF rect = new RectF(this.x - radius, this.y - radius, this.x + radius, this.y + radius);
            Path path = new Path();
            // Android measures angles clockwise from 3 o'clock, so the arc runs from lower left
            // over the top to lower right, leaving the gap at the bottom; centre alignment places
            // the text mid-arc.
            path.addArc(rect, 135, 270);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawTextOnPath(text, path, 0, 0, paint);

            canvas.save();
            return true;
        } else {
            return false;
        }

    }

    @Override
    public String getActionName() {
        return Configuration.getApplication().getString(R.string.actionname_chapter);
    }

}
