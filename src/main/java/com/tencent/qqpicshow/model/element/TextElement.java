/*
 * Parses a text element's settings from a JSON object and draws its text onto a Canvas, either
 * across (optionally rotated) or down, recording the drawn box in tx, ty, tw and th. draw(canvas,
 * zoom) first rebuilds the scaled fields from their unscaled copies, then the private draw builds
 * the Paint, cuts the text to maxnum and picks a layout by orientation. Each layout shrinks the
 * text to fit maxlength or the canvas edge. The text itself is chosen in adjust, from pretext (set
 * by setData or doAction) or else the first preset in textlist.
 */
package com.tencent.qqpicshow.model.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.util.List;

public class TextElement extends Element {
	/**
	 * Style flags are bits combined in fontstyle and tested with a bitwise AND, so 3 gives bold
	 * plus italic.
	 */
	public static final int TEXTELEMENT_STYLE_BOLD = 0x0001;	//加粗
	public static final int TEXTELEMENT_STYLE_ITALIC = 0x0002;		//斜体
	public static final int TEXTELEMENT_STYLE_UNDERLINE = 0x0004;		//下划线
	
	/**
	 * Every layout treats any align value other than center or right as left.
	 */
	public static final int TEXTELEMENT_ALIGN_LEFT = 0x0000;
	public static final int TEXTELEMENT_ALIGN_CENTER = 0x0001;
	public static final int TEXTELEMENT_ALIGN_RIGHT = 0x0002;
	
	public int fontstyle;//推测是一个组合类型，目前4（下划线），1（黑体），2（斜体），0（普通）
	protected int fontsize;//默认为0
	/**
	 * fontsize_ and maxlength_ keep the JSON values; draw(canvas, zoom) rebuilds fontsize and
	 * maxlength from them on each call, so zooming does not compound.
	 */
	protected int fontsize_;  //未经过缩放前的fontsize
	
	public int color;
	
	public int align;//文本对齐方式： 0（左对齐），1（居中），2（右对齐）
	public int maxnum;//文字的最大字数
	protected int maxlength;// 文本的最大像素长度,若值为0，则留到屏幕的最长距离为最大像素长度
	protected int maxlength_;  //未缩放前的Maxlength
	
	public String[] textlist;//预置文字标签，例如：今天是美好的一天，不喜欢
	public int orientation;//0为横向排版，1为竖向排版
	protected String text;//文本值
	protected String pretext;//文本值
	
	public TextElement(JsonObject jsonobj) {
		super(jsonobj);
		type = ELEMENT_TYPE_TXT;
		subtype = ELEMENT_SUBTYPE_NORMAL;
		
		// With a null object every field keeps its Java default; maxnum 0 then means no
		// truncation, because draw only cuts when maxnum is above 0.
		if (jsonobj != null) {
			if (jsonobj.has("fontsize"))
				fontsize = fontsize_ = jsonobj.get("fontsize").getAsInt();
			
			if (jsonobj.has("color")) {
				try{
					color = Color.parseColor(jsonobj.get("color").getAsString());
				}catch (Exception e) {
					// An unparseable colour string becomes 0, fully transparent.
					color = 0;
				}
			}
			
			if (jsonobj.has("align"))
				align = jsonobj.get("align").getAsInt();
			
			if (jsonobj.has("maxnum"))
				maxnum = jsonobj.get("maxnum").getAsInt();
			else
				maxnum = 20;
			
			if (jsonobj.has("maxlength"))
				maxlength = maxlength_ = jsonobj.get("maxlength").getAsInt();
			
			if (jsonobj.has("textlist")) {
				JsonArray tempar = jsonobj.get("textlist").getAsJsonArray();
				// An empty array leaves textlist null, which adjust and hasAction treat as having
				// no presets.
				if (tempar != null && tempar.size() > 0) {
					textlist = new String[tempar.size()];
					for (int i = 0; i < textlist.length; i++)
						textlist[i] = tempar.get(i).getAsString();
				}
			}
			if (jsonobj.has("orientation"))
				orientation = jsonobj.get("orientation").getAsInt();
			else
				orientation = 0;
		}
	}
	
	@Override
	public boolean draw(Canvas canvas, float zoom) {
		
		fontsize = fontsize_;
		maxlength = maxlength_;
		x = x_;
		y = y_;
		
		// A zoom within 0.01 of 1, or zero or negative, draws at the unscaled values; for example
		// fontsize_ 24 at zoom 1.5 gives 36, and x_ 101 at zoom 0.5 gives round(50.5) = 51.
		if(Math.abs(zoom - 1.0) > 0.01 && zoom > 0)
		{
			fontsize = Math.round(fontsize_ * zoom);
			maxlength = Math.round(maxlength_ * zoom);
			
			x = Math.round(x_ * zoom);
			y = Math.round(y_ * zoom);
		}
		
		return draw(canvas);
	}
	
