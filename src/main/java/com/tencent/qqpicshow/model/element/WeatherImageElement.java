/*
 * Image element whose picture follows the current weather. adjust needs exactly 18 URLs and
 * otherwise leaves pic unchanged. LbsItemHelper fills pic2url from those URLs, and pic is then
 * looked up by the weather name from the app's weather manager, or by a fixed key when there is no
 * weather.
 */
package com.tencent.qqpicshow.model.element;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;
import com.tencent.qqpicshow.model.LbsItemHelper;
import com.tencent.qqpicshow.model.WeatherData;
import com.tencent.snslib.util.Checker;

import java.util.HashMap;

public class WeatherImageElement extends ImageElement
{
	private HashMap<String, String> pic2url = new HashMap<String, String>();
	public WeatherImageElement(JsonObject json) {
		super(json);
		subtype = ELEMENT_SUBTYPE_WEATHER;
	}
	
	public void adjust() {
		// 查找url
		if (Checker.isEmpty(urllist) || urllist.length != 18)
			return;
		LbsItemHelper.assignWeather(pic2url, urllist);
		LbsWeatherManager lbsWeatherManager = ((BaseApp) Configuration.getApplication()).getLbsWeatherManager();
		WeatherData wd = lbsWeatherManager.getWeather();
		if ( wd != null && wd.weather != null){
			pic = pic2url.get(wd.weather);
		}else{
			pic = pic2url.get("晴");
		}
	}
	
	public boolean hasAction() {
	    return false;
	}
	
	
}
