/*
 * Text element whose adjust sets text to the current weather name from the app's
 * LbsWeatherManager, or "--" when there is none, ignoring pretext and textlist; it offers no
 * action.
 */
package com.tencent.qqpicshow.model.element;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;
import com.tencent.qqpicshow.model.WeatherData;

public class WeatherTextElement extends TextElement {

	public WeatherTextElement(JsonObject json) {
		super(json);
		subtype = ELEMENT_SUBTYPE_WEATHER;
	}
	
	@Override
	public void adjust() {
		
		LbsWeatherManager lbsWeatherManager = ((BaseApp) Configuration.getApplication()).getLbsWeatherManager();
		WeatherData wd = lbsWeatherManager.getWeather();
		if ( wd != null && wd.weather != null){
			text = wd.weather;
		}else{
			text = "--";
		}
	}
	
	@Override
	public boolean hasAction() {
		return false;
	}
	
}
