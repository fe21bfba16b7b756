/*
 * Fills a temperature template from the weather held by LbsWeatherManager. adjust chooses the
 * template once and then replaces %C with the average of the low and high temperatures, using 25
 * when no weather is available. The element offers no user action.
 */
package com.tencent.qqpicshow.model;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;
import com.tencent.snslib.util.Checker;

/**
 * \brief 温度文本元素类，根据最高气温和最低气温，计算平均气温用于替换文本中的%C
 */
public class TempTextElement extends TextElement {
    public TempTextElement(JsonObject dataObject) {
        super(dataObject);
        subtype = 4;
    }

    @Override
    public void adjust() {
        // The template is chosen only once: the first textlist entry, or "%C℃" when that is
        // missing or empty.
        if(pretext==null){
            if(textlist != null){
                pretext = textlist[0];
            }

            if(Checker.isEmpty(pretext)) {
                pretext = "%C℃";
            }
        }

        LbsWeatherManager wManager = ((BaseApp) Configuration.getApplication()).getLbsWeatherManager();
        WeatherData weather =  wManager.getWeather();
        int avrtemp = 25;
        if(weather != null && weather.weather != null){
            int min = weather.lowTmep;// 最低温度
            int max = weather.highTemp;// 最高温度
            // Integer division truncates toward zero. For example, 18 and 27 give 22, and -3 and 0
            // give -1.
            avrtemp = (max + min)/2;
        }// 天气返回错误或不存在则使用默认值

        // The text is rebuilt from pretext on each call, so it follows the latest weather.
        text = pretext.replace("%C", String.valueOf(avrtemp));
    }

    @Override
    public boolean hasAction() {
        return false;
    }
}
