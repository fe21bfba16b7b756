/*
 * Chooses the picture by the current solar term. When urllist has exactly 24 entries, adjust has
 * LbsItemHelper.assignSolor fill pic2url from the URLs and then looks up the key that SolarTerm
 * gives for the current time. The element offers no user action.
 */
package com.tencent.qqpicshow.model;

import com.google.gson.JsonObject;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.SolarTerm;

import java.util.Calendar;
import java.util.HashMap;

public class SolorImageElement extends ImageElement {

    private HashMap<String, String> pic2url = new HashMap<String, String>();

    public SolorImageElement(JsonObject dataObject) {
        super(dataObject);
        subtype = 7;
    }

    @Override
    public void adjust() {
        // 24 个节气各对应一张图片
        if (!Checker.isEmpty(urllist) && urllist.length == 24) {
            // Unlike the base adjust, this runs on every call and replaces pic. A key missing from
            // the map sets pic to null.
            LbsItemHelper.assignSolor(pic2url, urllist);
            pic = pic2url.get(SolarTerm.getSoralTerm(Calendar.getInstance()
                    .getTime()));
        }
    }

    @Override
    public boolean hasAction() {
        return false;
    }
}
