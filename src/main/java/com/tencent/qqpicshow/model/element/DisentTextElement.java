/*
 * Shows a text label plus a row of number images for the signed day count between a base date and
 * today. The constructor reads image URLs, date strings and a percent scale from JSON. adjust
 * centres the label, computes distance and picks the prefix. draw then lets the parent draw the
 * text and lays the images out under it, centred on x. It widens th and tx so the frame and hot
 * area cover both rows.
 */
package com.tencent.qqpicshow.model.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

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

/** 距离字体,通过图片显示
 *
 */
public class DisentTextElement extends EventTextElement {

	/**
	 * Indexed by draw with digit values 0 to 9 and with the slots 10 and 11, so fewer than 12
	 * entries makes draw return false.
	 */
	private String[] urllist;
	private String[] calendarlist;
	private int scale=0;

	public DisentTextElement(JsonObject datas) {
		super(datas);
		subtype = ELEMENT_SUBTYPE_DISENT;

		if (datas.has("urllist")) {
			JsonArray array = datas.get("urllist").getAsJsonArray();
			if (array != null && array.size() > 0) {
				this.urllist = new String[array.size()];
				for (int i = 0; i < this.urllist.length; i++) {
					this.urllist[i] = array.get(i).getAsString();
				}
			}
		}
		if (datas.has("calendarlist")) {
			JsonArray array = datas.get("calendarlist").getAsJsonArray();
			if (array != null && array.size() > 0) {
				this.calendarlist = new String[array.size()];
				for (int i = 0; i < this.calendarlist.length; i++) {
					this.calendarlist[i] = array.get(i).getAsString();
				}
			}
		}
		if (datas.has("scale")) {
			this.scale = datas.get("scale").getAsInt();
		}
		// A missing, zero or negative scale becomes 100, which draw treats as the images' own
		// size.
		if (this.scale<=0){
			this.scale=100;
		}

	}

	/**
	 * pretext and baseCalendar are only filled in when still null, so values set earlier through
	 * setData are kept.
	 */
	public void adjust() {// 根据相关信息确定最终显示文字
		this.align = TEXTELEMENT_ALIGN_CENTER;
		if (this.pretext == null) {
			if (Checker.isEmpty(this.textlist)) {
				this.pretext = "高考" ;
			} else {
				this.pretext = this.textlist[0];
			}
		}
		if (this.baseCalendar == null) {
			this.baseCalendar = Calendar.getInstance();
			if (!Checker.isEmpty(this.calendarlist)) {
				SimpleDateFormat subh = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// Only the first entry of calendarlist is used; on a parse error baseCalendar
					// stays at the current time.
					this.baseCalendar.setTime(subh.parse(calendarlist[0]));
				} catch (ParseException e) {
					TSLog.e("parse date error");
					e.printStackTrace();
				}
			}
		}

