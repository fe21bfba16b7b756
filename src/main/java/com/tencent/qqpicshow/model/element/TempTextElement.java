/*
 * Fills a text template with the current temperature: adjust replaces each %C in pretext with a
 * whole-degree value taken from the app's weather manager.
 */
package com.tencent.qqpicshow.model.element;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;
import com.tencent.qqpicshow.model.WeatherData;
import com.tencent.snslib.util.Checker;

public class TempTextElement extends TextElement {
	public TempTextElement(JsonObject dataObject) {
		super(dataObject);
		subtype = ELEMENT_SUBTYPE_TEMP;
	}

    @Override
    public void adjust() {
        // pretext is set only once, from the first textlist entry, or from the default template
        // when that entry is empty.
        if(pretext == null){
            if(textlist != null)
                pretext = textlist[0];

            if(Checker.isEmpty(pretext))
                pretext = "%C℃";
        }

        LbsWeatherManager manager = ((BaseApp)Configuration.getApplication()).getLbsWeatherManager();
        WeatherData weatherData = manager.getWeather();
        int temp;
        if(weatherData != null && weatherData.weather != null){
            // Mean of low and high using integer division, so 18 and 25 give 21; 25 is used when
            // no weather is available.
            temp = (weatherData.lowTmep + weatherData.highTemp) / 2;
        }else{
            temp = 25;
        }
        text = pretext.replace("%C", String.valueOf(temp));
    }

    @Override
    public boolean hasAction() {
        return false;
    }

}