	private boolean draw(Canvas canvas) {
		Paint paint = new Paint();
		fontsize = getPositiveNum(fontsize,1);
		paint.setColor(color);
		paint.setTextSize(fontsize);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// 加粗
		if ((fontstyle & TEXTELEMENT_STYLE_BOLD) != 0) {
			paint.setFakeBoldText(true);
		}
		// 斜体
		if ((fontstyle & TEXTELEMENT_STYLE_ITALIC) != 0) {
			// A negative skew leans the glyphs right to imitate italic.
			paint.setTextSkewX(-0.5f);
		}
		// 下划线
		if ((fontstyle & TEXTELEMENT_STYLE_UNDERLINE) != 0) {
			paint.setUnderlineText(true);
		}
		canvas.translate(0, 0);
		
		boolean b = false;
		if (text == null) {
			return false;
		}
		// Keeps maxnum - 1 characters plus an ellipsis, so "abcdefg" with maxnum 5 becomes
		// "abcd…"; this overwrites text, and adjust restores the full value from pretext.
		if (maxnum > 0 && text.length() > maxnum) {
			text = text.substring(0, maxnum - 1) + "…";
		}
		// An orientation other than 0 or 1 returns false before drawFrame is reached.
		if (orientation == 0) {
			b = drawhorizontal(canvas, paint);
		} else if (orientation == 1) {
			b = drawvertical(canvas, paint);
		} else
			return false;
		drawFrame(canvas);
		return b;
	}
	
	private boolean drawvertical(Canvas canvas, Paint paint) {
		// Each character takes one fontsize of height; with 10 characters at fontsize 30 and 200
		// pixels left, newfont = 30 * 200 / 300 - 1 = 19, so th becomes 190.
		int th1 = text.length() * fontsize;
		int remainH = maxlength;
		if (remainH <= 0)
			remainH = canvas.getHeight() - y;
		int newfont = fontsize;
		if (remainH < th1) {
			newfont = fontsize * remainH / th1 - 1;
			paint.setTextSize(newfont);
			th1 = text.length() * newfont;
		}
		tx = x;
		ty = y;
		tw = fontsize;
		th = th1;
		for (int i = 0; i < text.length(); i++) {
			// The baseline of character i sits at y + (i + 1) * newfont, so the first glyph lies
			// entirely below y.
			canvas.drawText(text.substring(i, i + 1), x, y + (i + 1) * newfont, paint);
		}
		return true;
	}
	
	private boolean drawHorizontalAngle(Canvas canvas, Paint paint) {
		int w = (int) paint.measureText(text);
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The baseline puts the text bottom near y + fontsize; fm.top is negative, so ty = drawy +
		// fm.top is the top of the line.
		int drawy = y + (fontsize) - (int) fm.descent + 2;
		
		tw = w; 
		th = (int) Math.ceil(fm.bottom - fm.top);
		ty = (int) (drawy + fm.top);
				
		Bitmap textBitmap = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(textBitmap);
		// Drawing at baseline |ascent| puts the glyph tops at the top of the offscreen bitmap.
		cv.drawText(text, 0, Math.abs(fm.ascent),paint); 
		//创建矩阵
		Matrix m = new Matrix(); 
		//设置宽度，高度缩放比率, 这里不需要处理，先处理文字，后处理图片的缩放
		m.postScale(1, 1); 
		//执行图片的旋转动作
		m.postRotate(-angle);
		// The rotated copy is sized to hold the turned text, and the unrotated source is then
		// recycled.
		Bitmap bitmap = Bitmap.createBitmap(textBitmap, 0, 0, textBitmap.getWidth(), textBitmap.getHeight(), m, true); 
		textBitmap.recycle();
		
		RectF r1;
		if(align == TEXTELEMENT_ALIGN_CENTER) {
			// Centered text spans -tw/2 to tw - tw/2, so odd widths keep their full size: tw 101
			// gives -50 to 51.
			r1 = new RectF(-tw / 2, 0, tw - tw / 2, th);
		}else if (align == TEXTELEMENT_ALIGN_RIGHT) {
			r1 = new RectF(-tw, 0, 0, th);
		}else {
			r1 = new RectF(0, 0, tw, th);
		}
		
		RectF r2 = new RectF();
		// Mapping the anchored rect through the same rotation gives the rotated box's bounds; the
		// offset then moves the anchor to x and the line top.
		m.mapRect(r2, r1);
		r2.offset(x, ty);
		
		//recodrd tx,ty,tw,th
		tx = (int)r2.left;
		tw = (int)(r2.right - r2.left);
		ty = (int)r2.top;
		th = (int)(r2.bottom - r2.top);
		
		//处理缩放
		bitmap = processScale(canvas, bitmap, r2);
		
		if(bitmap != null){
			canvas.drawBitmap(bitmap, tx, ty, null); 
			bitmap.recycle();
		}
		
		TSLog.v("textlist:" + tx + "," + ty + "," + tw + "," + th + ".," + text + ",x,0,y:" + drawy);
		return true;
	}
	
