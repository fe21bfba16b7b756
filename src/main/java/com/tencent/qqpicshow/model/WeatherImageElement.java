/*
 * Picks the weather picture matching the current weather reported by the app's location-weather
 * manager. adjust acts only when urllist has exactly 18 entries, which it hands with pic2url to
 * LbsItemHelper.assignWeather, then looks up pic by the weather string. If no weather is known it
 * uses a fixed fallback key, and a key missing from the map sets pic to null.
 */
package com.tencent.qqpicshow.model;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;
import com.tencent.snslib.util.Checker;

import java.util.HashMap;

public class WeatherImageElement extends ImageElement {
    
    private HashMap<String , String> pic2url = new HashMap<String, String>();

    public WeatherImageElement(JsonObject json)
    {
        super(json);
        subtype = 6;
    }

    @Override
    public void adjust() {
        if(Checker.isEmpty(urllist))
            return;
        if(urllist.length==18)
            LbsItemHelper.assignWeather(pic2url, urllist);
        else
            return;
        LbsWeatherManager mgr =((BaseApp)Configuration.getApplication()).getLbsWeatherManager();
        WeatherData weatherData = mgr.getWeather();
        if(weatherData!=null && weatherData.weather!=null)
        {
            pic =this.pic2url .get(weatherData.weather);
        }
        else
            pic = this.pic2url.get("晴");
        
    }

    @Override
    public boolean hasAction() {
        return false;
    }
   
}
