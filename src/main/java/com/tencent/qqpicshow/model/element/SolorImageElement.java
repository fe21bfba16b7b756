/*
 * Picks the image for the current date's solar term from a list of URLs and stores it in pic
 * during adjust.
 */
package com.tencent.qqpicshow.model.element;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.model.LbsItemHelper;
import com.tencent.snslib.util.SolarTerm;
import com.tencent.snslib.util.Checker;

import java.util.Calendar;
import java.util.HashMap;

public class SolorImageElement extends ImageElement {
	private HashMap<String, String> pic2url = new HashMap<String, String>();
	public SolorImageElement(JsonObject dataObject) {
		super(dataObject);
		subtype = ELEMENT_SUBTYPE_SOLOR;
	}

    @Override
    public void adjust() {
        // one image per solar term
        if(Checker.isEmpty(urllist) || urllist.length != 24)
            return;

        // Reached only with exactly 24 URLs; otherwise pic is left as it was. If the current term
        // has no map entry, pic becomes null.
        LbsItemHelper.assignSolor(pic2url, urllist);
        pic = pic2url.get(SolarTerm.getSoralTerm(Calendar.getInstance().getTime()));
    }

    @Override
    public boolean hasAction() {
        return false;
    }

}
