/*
 * Builds a styled dialog with one multi-line text field, a clear button, cancel and confirm
 * buttons, and a tooltip showing how many characters may still be typed. A TextWatcher held in a
 * static field trims input beyond maxTextCount, which is also static, and refreshes the tooltip.
 * Both fields are shared by every dialog, and each createTextEditorDialog call replaces the
 * watcher and, when a Bundle is given, the limit. Confirming by button or Enter passes the text to
 * the OnConfirmTextListener; other ways of closing do not.
 */
package com.tencent.qqpicshow.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ui.dialog.StyleableDialog;

public class DialogUtil {

	/**
	 * An instance method, yet it writes the static limit used by every dialog's watcher.
	 */
	public void setMaxTextCount(int count){
		maxTextCount = count;
	}
	
	/**
	 * Every character adds one whatever its code, so the result equals the character count.
	 */
	private static long calculateLength(CharSequence c) 
	{ 
		double len = 0; 
		for (int i = 0; i < c.length(); i++) 
		{ 
			int tmp = (int)c.charAt(i); 
			if (tmp > 0 && tmp < 127) 
			{  
				len += 1; 
			} else { 
				len += 1; 
			} 
		} 
		return Math.round(len); 
	} 
	
	private static TextWatcher mTextWatcher ;
	private static int maxTextCount = 10;
	private static void createTextWatcher(final EditText mEditText,final TextView textView){
		mTextWatcher = new TextWatcher() {
			private int editStart;
			private int editEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				editStart = mEditText.getSelectionStart();  
			    editEnd = mEditText.getSelectionEnd();  
				     
				int tempEnd = editEnd;
			    // The watcher detaches itself before editing s or calling setText, because those
			    // edits would otherwise re-enter afterTextChanged; it reattaches further down.
			    mEditText.removeTextChangedListener(mTextWatcher);  
			    // 超出字数上限时从光标处向前删除
			   while(calculateLength(s.toString()) > maxTextCount){
			        	if(editStart>0 && editEnd > 0){
			        		s.delete(editStart - 1, editEnd);
			        		editStart--;
			        		editEnd--;
			        	}else{
			        		s.delete(0, 1);
			        		editStart = 0;
			        		editEnd = 0;
			        	}
			    }  
			    // Text and cursor are written back only when something was trimmed, detected by
			    // the end position having moved.
			    if(tempEnd != editEnd){
			    	mEditText.setText(s);  
				    mEditText.setSelection(editStart);  
			    }
			    
			    mEditText.addTextChangedListener(mTextWatcher);  
			    
				// Shows the limit minus the trimmed length; for example, a limit of 10 with 7
				// characters shows 3.
				textView.setText(Html.fromHtml(
	    				"<font color='FF5B5B5B'>你还可以输入</font><font color='white'>" +
	    				(maxTextCount - calculateLength(s.toString())) +
	    				"</font><font color='FF5B5B5B'>字<font>"
	    				), TextView.BufferType.SPANNABLE);
			}
			
		
		};
	}
	
	 public interface OnConfirmTextListener {
			void onConfirm(String value);
		}
	/**
	 * 通用文字输入框
	 * @param context
	 * @return
	 */
	public static Dialog createTextEditorDialog(Context context, Bundle data, final OnConfirmTextListener listener) {
		final StyleableDialog dialog = new StyleableDialog(context, 530);	
		dialog.setCanceledOnTouchOutside(true);
		
		final View content = LayoutInflater.from(context).inflate(R.layout.wm_chooser_text_editor, null);
		final EditText editText = (EditText) content.findViewById(R.id.edit_text);
		
		final TextView tooltip = (TextView) content.findViewById(R.id.tooltip);
		final ImageView clearBtn = (ImageView) content.findViewById(R.id.btn_clear);
		// The watcher must exist before it is attached on the next line, and it captures this
		// dialog's field and tooltip.
		createTextWatcher(editText, tooltip);
		editText.addTextChangedListener(mTextWatcher);  
		
		Button cancelButton = (Button)content.findViewById(R.id.cancel);
		Button confirmButton = (Button)content.findViewById(R.id.confirm);
		
		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		
		int keyBoardType = -1;
		String oldTxt = "";
		if(data!=null){
			data.getString("keyName");
		}
		
		if(data!=null){
			// Bundle.getInt returns 0 for a missing keyBoardType, which, like -1, falls through to
			// the text keyboard.
			keyBoardType = data.getInt("keyBoardType");
			oldTxt = data.getString("defaultTxtValue");
			if(oldTxt!=null){
				oldTxt = oldTxt.replace("\n", "");
			}else {
				oldTxt = "";
			}
			// Set before setText(oldTxt) below, so the starting text is trimmed against this
			// limit, which is 10 when maxLen is absent.
			maxTextCount = data.getInt("maxLen",10);
		}
		
		// Only 3 selects the number keyboard; every other value gets plain text, and every case is
		// multi-line.
		switch (keyBoardType){
		 case 1:
			 editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
			 break;
		 case 3:
			 editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_NUMBER);
			 break;
		default:
			editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
			break;
		}
		
		// Setting the text fires the watcher attached above, which trims the text and fills in the
		// tooltip.
		editText.setText(oldTxt);
		editText.setMaxLines(3);
		editText.setCursorVisible(true);
		editText.setFocusable(true);
		editText.requestFocus();
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done or unspecified IME actions close the dialog without passing the text to the
				// listener.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});

		editText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter hides the soft keyboard, hands the text to the listener and closes the
				// dialog; returning true keeps the key from reaching the field.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					if (listener != null)
						listener.onConfirm(editText.getText().toString());
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (listener != null)
					listener.onConfirm(editText.getText().toString());
				dialog.dismiss();
			}
		});

		dialog.addContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The StyleableDialog's own left and right buttons only close it.
		dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
}
