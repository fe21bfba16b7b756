/*
 * Replaces the element's text with the name of the solar term for the current date each time
 * adjust runs.
 */
package com.tencent.qqpicshow.model.element;

import com.google.gson.JsonObject;
import com.tencent.snslib.util.SolarTerm;

import java.util.Calendar;

public class SolorTextElement extends TextElement {
	public SolorTextElement(JsonObject dataObject) {
		super(dataObject);
		subtype = ELEMENT_SUBTYPE_SOLOR;
	}

    @Override
    public void adjust() {
        text = SolarTerm.getSoralTerm(Calendar.getInstance().getTime());
    }

    @Override
    public boolean hasAction() {
        return false;
    }

}
