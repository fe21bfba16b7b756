/*
 * Describes one overlay element, either text or a picture, that is drawn onto a canvas. Each call
 * to draw first refreshes the color, then the text, then the picture url from live sources such as
 * the clock, the festival and solar-term helpers and the app's weather manager, and only then
 * paints, so the item's fields are rewritten on every draw. Picture items fetch their bitmap from
 * an LRU cache by url and hand it back after painting. Positions and picture sizes are multiplied
 * by the scale percentage.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.lbs.LocationData;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.DigestUtils;
import com.tencent.snslib.util.FestivalUtil;
import com.tencent.snslib.util.SolarTerm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class LbsItem{

	/**
	 * Per-character width buffer that breakText fills when text is centered or right-aligned. It
	 * is static, so every item shares it and it holds the widths from the latest measurement. Its
	 * 17 slots cap aligned text at 17 characters.
	 */
	private static float[] mWidthHelper = new float[] { 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public static final int LBS_TYPE_TXT = 0;
	public static final int LBS_TYPE_PIC = 1;

	public static final int LBS_SUBTYPE_LOC = 1;
	public static final int LBS_SUBTYPE_TIME = 2;
	public static final int LBS_SUBTYPE_DATE = 3;
	public static final int LBS_SUBTYPE_TEMP = 4;
	public static final int LBS_SUBTYPE_TEMPSUFFIX = 5;
	public static final int LBS_SUBTYPE_WEATHER = 6;
	public static final int LBS_SUBTYPE_SOLOR = 7;
	public static final int LBS_SUBTYPE_FEST = 8;
	public static final int LBS_SUBTYPE_ITEM = 9;
	public static final int LBS_SUBTYPE_TEXT = 10;

	public static final int LBS_ALIGN_LEFT = 0;
	public static final int LBS_ALIGN_CENTER = 1;
	public static final int LBS_ALIGN_RIGHT = 2;
	
	public static final int LBS_TEXTSTYLE_BOLD = 1;
	public static final int LBS_TEXTSTYLE_ITALIC = 2;
	public static final int LBS_TEXTSTYLE_UNDERLINE = 3;

	/**
	 * Percentage applied to positions and bitmap size at draw time; zero or negative values fall
	 * back to 100.
	 */
	private int scale = 100;
	private String tempSuffix = "℃";
	private int type = LBS_TYPE_TXT;
	private int subtype = LBS_SUBTYPE_TEXT;
	private int x = 0;
	private int y = 0;
	private int angle = 0;
	private int size = 10;
	private String color = "";
	private String style = "";
	private String text = "";
	/**
	 * Color int parsed from color on each draw; it stays 0 when color can't be parsed.
	 */
	private int icolor = 0;
	private String format;
	private int align;
	private String pic;
	private String url;
	/**
	 * Underscore-separated style codes, such as "1_3" for bold plus underline.
	 */
	private String font_style = "";

	/**
	 * Maps a solar-term or weather text to its picture url; LbsItemHelper fills it from the
	 * pipe-separated url.
	 */
	private HashMap<String, String> pic2url;

	public boolean checkIfValid() {
		return true;
	}

	public LbsItem() {
		scale = 100;
		font_style = "";

		pic2url = new HashMap<String, String>();
	}

	@Override
	public String toString() {
		return "type:" + type + ", subtype:" + subtype + ",x:" + x + ",y:" + y
				+ ",color=" + color  + ", color=" + icolor;
	}

	/**
	 * Only text items change here; subtypes not listed keep their configured text. When the
	 * weather manager has no weather yet, fixed fallback strings replace live data.
	 */
	private void adjustText() {
		if (type != LBS_TYPE_TXT) {
			return;
		}

		switch (subtype) {
		case LBS_SUBTYPE_FEST:
			text = FestivalUtil.getInstance().getFestival(
					Calendar.getInstance().getTime());
			break;

		case LBS_SUBTYPE_SOLOR:
			text = SolarTerm.getSoralTerm(Calendar.getInstance().getTime());
			break;

		case LBS_SUBTYPE_LOC:
			BaseApp app = (BaseApp) Configuration.getApplication();
			LbsWeatherManager lbsM = app.getLbsWeatherManager();
			// The city is used only once weather has arrived. With no weather yet, a fixed
			// fallback string is shown, and with weather but no location the previous text stays.
			if (lbsM.getWeather() != null) {
				LocationData locationData = lbsM.getLocation();
				if (locationData != null) {
					text = String.valueOf(locationData.City);

					// The name is cut before the first marker character, but only when that marker
					// is not the first character (index above 0).
					int marks = text.indexOf("市");
					if(marks > 0){
						text = text.substring(0, marks);
					}
					TSLog.v("city:" + text + " " + locationData.City);
				}
			} else {
				text = "我在这里";
			}

			break;

		case LBS_SUBTYPE_TEMP:
			lbsM = ((BaseApp) Configuration.getApplication())
					.getLbsWeatherManager();
			if (lbsM.getWeather() != null) {
				WeatherData weatherData = lbsM.getWeather();
				if (weatherData != null) {
					// Text becomes the mean of the low and high temperatures.
					text = String.valueOf((weatherData.lowTmep + weatherData.highTemp) / 2);

					TSLog.v("weather:" + text + " ");
				} else {
					TSLog.d("weather is null");
				}
			} else {
				text = "25";
			}

			// The suffix is added only when no format is configured and there is some text to
			// append it to.
			if (Checker.isEmpty(format) && !Checker.isEmpty(text)) {
				text += tempSuffix;
			}

			break;

		case LBS_SUBTYPE_TEMPSUFFIX:
			lbsM = ((BaseApp) Configuration.getApplication())
					.getLbsWeatherManager();

			// Unlike the other subtypes, this one does not wait for located weather. Text is blanked
			// unless a non-blank weather description exists.
			WeatherData weatherData = lbsM.getWeather();
			if (weatherData != null && !Checker.isEmpty(weatherData.weather) && !Checker.isEmpty(weatherData.weather.trim())) {
				TSLog.v("weather is not null, so suffix is not null");
			} else {
				TSLog.v("weather is null, so suffix is null");

				text = "";
			}

			break;

		case LBS_SUBTYPE_WEATHER:
			lbsM = ((BaseApp) Configuration.getApplication())
					.getLbsWeatherManager();
			if (lbsM.getWeather() != null) {
				weatherData = lbsM.getWeather();
				if (weatherData != null) {
					text = weatherData.weather;
					TSLog.v("weather:" + text + " ");
				} else {
					TSLog.v("weather is null");
				}
			} else {
				// weather is not detected, means current weather is sunny
				text = "晴";
			}
			break;

		case LBS_SUBTYPE_TIME:
		case LBS_SUBTYPE_DATE:
			// Without a format the configured text is kept; a pattern such as "HH:mm" read at
			// 14:05 gives "14:05".
			if (format == null) {
				break;
			}
			SimpleDateFormat tmp = new SimpleDateFormat(format);
			text = tmp.format(Calendar.getInstance().getTime());
			break;

		}
	}

	private void adjustColor() {
		try {
			// Color.parseColor throws on an empty or malformed string, so the catch leaves icolor
			// at 0.
			icolor = Color.parseColor(color);
		} catch (Exception e) {
			icolor = 0;
		}
	}

	private void adjustPic() {
		if (type != LBS_TYPE_PIC) {
			return;
		}

		switch (subtype) {
		case LBS_SUBTYPE_FEST:
			text = FestivalUtil.getInstance().getFestival(
					Calendar.getInstance().getTime());
			break;

		case LBS_SUBTYPE_SOLOR:
			// With a null url the lookup below still runs against whatever pic2url already holds.
			if (url != null) {
				String[] value = url.split("\\|");

				TSLog.v("value size:" + value.length);
				// The url must split on | into exactly 24 parts; any other count leaves both text
				// and pic unchanged.
				if (value.length != 24) {
					break;
				}
				LbsItemHelper.assignSolor(pic2url, value);
			}
			text = SolarTerm.getSoralTerm(Calendar.getInstance().getTime());
			pic = pic2url.get(text);
			TSLog.v("solor:" + text + ", pic:" + pic);
			break;

		case LBS_SUBTYPE_WEATHER:
			if (url != null) {
				String[] value = url.split("\\|");

				TSLog.e("subtype_weather:length:" + value.length);
				// Exactly 18 parts are required; any other count leaves pic at its previous value.
				if (value.length != 18) {
					break;
				}
				LbsItemHelper.assignWeather(pic2url, value);
			}

			LbsWeatherManager lbsM = ((BaseApp) Configuration.getApplication())
					.getLbsWeatherManager();
			if (lbsM.getWeather() != null) {
				WeatherData weatherData = lbsM.getWeather();
				if (weatherData != null) {
					text = weatherData.weather;
					pic = pic2url.get(text);
					TSLog.v("lbsitem:weather:" + text + ", pic:" + pic);
				} else {
					TSLog.v("weather is null");
				}
			} else {
				// weather is not detected, means current weather is sunny
				text = "晴";
				pic = pic2url.get(text);
			}
			break;

		// Every other subtype uses url directly as the picture; the festival case above sets only
		// text, not pic.
		default:
			pic = this.url;
			break;
		}
	}

	/**
	 * Returns each pipe-separated url of a picture item, or null for text items or an empty url.
	 */
	public List<String> getUrlList() {
		if (type == LBS_TYPE_PIC) {
			if (!TextUtils.isEmpty(this.url)) {
				String strs[] = url.split("\\|");
				return Arrays.asList(strs);
			}
		}

		return null;
	}

	/**
	 *  文字或者图片显示
	 */
	public boolean draw(Canvas canvas) {
		// The order matters: adjustPic may overwrite text, and for solar-term and weather pictures
		// it picks pic from the text it just computed.
		adjustColor();
		adjustText();
		adjustPic();

		Paint paint = new Paint();

		switch (type) {
		case LBS_TYPE_TXT:
			size = getPositiveNum(size,1);
			paint.setColor(icolor);
			paint.setTextSize(size);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			// Each numeric token turns on one style. A non-numeric token throws, which ends the
			// loop but keeps the styles already set.
			String arr[] = font_style.split("_");
			try {
				for (int i = 0; i < arr.length; i++) {
					int t = Integer.valueOf(arr[i]);
					switch (t) {
					case LBS_TEXTSTYLE_BOLD:
						paint.setFakeBoldText(true);
						break;

					case LBS_TEXTSTYLE_ITALIC:
						paint.setTextSkewX(-0.5f); // 倾斜
						break;

					case LBS_TEXTSTYLE_UNDERLINE:
						paint.setUnderlineText(true); // 设置下划线
						break;
					}
				}
			} catch (Exception e) {
			}

			canvas.translate(0, 0);
			int _x = 0, _y = 0;
			// Null text draws nothing, but the method still returns true.
			if (text == null)
				break;
			switch (align) {
			case LBS_ALIGN_LEFT:
				_x = x;
				// Adding size moves y from the top of the text to its baseline.
				_y = y + size;
				break;
			case LBS_ALIGN_CENTER:
			case LBS_ALIGN_RIGHT:
				int _w = 0;
				
				// Text is truncated first so the summing loop never reads past the shared buffer's
				// 17 slots.
				if(text.length() > mWidthHelper.length){
					text = text.substring(0, mWidthHelper.length);
				}
				
				paint.breakText(text, true, 800, mWidthHelper);
				for (int i = 0; i < text.length(); i++) {
					_w += mWidthHelper[i];
				}
				_y = y + size;
				// Example: x 400 and a total width of 120 give 340 when centered and 280 when
				// right-aligned.
				if (align == LBS_ALIGN_CENTER)
					_x = x - _w / 2;
				else
					_x = x - _w;
				break;
			default:
				_x = x;
				_y = y + size;
				break;
			}
			
			scale = getPositiveNum(scale,100);
			// Scaling applies after alignment: an _x of 200 at scale 50 becomes 100.
			_x = _x * scale / 100;
			_y = _y * scale / 100;
			canvas.drawText(text, _x, _y, paint);
			TSLog.v("drawText:" + text + "," + _x + "," + _y + "," + align);
			canvas.save();
			break;

		case LBS_TYPE_PIC:
			if (Checker.isEmpty(pic)) {
				TSLog.v("draw pic type but pic url is null");
				return false;
			}

			// The md5-based path is built only for the log line; the bitmap itself is fetched by
			// pic.
			String md5 = DigestUtils.md5Hex(pic);
			String drawpic = TextUtils.join(File.separator, new String[] {
					md5.substring(0, 2), md5.substring(2, 4), md5 });
			TSLog.v("draw lbs pic drawPic:" + pic + "," + drawpic);

			Bitmap b = LbsItemHelper.getBitmapFromLru(pic);
			// A missing or recycled bitmap marks the resource as not downloaded, and draw then
			// reports false.
			if (b == null || b.isRecycled()) {
				ResourceHelpManager.getInstance().setSDCardResourceDownloaded(pic, false);
				TSLog.v("draw lbs pic is null or recycled");
				return false;
			}

			scale = getPositiveNum(scale,100);
			paint.setFilterBitmap(true);

			if (scale != 100) {
				// A 300-pixel-wide bitmap at scale 50 becomes 150 pixels wide; results below 1 are
				// raised to 1 so the scaled bitmap always has a size.
				int bw = getPositiveNum(b.getWidth() * scale / 100,1);
				int bh = getPositiveNum(b.getHeight() * scale / 100,1);

				Bitmap b1 = BitmapUtil.createScaledBitmap(b, bw, bh, true);
				canvas.drawBitmap(b1, x, y, paint);

				// The scaled copy serves only this draw, so it is recycled at once; the cached
				// original is handed back below.
				b1.recycle();
			} else {
				canvas.drawBitmap(b, x, y, paint);
			}

			LbsItemHelper.returnBitmapToLru(pic, b);
			canvas.save();
			break;

		default:
			break;
		}

		canvas.save();
		return true;
	}

	/**
	 * Returns n when it is above zero, otherwise def.
	 */
	private int getPositiveNum(int n, int def){
		return  n > 0 ? n : def;
	}
}
