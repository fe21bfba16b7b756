package com.tencent.qqpicshow.model.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Text placed on a SaveModel. The position is the text's top-left, relative to the align rect
 * (the whole canvas when none is set); CENTER on an axis centres the text there. Line type 0 is
 * one line; 1 wraps at the max length, lines rowspace apart. Style bits as in TextElement:
 * 1 bold, 2 italic, 4 underline.
 */
public class TextComponent {
	private static final int CENTER = Integer.MIN_VALUE + 2;

	private String mText;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mX, mY;
	private Rect mAlignRect;
	private int mLineType;
	private int mMaxLength;
	private int mRowspace;

	public TextComponent(String text, int fontSize) {
		mText = text == null ? "" : text;
		mPaint.setTextSize(fontSize);
		mRowspace = Math.round(mPaint.getFontSpacing());
	}

	public void setColor(int color) {
		mPaint.setColor(color);
	}

	public void setLineType(int lineType) {
		mLineType = lineType;
	}

	public void setMaxLength(int maxLength) {
		mMaxLength = maxLength;
	}

	public void setRowspace(int rowspace) {
		mRowspace = rowspace;
	}

	public void setStyle(int style) {
		mPaint.setFakeBoldText((style & 1) != 0);
		mPaint.setTextSkewX((style & 2) != 0 ? -0.25f : 0);
		mPaint.setUnderlineText((style & 4) != 0);
	}

	public void setPosition(int x, int y) {
		mX = x;
		mY = y;
	}

	public void setAlignRect(int left, int top, int right, int bottom) {
		mAlignRect = new Rect(left, top, right, bottom);
	}

	/**
	 * Width of the widest line.
	 */
	public int getWidth() {
		float w = 0;
		for (String line : getLines()) {
			w = Math.max(w, mPaint.measureText(line));
		}
		return (int) Math.ceil(w);
	}

	private List<String> getLines() {
		List<String> lines = new ArrayList<String>();
		if (mLineType != 1 || mMaxLength <= 0) {
			lines.add(mText);
			return lines;
		}
		for (String para : mText.split("\n", -1)) {
			int start = 0;
			while (start < para.length()) {
				int n = mPaint.breakText(para, start, para.length(), true, mMaxLength, null);
				n = Math.max(n, 1);
				lines.add(para.substring(start, start + n));
				start += n;
			}
			if (para.length() == 0) {
				lines.add(para);
			}
		}
		return lines;
	}

	void draw(Canvas canvas) {
		Rect area = mAlignRect != null ? mAlignRect : new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
		List<String> lines = getLines();
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float height = (lines.size() - 1) * mRowspace + fm.descent - fm.ascent;
		float top = mY == CENTER ? area.top + (area.height() - height) / 2 : area.top + mY;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			float x = mX == CENTER ? area.left + (area.width() - mPaint.measureText(line)) / 2 : area.left + mX;
			canvas.drawText(line, x, top + i * mRowspace - fm.ascent, mPaint);
		}
	}
}
