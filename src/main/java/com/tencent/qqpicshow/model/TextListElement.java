/*
 * Placeholder text-list element that only passes its JSON to the base constructor: it offers no
 * action, holds no data and draws nothing, so draw always returns false.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Canvas;

import com.google.gson.JsonObject;

import java.util.List;

public class TextListElement extends Element {

    @Override
    public void adjust() {
        
    }

    @Override
    public boolean hasAction() {
        return false;
    }

    @Override
    public void setData(Object data , boolean isUseTips) {
        
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public String getActionName() {
        return null;
    }

    @Override
    public List<String> getUrlList() {
        return null;
    }

    @Override
    public void doAction(int position) {
    }

    public TextListElement(JsonObject json)
    {
        super(json);
    }
    
    @Override
    public boolean draw(Canvas canvas) {
        return false;
    }

}
