/*
 * Edits an event text and shows a date for an element. getView inflates the layout once and caches
 * it. setDefaultText, setDefaultCalendar and setOnRequestDateListener reach the view only if they
 * are called before the first getView. showDoSth and setDate use the views that getView finds, so
 * getView must run before them. Text goes to listener.onConfirm with index -1 when the text field
 * loses focus and is not empty, or from confirmData once showDoSth has run.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.element.EventTextElement;
import com.tencent.snslib.util.Checker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EventTextActionView extends ActionView {
    
    EditText mEvent; 
    TextView time;
    private String format ="yyyy-MM-dd";
    private Calendar defaultCalendar = Calendar.getInstance();
    private boolean bChanged=false;
    private String  defaultText;
  
    private View.OnClickListener timelistener; 
    
    private View view;
    
    private View mCancel;
    
    public EventTextActionView(Context ctx) {
		super(ctx);
	}

    public void setDefaultText(String text) {
    	defaultText = text;    	
    }
    
    public void setDefaultCalendar(Calendar c){    	
    	defaultCalendar = c;
    }
    public Calendar getDefaultCalendar()
    {
    	return defaultCalendar;
    }
    @Override
    public View getView() {
    	// Once a view has been built, it is returned as it is, and later changes to the default
    	// text or calendar do not rebuild it.
    	if(view != null) {
    		return view;
    	}
        // For any other element type nothing is inflated and null is returned. The next call tries
        // again.
        if (element instanceof EventTextElement) {
            view = LayoutInflater.from(mContext).inflate(R.layout.event_text_action, null);
            
            time = (TextView) view.findViewById(R.id.id_custom_time_text);
            if (defaultCalendar != null) {
            	// The "yyyy-MM-dd" pattern gives a four-digit year and a two-digit month and day,
            	// joined by dashes.
            	time.setText(new SimpleDateFormat(format).format(defaultCalendar.getTime()));
            }
            time.setOnClickListener(timelistener);
                        
            mEvent = (EditText) view.findViewById(R.id.id_custom_event_text);            
            if(defaultText != null){
            	mEvent.setText(defaultText);
                // The cursor is placed after the last character so the user can continue typing.
                mEvent.setSelection(defaultText.length());
            }
            
            mEvent.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                @Override  
                public void onFocusChange(View v, boolean hasFocus) {
                   // Confirmation happens only when focus leaves the field. Empty text is never
                   // confirmed.
                   if(!hasFocus){
                	   String text = mEvent.getText().toString();
                	   if(!Checker.isEmpty(text)){
                		   if (listener != null) {
                               	listener.onConfirm(EventTextActionView.this, element, -1, text);
                           }
                		   if(text != null){
                			   mEvent.setText(text);
                			   // defaultText keeps the last confirmed text.
                			   defaultText = text;
                		   }
                	   }
                   }
                }
                
            });
            
            
            mCancel = view.findViewById(R.id.id_cancel);
            mCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancel only clears the field. Because empty text is not confirmed, the
					// element keeps its old event until new text is entered.
					mEvent.setText("");
				}
			});
            
            return view;
           
        }
        return null;
    }
    
    
    
    @Override
    public void showDoSth(){
    	// bChanged is set before the data checks, so confirmData can send text even if the element
    	// holds no event data.
    	bChanged = true;
    	if(element != null) {
        	Object object = element.getData();
        	if(object instanceof EventTextElement.EventData){
            	EventTextElement.EventData data = (EventTextElement.EventData) object;
            	if(data == null || data.event == null){
            		return;
            	}
            	defaultText = data.event; 
            	mEvent.setText(defaultText);
            	mEvent.setSelection(mEvent.length());
            }
        }
    }
    @Override
	public void confirmData() {
		if(bChanged){
			String text = mEvent.getText().toString();
        	if(!Checker.isEmpty(text)){
        		if (listener != null) {
                	listener.onConfirm(EventTextActionView.this, element, -1, text);
                }       	
        	}
		}
	}

    public void setOnRequestDateListener(View.OnClickListener l){
    	timelistener = l;
    }
    
	public void setDate(Calendar c) {
		element.setData(c, false);
		defaultCalendar = c;
		// The date label is updated along with the element and the stored calendar.
		time.setText(new SimpleDateFormat(format).format(c.getTime()));
	}
}
