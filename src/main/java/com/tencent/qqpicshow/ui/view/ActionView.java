/*
 * Abstract base for an action screen that edits one Element: subclasses build the View and
 * implement confirmData, and callers attach an Element and an OnConfirmListener before use and
 * call release to drop the element. It also builds a TextWatcher that caps an EditText's text
 * length and writes an "n/max" counter into a TextView.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqpicshow.model.element.Element;

/**
 *  点击动作店界面的基类
 * 
 */
public abstract class ActionView {
	
	public static interface OnConfirmListener{
		/**
		 * elementIdx and data are passed through as given by the subclass that fires the
		 * confirmation; this base class never calls it.
		 */
		public void onConfirm(ActionView view, Element element, int elementIdx, Object data);
	}
	
	protected TextWatcher mTextWatcher;
	
	protected Context mContext;
	
	protected Element element;
	
	protected OnConfirmListener listener;
	
	public abstract View getView();
	
	public ActionView(Context ctx)
	{
		mContext = ctx;
	}
	
	public void showDoSth() {
		
	}
	
	/**
	 * Abstract, so each subclass decides when and with what arguments listener.onConfirm is
	 * called.
	 */
	public abstract void confirmData();
	
	public void setOnConfirmListener(OnConfirmListener listener)
	{
		this.listener = listener;
	}
	
	public void setElement(Element element)
	{
		this.element = element;
	}
	
	public Element getElement()
	{
		return element;
	}
	
	public void release()
	{
		// Only the element is cleared; the listener and context stay referenced.
		element = null;
	}
	
	 //计算字符串长度 每一个字符长度为1
		private int calculateLength(CharSequence c) {
	        // Both branches add 1, so the result equals c.length(); for example "ab中" gives 3.
	        double len = 0;
	        for (int i = 0; i < c.length(); i++) {
	            int tmp = (int) c.charAt(i);
	            if (tmp > 0 && tmp < 127) {
	                len += 1;
	            } else {
	                len += 1;
	            }
	        }
	        return (int) Math.round(len);
	    }
        
	    //TextWatch监听器
	    public void createTextWatcher(final EditText mEditText,final TextView textView,final int maxTextCount) {
			// Only builds mTextWatcher; it has no effect until the caller adds it to the EditText.
			mTextWatcher = new TextWatcher() {
	            private int editStart;
	            private int editEnd;
	            @Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
	            	
				}

				@Override
	            public void afterTextChanged(Editable arg0) {
	                editStart = mEditText.getSelectionStart();
	                editEnd = mEditText.getSelectionEnd();
	                int tempEditEnd = editEnd;//当前光标在的位置
	                // Detached while the text is trimmed and reset so that delete and setText do
	                // not re-enter this callback.
	                mEditText.removeTextChangedListener(mTextWatcher);

	                while (calculateLength(arg0.toString()) > maxTextCount) {
	                	if(editStart > 0 && editEnd > 0)
	                	{
		                    // Removes the character before the cursor together with any selected
		                    // range, so with max 5 and "abcdef" and the cursor at 6, delete(5,6)
		                    // leaves "abcde" with the cursor at 5.
		                    arg0.delete(editStart - 1, editEnd);
		                    editStart--;
		                    editEnd--;
	                	}
	                	else
	                	{
	                		// Cursor at the start, so the text is trimmed from the front instead.
	                		arg0.delete(0, 1);
	                		editStart = 0;
	                		editEnd = 0;
	                	}
	                	
	                }
	                // The cursor moved only if something was deleted, so the text and cursor are
	                // rewritten only in that case.
	                if (tempEditEnd != editEnd) {
	                	mEditText.setText(arg0);
	                	mEditText.setSelection(editStart);
	                }
	                mEditText.addTextChangedListener(mTextWatcher);
	                textView.setText(Html.fromHtml("<font color='ff838383'>"+(calculateLength(arg0.toString()))+"/"+maxTextCount+"</font>"), TextView.BufferType.SPANNABLE);
			}
	    };
	    
	}
	
}
