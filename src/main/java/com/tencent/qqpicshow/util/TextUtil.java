/*
 * Lays a possibly multi-line string out with a Paint and renders it into a transparent ARGB_8888
 * bitmap. The constructor stores the style and text, then calls InitText. InitText configures
 * mPaint and runs GetTextIfon, which first calls calMaxWidth to split the text at '\n' into mLines
 * and set maxWidth and mFontHeight. GetTextIfon then wraps the text into mString and counts
 * mRealLine, and getTextHeight derives the total height from those. drawTextBitmap sizes the
 * bitmap from these fields and DrawText paints each line. convertString is a separate path that
 * only inserts wrap newlines into a string for a given width.
 */
package com.tencent.qqpicshow.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Vector;

public class TextUtil
{
    /**
     * Horizontal offset added to every drawn line; stays 0 unless drawTextBitmap widens the bitmap
     * to minTextBitmapWidth and centres the text.
     */
    private int x_gap;
    /**
     * Width that lines are wrapped against and the bitmap width; calMaxWidth sets it to the widest
     * measured line, and convertString sets it to its textwidth argument.
     */
    private int maxWidth;
    private int line_count;
    private int text_space;
    private int mTextPosx = 0;
    private int mTextPosy = 0;
    private int mTextWidth = 0;
    private int mTextHeight = 0;
    /**
     * Line pitch in pixels; DrawText steps each following line down by this amount.
     */
    private int mFontHeight = 0;
    private int mPageLineNum = 0;
    private int mCanvasBGColor = 0;
    private int mFontColor = 0;
    private int mAlpha = 0;
    /**
     * Number of wrapped lines in mString; more than one selects the multi-line layout in DrawText
     * and drawTextBitmap.
     */
    private int mRealLine = 0;
    private int mCurrentLine = 0;
    private int mTextSize = 0;
    private Typeface mTypeface;
    private String mStrText = "";
    /**
     * Wrapped lines exactly as drawn, filled by GetTextIfon.
     */
    private Vector mString = null;
    private Paint mPaint = null;
    /**
     * Raw lines split at '\n' by calMaxWidth, before any wrapping.
     */
    private Vector mLines = null;
    private Context ctx;
    private int minTextBitmapWidth;

    public TextUtil()
    {
    }

    public TextUtil(String StrText, int textposx, int textposy,
            int canvasbgcolor, int fontcolor, int alpha, int textsize,
            int textwidth, Typeface typeface, Context ctx,
            int minTextBitmapWidth)
    {
        mPaint = new Paint();
        mString = new Vector();

        mStrText = StrText;
        mTextPosx = textposx;
        mTextPosy = textposy;
        mCanvasBGColor = canvasbgcolor;
        mFontColor = fontcolor;
        mAlpha = alpha;
        mTextSize = textsize;
        mTextWidth = textwidth;
        mTypeface = typeface;
        this.ctx = ctx;
        this.minTextBitmapWidth = minTextBitmapWidth;
        mLines = new Vector();
        // Measuring happens here, so every style field must be set before this call.
        InitText();
    }

    /**
     * Counts '\n' characters rather than lines and returns true when that count is at most count;
     * for "a\nb\nc" with count 1 there are two newlines, so it returns false.
     */
    public boolean checkStringLineCount(String inputStr, int count)
    {
        int lineCount = 0;
        boolean ret = true;
        int len = inputStr.length();
        String tmp = "";
        for (int i = 0; i < len; i++)
        {
            char ch = inputStr.charAt(i);
            tmp = String.valueOf(ch);
            if (ch == '\n')
            {
                lineCount++;
            }
        }

        ret = (lineCount > count ? false : true);
        return ret;
    }

    /**
     * Replaces the paint and line buffers, so the paint used here has only the text size set and
     * keeps the default typeface; null text is treated as empty, and the result is the text with
     * wrap newlines inserted for textwidth.
     */
    public String convertString(String StrText, int textsize, int textwidth)
    {

        mPaint = new Paint();
        mString = new Vector();
        mStrText = StrText;
        if (mStrText == null)
        {
            mStrText = "";
        }
        mTextSize = textsize;
        maxWidth = textwidth;
        mPaint.setTextSize(mTextSize);
        mLines = new Vector();
        StringBuffer sb = new StringBuffer();
        generateNewString(sb);

        Log.i("dress_activity", sb.toString());
        return sb.toString();

    }

