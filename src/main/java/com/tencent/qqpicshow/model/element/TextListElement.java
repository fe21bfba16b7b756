/*
 * Placeholder element: it only reads the base fields through the Element constructor, draws
 * nothing (draw returns false), offers no action, ignores setData, and returns null from getData,
 * getActionName and getUrlList.
 */
package com.tencent.qqpicshow.model.element;

import android.graphics.Canvas;

import com.google.gson.JsonObject;

import java.util.List;

public class TextListElement extends Element
{
	public TextListElement(JsonObject jsonobj)
	{
		super(jsonobj);
	}
	
	@Override
	public boolean draw(Canvas canvas, float zoom)
	{
		return false;
	}
	
	@Override
	public void adjust()
	{
		
	}
	
	@Override
	public boolean hasAction()
	{
		return false;
	}
	
	@Override
	public void setData(Object data, boolean autoset)
	{
		
	}
	
	@Override
	public Object getData()
	{
		return null;
	}
	
	@Override
	public String getActionName()
	{
		return null;
	}
	
	@Override
	public void doAction(int index)
	{
		
	}

	@Override
	public List<String> getUrlList() {
		return null;
	}
	
}