		// clean hour and minute in baseCalendar
		this.baseCalendar.set(Calendar.HOUR_OF_DAY, 0);
		// Seconds and milliseconds are not cleared, so the base is midnight plus those leftovers.
		this.baseCalendar.set(Calendar.MINUTE, 0);
		Calendar todaycal = Calendar.getInstance();
		long msInterval = todaycal.getTimeInMillis() - baseCalendar.getTimeInMillis();
		// Fraction of days, rounded away from zero below: 36 hours after the base gives 1.5 and
		// distance 2, and 12 hours before it gives -0.5 and distance -1.
		double dd = msInterval / 1000.0F / 86400.0F;
		if (dd >= 0) {
			this.distance = (int) Math.ceil(dd);
		} else {
			this.distance = -(int) Math.ceil(-dd);
		}
		// For today or past dates the label is pretext alone; future dates get the fixed prefix
		// before it.
		if (this.distance >= 0) {
			this.text = this.pretext;
		} else {
			this.text = "距离" + this.pretext;
		}

	}

	@Override
	public boolean draw(Canvas canvas, float zoom) {

		// drawFrame only draws while check is set. Clearing it here means no frame is drawn until
		// the image row has extended th and tx. It is restored before every return.
		boolean ccheck = check;
		this.check = false;
		boolean ret = super.draw(canvas, zoom);
		if (!ret) {
			this.check = ccheck;
			return false;
		}

		// Image indexes are stored in reverse: slot 0 holds 11 and is drawn last, slots 1 up hold
		// digits from least significant, and 10 is appended for positive distances. For distance
		// 305, showdis is [11,5,0,3,10] with idx 5, drawn as urllist[10], [3], [0], [5], [11].
		// Only the lowest five digits are kept, which is why the array holds seven slots.
		int xxdistance = Math.abs(distance);
		// Indexes up to 11 are read below, so at least 12 URLs are required.
		if (this.urllist == null || this.urllist.length < 12) {
			this.check = ccheck;
			return false;// one pic==one number
		}

		// 逆序存储要显示的图片下标
		int showdis[] = new int[7];
		int idx=0;
		//计算是哪些比特位置的元素需要显示
		if(xxdistance==0)
		{
			showdis[idx+1]=0;
			idx++;
		}
		else
		{
			for(int i=0;i<5 && xxdistance>0;i++)
			{
				showdis[idx+1]=xxdistance % 10;
				xxdistance=xxdistance / 10;
				idx++;
			}
		}
		showdis[0]=11;
		idx++;
		if(distance>0){
			showdis[idx]=10;
			idx++;
		}

		int gap_txt_pic=10;
		int gap_pic=10;
		int w=0,h=0,all_w=0;
		// Draws left to right, from showdis[idx-1] down to showdis[0].
		for(int i=idx;i>0;i--)
		{
			String one_pic_url = this.urllist[ showdis[i-1] ];
			if (Checker.isEmpty(one_pic_url)) {
				TSLog.v("draw pic type but pic url is null");
				this.check = ccheck;
				return false;
			} else {
				// A bitmap that fails to load is skipped, but its slot stays empty because
				// positions come from the loop counter.
				Bitmap bm = BitmapUtil.getBitmapFromLocalWithUrl(one_pic_url, 800, 800,false);
				if (bm == null) {
						continue;
				} else
				{
						int get_w=bm.getWidth(),get_h=bm.getHeight();
						if (this.scale!= 100) {
							get_w = getPositiveNum(get_w*this.scale/100,1);
							get_h = getPositiveNum(get_h*this.scale/100,1);
						}
						if (Math.abs(zoom - 1.0) > 0.01 && zoom>0) {
							get_w = getPositiveNum(Math.round(get_w * zoom), 1);
							get_h = getPositiveNum(Math.round(get_h * zoom), 1);
						}
						// The row width is fixed by the first loaded image: with width 40, idx 5
						// and i 5, all_w is 5*40+4*10 = 240. Every later image is placed on that
						// 50-pixel pitch whatever its own width.
						if(w==0){
							// 总宽度按剩余图片数及首张图片宽度计算
							w=get_w;h=get_h;
							all_w=w*i+(i-1)*gap_pic;
						}
						if(w>0){
							int disx=x-all_w/2+(idx-i)*(w+gap_pic);
							canvas.drawBitmap(bm, null, new Rect(disx, ty + this.th + gap_txt_pic, disx + get_w, ty + this.th+gap_txt_pic + get_h), null);
							bm.recycle();
						}
				}
			}
		}
		// th grows by the gap plus the first image's height, and tx moves left only when the image
		// row is wider than the text, so the frame covers both.
		this.th=  this.th + gap_txt_pic+ h;
		if(x-all_w/2<this.tx){
			this.tx=x-all_w/2;
			this.tw=all_w;
		}

		this.check = ccheck;
		drawFrame(canvas);
		return true;

	}

	@Override
	public List<String> getUrlList() {
		// Returns an empty list rather than null when no URLs were configured.
		return this.urllist == null ? Arrays.asList(new String[0]) : Arrays.asList(this.urllist);
	}

}