	private Bitmap processScale(Canvas canvas, Bitmap bitmap, RectF rf){ 
		//处理缩放的问题, 原则：文字全屏显示，尽量按照比例自动生成文本框的大小, 当然旋转角度大的时候有可能超过边界
		if (maxlength <= 0) {
			// This writes the maxlength field itself; the next draw(canvas, zoom) resets it from
			// maxlength_.
			maxlength = canvas.getWidth();
		}
		// angle is in degrees, as postRotate takes it; angles in [45,135) or [225,315) count as
		// mostly vertical, so the height is limited, and all others limit the width.
		if(angle >= 45 && angle < 135 || angle >= 225 && angle < 315) {//文字有垂直方向分量,以高度为饶基准
			int cy = (int)((rf.top + rf.bottom) / 2);
			int newH = 0;
			
			if(align == TEXTELEMENT_ALIGN_CENTER) {		//居中 
				if (rf.top < 0) {		//上边超过边界,上移
					newH = cy * 2;
					ty = 0;
				}else if (rf.bottom > maxlength) {//下边缘超过边界，下移
					// The box stays centred on cy while ending at maxlength: maxlength 500 and cy
					// 450 give newH 100 and ty 400.
					newH = (maxlength - cy) * 2;
					ty = cy * 2 - maxlength;
				}else {
					newH = maxlength;
					ty = (int)rf.top;
				}
			}else if(align == TEXTELEMENT_ALIGN_RIGHT) {
				if (rf.top < 0) {						//上部超出屏幕,底部对齐
					newH = (int)rf.bottom;
					ty = 0;
				}else {
					newH = maxlength;
					ty = (int)rf.top;
				}
			}else{
				ty = (int)rf.top;
				newH = Math.min((int)(rf.bottom - rf.top), maxlength);
			}
			th = Math.min(newH, th);
			
			// Width follows height to keep the aspect ratio; a 200x400 bitmap with newH 300 gets
			// th 300 and tw 150. The bitmap is only resampled when it is taller than newH.
			tw = bitmap.getWidth() * th / bitmap.getHeight(); //调整至maxlength,高度不变，宽度变化
			if (bitmap.getHeight() > newH) {
				Bitmap bmpTmp = Bitmap.createScaledBitmap(bitmap, tw, th, false);
				bitmap.recycle();
				return bmpTmp;
			} 
		}else { //文字有水平方向分量
			int cx = (int)((rf.right + rf.left) / 2);
			int newW = 0;
			
			if(align == TEXTELEMENT_ALIGN_CENTER) {		//居中 
				if (rf.left < 0) {
					newW = cx * 2;
					tx = 0;
				}else if (rf.right > maxlength) {
					newW = (maxlength - cx) * 2;
					tx = cx * 2 - maxlength;
				}else {
					newW = maxlength;
					tx = (int)rf.left;
				}
			}else if(align == TEXTELEMENT_ALIGN_RIGHT) {
				if (rf.left < 0) {						//左部超出屏幕,右部对齐
					newW = (int)rf.right;
					tx = 0;
				}else {
					newW = maxlength;
					tx = (int)rf.left;
				}
			}else{
				tx = (int)rf.left;
				newW = Math.min((int)(rf.right - rf.left), maxlength);
			}
			tw = Math.min(newW, tw);
			
			// Height follows width in the same way, and resampling happens only when the bitmap is
			// wider than newW.
			th = bitmap.getHeight()*tw / bitmap.getWidth(); //调整至maxlength
			if (bitmap.getWidth() > newW) {
				Bitmap bmpTmp = Bitmap.createScaledBitmap(bitmap, tw, th, false);
				bitmap.recycle();
				
				return bmpTmp;
			} 
		}
		
		return bitmap;
	}
	
