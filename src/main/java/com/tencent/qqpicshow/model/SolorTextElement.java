/*
 * On every adjust, sets the text to the solar-term name SolarTerm gives for the current time,
 * replacing any earlier text. The element offers no user action.
 */
package com.tencent.qqpicshow.model;

import com.google.gson.JsonObject;
import com.tencent.snslib.util.SolarTerm;

import java.util.Calendar;

/**
 * \brief 节气相关的文本元素
 */
public class SolorTextElement extends TextElement {
    public SolorTextElement(JsonObject dataObject) {
        super(dataObject);
        subtype = 7;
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
