/*
 * Text element tied to a base date. adjust takes pretext, or the first of textlist, and replaces
 * %D with the whole days elapsed since baseCalendar. setData can swap in a new Calendar, and
 * getData returns the date and the event text together.
 */
package com.tencent.qqpicshow.model.element;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.snslib.util.Checker;

import java.util.Calendar;

public class EventTextElement extends TextElement{
	protected Calendar baseCalendar;
	protected int distance;
	public EventTextElement(JsonObject datas) {
		super(datas);
		this.baseCalendar=Calendar.getInstance();
		this.subtype=ELEMENT_SUBTYPE_EVENT;
	}
	public void adjust(){
		if(this.pretext==null){
			if(Checker.isEmpty(this.textlist)){
				// With no pretext and no textlist, text is left as it was.
				return;
			}
			this.pretext=this.textlist[0];
		}
		Calendar todaycal=Calendar.getInstance();
		// Long division truncates toward zero: 36 hours after the base gives 1, and 36 hours
		// before it gives -1.
		int days = (int) ((todaycal.getTimeInMillis()-this.baseCalendar.getTimeInMillis())/1000/(3600*24));
		this.text=this.pretext.replace("%D", String.valueOf(days));
	}
	@Override
	public boolean hasAction() {
		return true;
	}
	@Override
	public void setData(Object obj, boolean isfirst) {
		super.setData(obj, isfirst);
		if(obj instanceof Calendar){
			// The caller's Calendar object is stored and changed in place, not copied.
			this.baseCalendar=(Calendar)obj;
			this.baseCalendar.set(Calendar.HOUR_OF_DAY, 0);
			this.baseCalendar.set(Calendar.MINUTE, 0);
		}
	}
	@Override
	public String getActionName() {
		return Checker.isEmpty(this.title)? Configuration.getApplication().getString(R.string.actionname_event) : this.title;
	}

	@Override
	public Object getData(){
		EventData trans=new EventData();
		// The returned EventData refers to this element's Calendar itself.
		trans.calendar=this.baseCalendar;
		trans.event=this.pretext;
		return trans;
	}
	public static final class EventData{
		public Calendar calendar;
		public String event; 
	}
}
