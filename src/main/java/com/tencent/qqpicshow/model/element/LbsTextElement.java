/*
 * Text element that shows the current city from the application's LbsWeatherManager. The behaviour
 * flag decides whether adjust keeps a pretext entered by the user or reloads the city. confirmData
 * saves that pretext as the custom city and clears the flag.
 */
package com.tencent.qqpicshow.model.element;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;
import com.tencent.snslib.util.Checker;

public class LbsTextElement extends TextElement
{
    public LbsTextElement(JsonObject datas)
    {
        super(datas);
        this.subtype = ELEMENT_SUBTYPE_LBS;
    }

    public void adjust()
    {
        LbsWeatherManager lmm = ((BaseApp) Configuration.getApplication()).getLbsWeatherManager();
        // While behaviour is false the city is reloaded on every adjust, overwriting any pretext.
        if (!this.behaviour)
        {
            this.text = this.pretext = lmm.getCity();
        }
        else if (this.pretext != null)
        {
            this.text = this.pretext;
        }
        else
        {
            this.text = this.pretext = lmm.getCity();
        }
    }

    @Override
    public boolean hasAction()
    {
        return true;
    }

    @Override
    public String getActionName()
    {
        return Checker.isEmpty(this.title) ? Configuration.getApplication().getString(R.string.actionname_lbs) : this.title;
    }

    @Override
    public void confirmData()
    {
        if (this.pretext != null)
        {
            LbsWeatherManager lmm = ((BaseApp) Configuration.getApplication()).getLbsWeatherManager();
            lmm.setCustomCity(this.pretext);
            // After saving, the next adjust reads the city back from the manager.
            this.behaviour = false;
        }
    }
}
