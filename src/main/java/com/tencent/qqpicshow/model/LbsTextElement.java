/*
 * Text element that shows the city reported by LbsWeatherManager. adjust decides between the
 * located city and the user-edited pretext based on behaviour. confirmData stores pretext as the
 * custom city and clears behaviour, so the next adjust reads the city from the manager again.
 */
package com.tencent.qqpicshow.model;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;
import com.tencent.snslib.util.Checker;

/**
 * \brief 与所在城市相关的文本元素
 */
public class LbsTextElement extends TextElement {

    public LbsTextElement(JsonObject dataObject) {
        super(dataObject);
        subtype = 1;
    }

    @Override
    public void adjust() {
        LbsWeatherManager wManager = ((BaseApp) Configuration.getApplication()).getLbsWeatherManager();
        String tempText = wManager.getCity();

        // When behaviour is false, both text and pretext take the located city. When it is true,
        // an existing pretext is kept, and only a null pretext falls back to the city.
        if (!behaviour) {
            this.pretext = this.text = tempText; // 使用LBS定位的城市
        } else { // 用户输入过则使用用户修改的文字
            if (this.pretext != null)
                this.text = pretext;
            else
                this.pretext = this.text = tempText; // 设定此时的text、pretext为LBS定位的文字
        }
    }

    @Override
    public boolean hasAction() {
        // Always offers an action, unlike the solar-term and temperature text elements.
        return true;
    }

    @Override
    public String getActionName() {
        return Checker.isEmpty(title) ? Configuration.getApplication().getString(R.string.actionname_lbs)
                : title;
    }

    @Override
    public void confirmData() {
        if (this.pretext != null) {
            LbsWeatherManager wManager = ((BaseApp) Configuration.getApplication()).getLbsWeatherManager();
            // The edited city is handed to the weather manager, so later getCity calls return it.
            wManager.setCustomCity(pretext);

            behaviour = false;
        }
    }

}