    /**
     * The paint needs its size and typeface before GetTextIfon measures, and getTextHeight needs
     * the mRealLine and mFontHeight that pass produces.
     */
    public void InitText()
    {
        mString.clear();
        mPaint.setTextSize(mTextSize);
        mPaint.setTypeface(mTypeface);
        mPaint.setSubpixelText(true);
        mPaint.setDither(true);
        GetTextIfon();
        getTextHeight();
    }

    /**
     * Appends mStrText to sb, adding a '\n' wherever the per-character widths, truncated to int,
     * would pass maxWidth; existing newlines restart the running width.
     */
    public void generateNewString(StringBuffer sb)
    {
        int TotalLen = mStrText.length();
        int line_width = 0;
        int istart = 0;

        for (int i = 0; i < TotalLen; i++)
        {
            char ch = mStrText.charAt(i);
            float[] widths = new float[1];
            String str = String.valueOf(ch);
            mPaint.getTextWidths(str, widths);
            if (ch == '\n')
            {
                sb.append("\n");
                istart = i + 1;
                line_width = 0;
            } else
            {
                line_width += (int) widths[0];
                // The second test breaks only when the line already holds earlier characters, so a
                // single character wider than maxWidth stays on its own line instead of being
                // retried. For example, with maxWidth 20 and 8-pixel characters, a and b give 16
                // and c gives 24. A newline is appended and c is reprocessed on the new line,
                // giving "ab\nc".
                if (line_width > maxWidth && line_width > (int) widths[0])
                {
                    sb.append("\n");
                    istart = i;
                    line_width = 0;
                    // Reprocesses the character that overflowed as the first one of the next line.
                    i--;
                } else
                {
                    sb.append(ch);
                    istart += 1;
                }
            }
        }
    }

    /**
     * Wraps mStrText into mString against the maxWidth that calMaxWidth computes first; each
     * segment added increments mRealLine.
     */
    public void GetTextIfon()
    {
        calMaxWidth(mStrText);
        int TotalLen = mStrText.length();
        int line_width = 0;
        int istart = 0;
        for (int i = 0; i < TotalLen; i++)
        {
            char ch = mStrText.charAt(i);
            float[] widths = new float[1];
            String str = String.valueOf(ch);
            mPaint.getTextWidths(str, widths);
            if (ch == '\n')
            {
                mRealLine++;
                mString.addElement(mStrText.substring(istart, i));
                line_width = 0;
                istart = i + 1;
                // A newline as the last character still yields a final empty line, so "ab\n" gives
                // the lines "ab" and "".
                if (i == TotalLen - 1)
                {
                    mRealLine++;
                    mString.addElement(mStrText.substring(istart, TotalLen));
                }
            } else
            {
                line_width += (int) widths[0];
                if (line_width > maxWidth)
                {
                    mRealLine++;
                    // The line ends before character i, which then starts the next line through
                    // i--.
                    mString.addElement(mStrText.substring(istart, i));
                    istart = i;
                    line_width = 0;
                    i--;
                } else if (i == TotalLen - 1)
                {
                    mRealLine++;
                    mString.addElement(mStrText.substring(istart, TotalLen));
                }
            }
        }

    }

