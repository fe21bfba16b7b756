/*
 * Pages a list of elements through a ViewPager, giving each one an action view chosen by its
 * element type. Views are built lazily on first request and cached by position in two
 * SparseArrays, so a page destroyed and shown again reuses the same view. A confirm from a page
 * writes the result back into its element and then forwards it to the outer OnConfirmListener.
 * Date picking for event elements shares one DatePickerDialog, whose result goes to the most
 * recent requester.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.tencent.qqpicshow.model.element.Element;
import com.tencent.qqpicshow.model.element.EventTextElement;
import com.tencent.qqpicshow.model.element.EventTextElement.EventData;
import com.tencent.qqpicshow.model.element.ImageElement;
import com.tencent.qqpicshow.model.element.LbsTextElement;
import com.tencent.qqpicshow.model.element.TextElement;
import com.tencent.qqpicshow.ui.view.ActionView;
import com.tencent.qqpicshow.ui.view.ActionView.OnConfirmListener;
import com.tencent.qqpicshow.ui.view.EventTextActionView;
import com.tencent.qqpicshow.ui.view.ImageActionView;
import com.tencent.qqpicshow.ui.view.LbsTextActionView;
import com.tencent.qqpicshow.ui.view.TextActionView;
import com.tencent.snslib.util.ArrayUtil;

import java.util.Calendar;
import java.util.List;

public class ActionPageAdapter extends PagerAdapter {
	private Context mContext;
	private List<Element> mData;
	/**
	 * Page views by position; entries are added in getListViewAt and never removed.
	 */
	private SparseArray<View> mView=new SparseArray<View>();
	/**
	 * Action views by the same positions as mView, used by confirmActionView and showActionView.
	 */
	private SparseArray<ActionView> mActionViews=new SparseArray<ActionView>();
	/**
	 * Outer listener for confirmations; may be null, and every call site checks it.
	 */
	private OnConfirmListener mListener;
	public ActionPageAdapter(Context context,List<Element> data){
		this.mContext=context;
		this.mData=data;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// v is null when the element is null or of no handled type; nothing is then added and null
		// is returned.
		View v= getListViewAt(position);
		if(v!=null){
			container.addView(v);
		}
		return v;
	}
	
	public void setOnConfirmListener(OnConfirmListener l){
		mListener=l;
	}
	
	/**
	 * Returns the cached view if present; otherwise the instanceof checks run in this order, so an
	 * element matching several types gets the view for the first match.
	 */
	private View getListViewAt(int idx){
	    View v=mView.get(idx);
	    View vv=null;
	    if(v!=null){
	    	vv=v;
	    }else{
	    	Element element=mData.get(idx);
	    	if(element!=null){
	    		if(element instanceof ImageElement){
	    			final ImageActionView view= new ImageActionView(mContext);
		    		view.setElement(element);
		    		view.setOnConfirmListener(new OnConfirmListener(){

						@Override
						public void onConfirm(ActionView av, Element el,int count, Object pic) {
							// Image results are stored without setBehaviour, unlike the three text
							// kinds below.
							av.getElement().setData(pic,false);
							if(mListener!=null){
								mListener.onConfirm(av, el, count, pic);
							}
						}});
		    		vv = view.getView();
		    		mView.put(idx, vv);
		    		mActionViews.put(idx, view);
	    		}else if(element instanceof LbsTextElement){
	    			final LbsTextActionView view= new LbsTextActionView(mContext);
		    		view.setElement(element);
		    		if(element.getData()!=null){
		    			view.setDefaultText(element.getData().toString());
		    		}
		    		view.setOnConfirmListener(new OnConfirmListener(){
						@Override
						public void onConfirm(ActionView av, Element el,int count, Object text) {
							av.getElement().setData(text,false);
							av.getElement().setBehaviour(true);
							if(mListener!=null){
								mListener.onConfirm(av, el, count, text);
							}
						}});
		    		vv = view.getView();
		    		mView.put(idx, vv);
		    		mActionViews.put(idx, view);
	    		}else if(element instanceof EventTextElement){
	    			final EventTextActionView view= new EventTextActionView(mContext);
	    			view.setElement(element);
	    			Object obj=element.getData();
	    			// Defaults are set only when the data is EventData; other data leaves the view
	    			// empty.
	    			if(obj instanceof EventData){
	    				EventData data=(EventData)obj;
	    				view.setDefaultText(data.event);
	    				view.setDefaultCalendar(data.calendar);
	    			}
	    			view.setOnRequestDateListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// After a date is picked the view is updated, then the outer listener
							// is called with null view, null element, count -1 and null data, so
							// listeners must accept that form.
							showDateDialog(new ActionTime(){

								@Override
								public void modify(Calendar calendar) {
									view.setDate(calendar);
									if(mListener!=null){
										mListener.onConfirm(null, null, -1, null);
									}
								}}, view.getDefaultCalendar());
						}});
	    			view.setOnConfirmListener(new OnConfirmListener(){
						@Override
						public void onConfirm(ActionView av, Element el,
								int count, Object obj) {
							av.getElement().setData(obj,false);
							av.getElement().setBehaviour(true);
							if(mListener!=null){
								mListener.onConfirm(av, el, count, obj);
							}
						}});
	    			vv = view.getView();
		    		mView.put(idx, vv);
		    		mActionViews.put(idx, view);
	    		}else if(element instanceof TextElement){
	    			final TextActionView view= new TextActionView(mContext);
		    		view.setElement(element);
		    		Object obj=element.getData();
		    		if(obj!=null){
		    			view.setDefaultText(obj.toString());
		    		}
		    		view.setOnConfirmListener(new OnConfirmListener(){
						@Override
						public void onConfirm(ActionView av, Element el,int count, Object text) {
							av.getElement().setData(text,false);
							av.getElement().setBehaviour(true);
							if(mListener!=null){
								mListener.onConfirm(av, el, count, text);
							}
						}});
		    		vv = view.getView();
		    		mView.put(idx, vv);
		    		mActionViews.put(idx, view);
	    		}
	    	}
	    	
	    }
	    return vv;
	}
	/**
	 * Confirms only views built so far; pages never instantiated are skipped.
	 */
	public void confirmActionView(){
		for(int i=0;i<mActionViews.size();i++){
			mActionViews.valueAt(i).confirmData();
		}
	}
	
	public void showActionView(int idx){
	   // A position not yet built has no entry, so the call does nothing.
	   if(mActionViews!=null&&mActionViews.get(idx)!=null){
		   mActionViews.get(idx).showDoSth();
	   }
	}

	
	@Override
	public int getItemPosition(Object object) {
		// Makes the ViewPager re-request every page on notifyDataSetChanged; the cache still
		// returns the same views.
		return POSITION_NONE;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the cached view for the position, which is the same object instantiateItem
		// returned for it.
		container.removeView(mView.get(position));
	}
	
	 /**
	  * Created on the first date request and kept for the adapter's life.
	  */
	 private DatePickerDialog dialog;
	 /**
	  * Callback for the current date request; the dialog's listener reads this field when a date
	  * is set, so only the latest caller gets the result.
	  */
	 private ActionTime mActionTime;
	@Override
	public int getCount() {
		return ArrayUtil.len(mData);
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}
	
	private void showDateDialog(final ActionTime actionTime,Calendar calendar){
		// The dialog is built only once. Each call sets the actionTime it reports to and its start
		// date before showing it.
		mActionTime=actionTime;
		if(dialog==null){
		  dialog=new DatePickerDialog(mContext, new OnDateSetListener(){

					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// Starts from the current time and replaces only the date fields, so the
						// time of day stays as now; months are zero-based in both DatePicker and
						// Calendar, so a March pick arrives as 2 and is stored as 2.
						Calendar c=Calendar.getInstance();
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, monthOfYear);
						c.set(Calendar.DAY_OF_MONTH,dayOfMonth);
						mActionTime.modify(c);
					}
					
			  }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		}else{
			// Reuses the dialog and moves it to the requester's date; calendar must not be null.
			dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		}
		dialog.show();
	}
	/**
	 * Receives the date chosen in the shared dialog.
	 */
	private interface ActionTime{
		void modify(Calendar time);
	}
}
