/*
 * Draws a countdown: the inherited label plus a row of number images placed below it. adjust
 * computes a signed whole-day distance between today and a base date and chooses the label from
 * its sign. draw first lets the parent draw the label, then builds an index sequence into urllist:
 * entries 0 to 9 are used as digits, and entries 10 and 11 are the symbols the code marks as plus
 * and day. It then enlarges the hit area to cover the row before drawing the frame.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DisentTextElement extends EventTextElement
{
	/**
	 * Image scale in percent; a missing value or one of 0 or less becomes 100.
	 */
	private int scale = 0;
	private String[] calendarlist;
	private String[] urllist;
	
	public DisentTextElement(JsonObject data)
	{
		super(data);
		subtype = Element.ELEMENT_SUBTYPE_DISENT;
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
		if (data.has("calendarlist"))
		{
			JsonArray array = data.get("calendarlist").getAsJsonArray();
			if (array != null && array.size() > 0)
			{
				calendarlist = new String[array.size()];
				for (int i = 0; i<calendarlist.length; i++)
				{
					calendarlist[i] = array.get(i).getAsString();
				}
			}
		}
		if (data.has("scale"))
			scale = data.get("scale").getAsInt();
		if (scale <= 0)
			scale = 100;
	}

	@Override
	public void adjust()
	{
		align = 1;
		// Alignment is forced to centred, and the label falls back to the first textlist entry or
		// a fixed default.
		if (pretext == null)
		{
			if (Checker.isEmpty(textlist))
				pretext = "高考";
			else
				pretext = textlist[0];
		}
		// A missing base date is taken from the first calendarlist entry; if that cannot be
		// parsed, it stays as now.
		if (baseCalendar == null)
		{
			baseCalendar = Calendar.getInstance();
			if (!Checker.isEmpty(calendarlist))
			{
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
				try
				{
					baseCalendar.setTime(s.parse(calendarlist[0]));
				}
				catch (ParseException e)
				{
					TSLog.e("parse date error");
					e.printStackTrace();
				}
			}

		}
		// Only hour and minute are reset, which moves the base date to the start of its day.
		baseCalendar.set(Calendar.HOUR_OF_DAY, 0);
		baseCalendar.set(Calendar.MINUTE, 0);
		Calendar c = Calendar.getInstance();
		// The day count is rounded away from zero while keeping its sign: 1.5 days past gives 2,
		// and a date 2.3 days ahead gives -3.
		float s = (c.getTimeInMillis() - baseCalendar.getTimeInMillis()) / 1000.0f / (3600 * 24);
		if (s >= 0)
			distance = (int) Math.ceil(s);
		else
			distance = -(int) Math.ceil(-s);
		// A future date (negative distance) gets a prefix in front of the label.
		if (distance >= 0)
			text = pretext;
		else
			text = "距离" + pretext;
	}

	@Override
	public boolean draw(Canvas canvas)
	{
		// The frame is suppressed while the parent draws, then restored so a single frame
		// surrounds both the label and the number row.
		boolean checkTmp = check;
		check = false;
		if (!super.draw(canvas))
		{
			return false;
		}

		int distance = Math.abs(this.distance);
		// At least 12 urls are needed, so the indexes 0 to 11 used below exist.
		if (urllist == null || urllist.length < 12)
			return false;
		
		int[] distances = new int[7];
		int i = 0;
		// Digits are stored least significant first in distances[1..5], at most five of them.
		// Example: 427 gives [1]=7, [2]=2, [3]=4 and i=3; the day symbol then goes to [0] and i
		// becomes 4; a positive distance adds the plus symbol at [4], making i=5.
		if (distance == 0)
		{
			distances[i + 1] = 0;
			++i;
		}
		else
		{
			for (; i<5 && distance>0; i++)
			{
				distances[i + 1] = distance % 10;
				distance /= 10;
			}
		}
		distances[0] = 11;		// 天
		++i;
		if (this.distance > 0)
		{
			distances[i] = 10;	//加
			++i;
		}
		int w = 0, h = 0, gap_txt_pic = 10, gap_pic = 10, all_w = 0;
		int cur = i;
		// Counting cur down from i reads distances[cur-1] into column i-cur, so the row reads
		// plus, 4, 2, 7, day from left to right.
		while(cur > 0)
		{
			String pic = urllist[distances[cur-1]];
			if (Checker.isEmpty(pic))
			{
				TSLog.v("draw pic type but pic url is null");
				return false;
			}
			Bitmap bitmap = BitmapUtil.getBitmapFromLocalWithUrl(pic, 800, 800, false);
			if(bitmap == null)
			{
				--cur;
				continue;
			}
			if (scale != 100)
			{
				int scale_w = getPositiveNum(bitmap.getWidth() * scale / 100, 1);
				int scale_h = getPositiveNum(bitmap.getHeight() * scale / 100, 1);
				Bitmap thumbBmp = BitmapUtil.createScaledBitmap(bitmap, scale_w, scale_h, true);
				bitmap.recycle();
				bitmap = thumbBmp;
			}
			// The first image that loads sets the cell size, and the row width assumes every image
			// shares that width.
			if(w == 0)
			{
				w = bitmap.getWidth();
				h = bitmap.getHeight();
				all_w = w * cur + (cur - 1) * gap_pic;
			}
			if(w <= 0)
			{
				--cur;
				continue;
			}
			// The row is centred on x and placed gap_txt_pic pixels below the label's hit area.
			canvas.drawBitmap(bitmap, x - all_w / 2 + (i - cur) * (w + gap_pic), ty + th + gap_txt_pic, null);
			bitmap.recycle();
			--cur;
		}
		// The hit area grows by the row height, and grows in width when the row starts left of the
		// label.
		th += (gap_txt_pic + h);
		if(x - all_w / 2 < tx)
		{
			tx = x - all_w / 2;
			tw = all_w;
		}
		check = checkTmp;
		drawFrame(canvas);
		canvas.save();
		return true;
	}
	
	@Override
	public List<String> getUrlList()
	{
		return urllist == null ? Arrays.asList(new String[0]) : Arrays.asList(urllist);
	}
}
