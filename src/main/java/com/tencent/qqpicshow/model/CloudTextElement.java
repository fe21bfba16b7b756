/*
 * Renders a cloud-text element either as a picture or as text drawn one character at a time over
 * small background images taken from CloudDrawManager. adjust fills pretext and pic from the JSON
 * lists when they are unset. draw picks its source in a fixed order: mBitmap first, then the image
 * at pic, then drawText. drawText renders into mBitmap and passes it to drawBitmap, so the
 * rendered text is cached for later draws. drawBitmap scales and places the picture and records
 * the tx/ty/tw/th hit area that drawFrame and checkHotArea rely on.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.CloudDrawManager;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.util.Arrays;
import java.util.List;

public class CloudTextElement extends TextElement
{
	/**
	 * Value object returned by getData; it carries only the current text.
	 */
	public static final class CloudData
	{
		public String content;
	}

	/**
	 * Local resource url of the picture to draw; adjust sets it to the first urllist entry when it
	 * is unset.
	 */
	protected String pic;

	/**
	 * Percentage applied by drawBitmap; values of 0 or less are treated as 100, which means fit to
	 * the canvas without enlarging.
	 */
	public int scale;

	/**
	 * Either a bitmap given through setData or the result of drawText; when non-null, draw uses it
	 * before pic.
	 */
	private Bitmap mBitmap;

	private String[] urllist;

	/**
	 * A missing or empty "urllist" array leaves urllist null, and getUrlList then returns an empty
	 * list.
	 */
	public CloudTextElement(JsonObject data)
	{
		super(data);
		subtype = Element.ELEMENT_SUBTYPE_CLOUD;
		if (data.has("urllist"))
		{
			JsonArray array = data.get("urllist").getAsJsonArray();
			if (array != null && array.size() > 0)
			{
				urllist = new String[array.size()];
				for (int i = 0; i<urllist.length; i++)
				{
					urllist[i] = array.get(i).getAsString();
				}
			}
		}
	}

	@Override
	public void adjust()
	{
		// The text falls back to the first textlist entry and then to a fixed default, so drawText
		// always has something to render.
		if (pretext == null && textlist != null && textlist.length > 0)
			pretext = textlist[0];
		if (Checker.isEmpty(pretext))
			pretext = "创意相机，百变文字";
		if (pic == null && urllist != null && urllist.length > 0)
			pic = urllist[0];
	}

	@Override
	public boolean draw(Canvas canvas)
	{
		Paint paint = new Paint();
		Bitmap bitmap = null;
		// mBitmap wins over pic; if neither is set, bitmap stays null and the text path runs.
		if(mBitmap != null)
			bitmap = mBitmap;
		else if(!Checker.isEmpty(pic))
		{
			bitmap = BitmapUtil.getBitmapFromLocalWithUrl(pic, 800, 800, false);
			// A picture that cannot be loaded is marked as not downloaded in ResourceManager, and
			// draw reports failure without drawing a frame.
			if(bitmap == null)
			{
				ResourceManager.getInstance().setSDCardResourceDownloaded(pic , false);
				TSLog.v("draw lbs pic is null or recycled:" + pic);
				return false;
			}
		}
		if(bitmap != null)
			drawBitmap(canvas, bitmap, paint);
		else
			drawText(canvas, paint);
		drawFrame(canvas);
		canvas.save();
		return true;
	}

	private boolean drawBitmap(Canvas canvas, Bitmap bitmap, Paint paint)
	{
		// The percentage is forced positive: a scale of 0 or -5 becomes 100.
		int sc = scale;
		sc = getPositiveNum(sc, 100);
		paint.setFilterBitmap(true);
		Bitmap thumbBmp = null;
		// At 100 the picture is fitted to the canvas but never enlarged. Example: a 720x1280
		// canvas and a 1440x960 bitmap give s=50 and p=133, so sc=50 and the bitmap is drawn at
		// 720x480; a smaller bitmap gives s>100 and keeps sc at 100.
		if (sc == 100)
		{
			int s = 100 * canvas.getWidth() / bitmap.getWidth();
			int p = 100 * canvas.getHeight() / bitmap.getHeight();
			s = Math.min(s, p);
			sc = Math.min(sc, s);
		}
		if (sc != 100)
		{
			// Each scaled dimension is kept at least 1, so a tiny bitmap at a low scale still
			// yields a valid size.
			int w = getPositiveNum(bitmap.getWidth() * sc / 100, 1);
			int h = getPositiveNum(bitmap.getHeight() * sc / 100, 1);
			thumbBmp = BitmapUtil.createScaledBitmap(bitmap, w, h, true);
			if (thumbBmp == null)
				return false;
			bitmap = thumbBmp;
		}
		int drawX = x;
		// An align of 1 centres the picture on x and 2 right-aligns it; the left edge is then
		// clamped at 0.
		if (align == 1)
			drawX = x - bitmap.getWidth() / 2;
		else if (align == 2)
			drawX = x - bitmap.getWidth();
		if (drawX < 0)
			drawX = 0;
		canvas.drawBitmap(bitmap, drawX, y, null);
		
		// The hit area is the drawn picture's final size and position.
		tw = bitmap.getWidth();
		th = bitmap.getHeight();
		tx = drawX;
		ty = y;
		// Only the scaled copy made here is recycled; the caller's bitmap is left intact.
		if(thumbBmp != null && !thumbBmp.isRecycled())
			thumbBmp.recycle();
		return true;
	}
	
	private boolean drawText(Canvas canvas, Paint paint)
	{
		// Each character takes one node (its size, colour, background url) from the manager's
		// table, chosen by index.
		SparseArray<CloudDrawManager.Node> nodes = CloudDrawManager.getInstance().getDraw();
		int size = nodes.size();
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(40.0F);
		// Surrounding whitespace is removed, so text that is only blanks draws nothing and returns
		// false.
		pretext = pretext.trim();
		if(pretext.length() <= 0)
			return false;
		String[] texts = pretext.split("\n");
		int line = texts.length;
		int[] line_width = new int[line];
		int line_height = 0;
		int gap = 10;
		int width = 0;
		for(int i = 0; i < line; ++i)
		{
			for(int j = 0; j < texts[i].length(); ++j)
			{
				CloudDrawManager.Node node = nodes.valueAt((i * line + j) % size);
				line_width[i] += node.w;
				if(line_height < node.h)
					line_height = node.h;
			}
			if(width < line_width[i])
				width = line_width[i];
		}
		// Lines are stacked with a 10-pixel gap: 3 lines of height 60 give 60*3 + 2*10 = 200.
		int height = line_height * line + (line - 1) * gap;
		// The rendered text is kept in mBitmap, so later draw calls reuse it instead of rendering
		// again.
		mBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);
		Canvas cvPic = new Canvas(mBitmap);
		Canvas cvText = new Canvas();
		for(int i = 0; i < line; ++i)
		{
			int startX = 0;
			for(int j = 0; j < texts[i].length(); ++j)
			{
				CloudDrawManager.Node node = nodes.valueAt((i * line + j) % size);
				// Background images come from the LRU cache, or are loaded from a local url under
				// a fixed prefix and then cached. A character whose image is unavailable is
				// skipped without advancing startX.
				Bitmap bmp = BitmapLruCache.getInstance().get(node.url);
				if(bmp == null || bmp.isRecycled())
				{
					bmp = BitmapUtil.getBitmapFromLocalWithUrl("http://cloud/img/" + node.url, node.w, node.h);
					if(bmp == null)
						continue;
					BitmapLruCache.getInstance().put(node.url, bmp);
				}
				textPaint.setColor(node.color);
				textPaint.setTextSize(node.size);
				String subText = texts[i].substring(j, j+1);
				Paint.FontMetrics d = textPaint.getFontMetrics();
				// A glyph bitmap is sized from the font metrics, and the text is drawn at baseline
				// -top so the ascent fits inside it.
				int textHeight = (int) (d.bottom - d.top);
				int textWidth = (int) textPaint.measureText(subText);
				if(textHeight <= 0 || textWidth <= 0)
					continue;
				Bitmap txtBmp = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
				cvText.setBitmap(txtBmp);
				cvText.drawText(subText, 0, (int)-d.top, textPaint);
				// The background image is centred vertically within its line, and the offset is
				// clamped at 0 for images taller than the line.
				int offsetY = line_height / 2 - bmp.getHeight() / 2;
				if(offsetY < 0)
					offsetY = 0;
				int posX = startX, posY = (line_height + gap) * i + offsetY;
				cvPic.drawBitmap(bmp, posX, posY, null);
				offsetY = line_height / 2 - txtBmp.getHeight() / 2;
				// The glyph is centred horizontally over its background image, then moved by
				// startX to the current column.
				posX = bmp.getWidth() / 2 - txtBmp.getWidth() / 2;
				if(posX < 0)
					posX = 0;
				posX += startX;
				posY = (line_height + gap) * i + offsetY;
				cvPic.drawBitmap(txtBmp, posX, posY, null);
				startX += bmp.getWidth();
			}
		}
		// The composed picture goes through drawBitmap for scaling, alignment and the hit area.
		drawBitmap(canvas, mBitmap, paint);
		return true;
	}
	
	@Override
	public String getActionName()
	{
		return Configuration.getApplication().getString(R.string.actionname_cloud);
	}

	@Override
	public List<String> getUrlList()
	{
		return urllist == null ? Arrays.asList(new String[0]) : Arrays.asList(urllist);
	}

	@Override
	public boolean hasAction()
	{
		return true;
	}

	@Override
	public void setData(Object data, boolean create)
	{
		// A bitmap replaces the picture source. A string is trimmed, cut to getMaxnum characters
		// and drops the cached bitmap.
		if (data instanceof Bitmap)
		{
			mBitmap = (Bitmap) data;
			pic = "null";
		}
		if (data instanceof String)
		{
			pretext = ((String) data).trim();
			if (pretext.length() > getMaxnum())
				pretext = pretext.substring(0, getMaxnum());
			mBitmap = null;
			pic = "null";
		}
	}

	@Override
	public Object getData()
	{
		CloudData cloudData = new CloudData();
		cloudData.content = pretext;
		return cloudData;
	}

}