    /**
     * Counts characters with codes 1 to 126 as half a unit and all others as one, rounded half up.
     * "ab中" gives 0.5 + 0.5 + 1 = 2, and "a" gives 0.5, which rounds to 1.
     */
    private long calculateLength(CharSequence c)
    {
        double len = 0;
        for (int i = 0; i < c.length(); i++)
        {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127)
            {
                len += 0.5;
            } else
            {
                len++;
            }
        }
        return Math.round(len);
    }

    /**
     * Splits content at '\n' into mLines and sets maxWidth and mFontHeight. In the multi-line
     * branch maxWidth only grows, so a larger prior value is kept; the single-line branch replaces
     * it.
     */
    private void calMaxWidth(String content)
    {
        float[] widths = null;
        String str = "";
        int count = content.length();
        char ch;
        int istart = 0;
        for (int i = 0; i < count; i++)
        {
            ch = content.charAt(i);
            widths = new float[1];
            str = String.valueOf(ch);
            mPaint.getTextWidths(str, widths);
            if (ch == '\n')
            {
                line_count++;
                mLines.addElement(content.substring(istart, i));
                istart = i + 1;

            } else if (i == count - 1)
            {
                line_count++;
                mLines.addElement(content.substring(istart, count));
            }
        }

        if (line_count > 1)
        {
            String line_content = "";
            float text_width = 0;
            for (int i = 0; i < line_count; i++)
            {
                line_content = (String) mLines.elementAt(i);
                text_width = getTextWidth(mPaint, line_content,
                        (int) mPaint.getTextSize() );
                if (text_width > maxWidth)
                {
                    maxWidth = (int) text_width;
                }
            }
            FontMetrics fm = mPaint.getFontMetrics();
            // Multi-line text gets 2 pixels added to the top-to-descent height, single-line text
            // gets 12; the single-line value is also that bitmap's height.
            mFontHeight = (int) Math.ceil(fm.descent - fm.top) + 2;
        } else
        {
            maxWidth = (int) getTextWidth(mPaint, content,
                    (int) mPaint.getTextSize());

            FontMetrics fm = mPaint.getFontMetrics();
            mFontHeight = (int) Math.ceil(fm.descent - fm.top) + 12;
        }
    }

    /**
     * Returns the width breakText measures for the longest prefix of str that fits within
     * mTextWidth, so the result never exceeds mTextWidth. breakText fills only the first array
     * slot, so the sum equals that slot.
     */
    private float getTextWidth(Paint paint, String str, int index
)
    {
        float width = 0;
        float widths[] = new float[str.length() + 1];
        paint.breakText(str, true, mTextWidth, widths);
        for (float f : widths)
        {
            width += f;
        }
        return width;
    }

    /**
     * Multi-line text steps down by mFontHeight per line from the baseline mTextPosy; single-line
     * text draws every entry at mTextPosy.
     */
    public void DrawText(Canvas canvas)
    {
        if (mRealLine > 1)
        {
            for (int i = 0; i < mString.size(); i++)
            {
                String text = (String) mString.elementAt(i);
                canvas.drawText(text, mTextPosx + x_gap, mTextPosy + mFontHeight
                        * i, mPaint);
            }
        } else
        {
            for (int i = 0; i < mString.size(); i++)
            {
                String text = (String) mString.elementAt(i);
                canvas.drawText(text, mTextPosx + x_gap, mTextPosy, mPaint);
            }
        }
    }

    private void getTextHeight()
    {
        // Must run after GetTextIfon sets both factors; for example, a 30-pixel pitch and 3 lines
        // give 90.
        mTextHeight = mFontHeight * mRealLine;
    }

    public Bitmap drawTextBitmap()
    {
        // Narrow text is centred in a bitmap of the minimum width: maxWidth 150 and minimum 200
        // give x_gap 25. The widened maxWidth is kept, so a second call leaves x_gap unchanged.
        if (maxWidth < minTextBitmapWidth)
        {
            x_gap = (minTextBitmapWidth - maxWidth) / 2;
            maxWidth = minTextBitmapWidth;
        }
        Bitmap bitmap = null;
        if (mRealLine > 1)
        {
            // Adds twice the distance between the first baseline and mFontHeight; 3 lines of 30
            // with mTextPosy 24 give 90 + 6 * 2 = 102.
            bitmap = BitmapUtil.createBitmap(maxWidth, mTextHeight
                    + Math.abs(mTextPosy - mFontHeight) * 2,
                    Bitmap.Config.ARGB_8888);
        } else
        {
            Log.i("cal", "fontheight = " + mFontHeight + " textposy = "
                    + mTextPosy);
            bitmap = BitmapUtil.createBitmap(maxWidth, mFontHeight,
                    Bitmap.Config.ARGB_8888);
        }
        Canvas canvas;
        if (bitmap == null)
        {
            // A null from BitmapUtil.createBitmap is passed on as the result.
            return null;
        } else
        {
            canvas = new Canvas(bitmap);
        }
        canvas.drawColor(Color.TRANSPARENT);
        mPaint.setAntiAlias(true);
        // Style flags are read from the typeface and emulated on the paint, as fake bold and a
        // -0.1 horizontal skew for italic.
        if (mTypeface.isBold())
        {
            mPaint.setFakeBoldText(true);
        }
        if (mTypeface.isItalic())
        {
            mPaint.setTextSkewX(-0.1f);
        }
        // Colour is applied only here, so DrawText called on its own uses whatever colour the
        // paint already has.
        mPaint.setColor(mFontColor);
        DrawText(canvas);
        return bitmap;
    }
}
