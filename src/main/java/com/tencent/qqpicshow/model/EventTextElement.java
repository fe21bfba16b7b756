/*
 * A text element whose label replaces %D with the number of whole days since a base date. setData
 * accepts a Calendar as the new base and resets its hour and minute. getData returns the base date
 * together with the raw label.
 */
package com.tencent.qqpicshow.model;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.snslib.util.Checker;

import java.util.Calendar;

public class EventTextElement extends TextElement
{
	public static final class EventData
	{
		public Calendar calendar;
		public String event;
	}

	protected int distance;
	/**
	 * Defaults to the moment of construction until setData supplies a date.
	 */
	protected Calendar baseCalendar = Calendar.getInstance();

	public EventTextElement(JsonObject data)
	{
		super(data);
		subtype = Element.ELEMENT_SUBTYPE_EVENT;
	}

	@Override
	public void adjust()
	{
		if (pretext == null)
		{
			// With neither pretext nor textlist, text is left unchanged.
			if (Checker.isEmpty(textlist))
				return;
			else
				pretext = textlist[0];
		}
		Calendar c = Calendar.getInstance();
		// Milliseconds are divided down to days with truncation toward zero: 1.9 days gives 1, and
		// half a day in the future gives 0.
		int d = (int)((c.getTimeInMillis() - baseCalendar.getTimeInMillis())/1000/86400);
		text = pretext.replace("%D", String.valueOf(d));
	}

	@Override
	public boolean hasAction()
	{
		return true;
	}

	@Override
	public void setData(Object data, boolean create)
	{
		// The parent handles other data types first; a Calendar is then kept as the base date.
		super.setData(data, create);
		if (data instanceof Calendar)
		{
			// The caller's Calendar object itself is stored, and its hour and minute are changed
			// in place.
			baseCalendar = (Calendar) data;
			baseCalendar.set(Calendar.HOUR_OF_DAY, 0);
			baseCalendar.set(Calendar.MINUTE, 0);
		}
	}

	@Override
	public String getActionName()
	{
		if(!Checker.isEmpty(title))
			return title;
		return Configuration.getApplication().getString(R.string.actionname_event);
	}

	@Override
	public Object getData()
	{
		EventData eventData = new EventData();
		eventData.calendar = baseCalendar;
		eventData.event = pretext;
		return eventData;
	}
}