	private boolean drawHorizontalNoAngle(Canvas canvas, Paint paint) {
		int w = (int) paint.measureText(text);                         
		int drawx = x;
		// Centered text at x 200 and width 100 starts at drawx 150; the start is clamped to 0
		// before the room to the edge is worked out.
		if (align == TEXTELEMENT_ALIGN_CENTER) {
			drawx = x - w / 2;
		} else if (align == TEXTELEMENT_ALIGN_RIGHT) {
			drawx = x - w;
		}
		drawx = drawx < 0 ? 0 : drawx;
		int newW = maxlength;
		if (newW <= 0) {
			if (align == TEXTELEMENT_ALIGN_CENTER) {
				newW = Math.min(canvas.getWidth(), x + w / 2) - drawx;
			} else if (align == TEXTELEMENT_ALIGN_RIGHT) {
				newW = Math.min(canvas.getWidth(), x) - drawx;
			} else {
				newW = canvas.getWidth() - drawx;
				}
			}
		
		int startfontsize = fontsize;
		if (newW < w) {
			// The size shrinks in proportion, minus 1 to stay under the limit: fontsize 40, w 400
			// and newW 300 give 29. The text is then measured again and re-anchored.
			paint.setTextSize(fontsize * newW / w - 1);
			w = (int) paint.measureText(text);
			if (align == TEXTELEMENT_ALIGN_CENTER) {
				drawx = x - w / 2;
			} else if (align == TEXTELEMENT_ALIGN_RIGHT) {
				drawx = x - w;
			}
		}
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The baseline uses the unshrunk fontsize, with the descent from the shrunk paint.
		int drawy = y + fontsize - (int) fm.descent + 2;
		
		// Re-anchoring after shrinking can push the start below 0 again.
		drawx = drawx < 0 ? 0 : drawx;
		tx = drawx;
		tw = w;
		th = (int) Math.ceil(fm.bottom - fm.top);
		ty = (int) (drawy + fm.top);
		
		canvas.drawText(text, drawx, drawy, paint);
		TSLog.v("textlist:" + tx + "," + ty + "," + tw + "," + th + ".," + text + ",x," + drawx + ",y:" + drawy);
		return true;
	}
	
	private boolean drawhorizontal(Canvas canvas, Paint paint) {
		// Only angles above 0.01 take the rotated path.
		if (angle > 0.01) {
			drawHorizontalAngle(canvas, paint);
		}else {
			drawHorizontalNoAngle(canvas, paint);
		}
		return true;
	}
	
	@Override
	public void adjust() {
		// pretext wins; otherwise the first preset is used; with neither, text stays null and draw
		// returns false.
		if (pretext != null) {
			text = pretext;
		} else if (Checker.isEmpty(textlist)) {
			text = null;
			pretext = null;
		} else {
			text = textlist[0];
			pretext = text;
		}
	}
	
	@Override
	public boolean hasAction() {
		if (textlist != null)
			return textlist.length > 1 && related < 0 || edit;
		else
			return edit;
	}
	
	@Override
	public void setData(Object data, boolean inner) {
		if (!(data instanceof String)) {
			return;
		}
		// Elements without behaviour accept any call; behaviour elements ignore inner calls. A
		// blank string clears pretext, and text only follows once adjust runs.
		if(!behaviour){//non behaviour ,example :瀑布元素
			pretext = (String) data;
			if(Checker.isEmpty(pretext.trim()))
				pretext = null;
		}else{
			if ( !inner ){
				pretext = (String) data;
				if(Checker.isEmpty(pretext.trim()))
					pretext = null;
			}
		}
		
		
	}
	
	@Override
	public Object getData() {
		return pretext;
	}
	
	@Override
	public String getActionName() {
		return !Checker.isEmpty(title) ? title : Configuration.getApplication().getString(R.string.actionname_txt);
	}
	
	@Override
	public void doAction(int index) {
		// An index out of range is ignored; a valid one goes through setData with inner false, so
		// behaviour elements accept it.
		if (textlist != null && textlist.length > index && index >= 0)
			setData(textlist[index], false);
	}
	
	@Override
	public TextElement clone() {
		TextElement element = (TextElement) super.clone();
		element.fontsize = fontsize;
		
		element.fontstyle = fontstyle;
		element.color = color;
		element.align = align;
		element.maxnum = maxnum;
		element.maxlength = maxlength;
		// The textlist array is shared with the clone, so changing an entry affects both.
		element.textlist = textlist;
		element.orientation = orientation;
		
		if (pretext != null)
			element.pretext = pretext.substring(0);
		if (text != null)
			element.text = text.substring(0);
		return element;
	}
	
	public int getMaxnum(){
		return maxnum;
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append(",[fontsize:").append(fontsize)
		.append(",fontstyle:").append(fontstyle)
		.append(",color:").append(color)
		.append(", align:").append(align)
		.append(",maxnum:").append(maxnum)
		.append(",maxlength:").append(maxlength)
		.append(",orientation:").append(orientation)
		.append(",pretext:").append(pretext==null?"null":pretext)
		.append(",text:").append(text==null?"null":text)
		.append("]");
		
		return builder.toString();
	}

	@Override
	public List<String> getUrlList() {
		// Text needs no download list, so callers get null here, not an empty list.
		return null;
	}
}
