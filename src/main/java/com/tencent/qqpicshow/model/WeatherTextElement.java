/*
 * Text element whose adjust sets the drawn text to the current weather string from the app's
 * location-weather manager, or "--" when none is known. It sets text directly, bypassing pretext,
 * and offers no user action.
 */
package com.tencent.qqpicshow.model;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;

public class WeatherTextElement extends TextElement {

    public WeatherTextElement(JsonObject json)
    {
        super(json);
        subtype= 6;
    }

    @Override
    public void adjust() {
        LbsWeatherManager mgr =((BaseApp)Configuration.getApplication()).getLbsWeatherManager();
        WeatherData weatherData = mgr.getWeather();
        if(weatherData!=null && weatherData.weather!=null)
        {
            this.text = weatherData.weather;
            return;
        }
        text = "--";
    }

    @Override
    public boolean hasAction() {
         return false;
    }
   
}
