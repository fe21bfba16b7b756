/*
 * Message dialog with a "never remind" checkbox whose state the caller reads through
 * isNeverRemindChecked. Its Builder overrides create to inflate the layout, build the dialog with
 * the DefaultAlertDialog style, apply title, message, cancelability and buttons, then preset the
 * checkbox and optionally hide it before initConent.
 */
package com.tencent.qqpicshow.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.qqpicshow.R;

public class InfoAndNotRemindDialog extends AbstractDialog {
	private Resources mResources;
	private TextView tvMessage;
	private CheckBox cbNeverRemind;

	public InfoAndNotRemindDialog(Context context, int theme) {
		super(context, theme);
		mResources = context.getResources();
	}

	@Override
	protected void initContentView(View view) {
		tvMessage = (TextView) view.findViewById(R.id.tvAlertMessage);
		cbNeverRemind = (CheckBox) view.findViewById(R.id.cbNeverRemind);
	}

	@Override
	protected void initContentPanel() {
		tvMessage.setText(message);
	}
	
	public boolean isNeverRemindChecked(){
		// Returns the box state at the moment of the call.
		return cbNeverRemind.isChecked();
	}
	/**
	 * Passing false leaves the visibility as it is, so this cannot re-show a hidden box.
	 */
	public void setHideNeverRemind(boolean isHide){
		if(isHide){
			cbNeverRemind.setVisibility(View.GONE);
		}
	}

	@Override
	public DialogType getDialogType() {

		return DialogType.Alert;
	}

	@Override
	public void resetContent() {

	}

	@Override
	public void saveContent() {
	}
	
	@Override
	public void show() {
		super.show();
	}

	public static class Builder extends AbstractBuilder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		protected int getDialogLayout() {
			return R.layout.info_never_remind_dialog;
		}

		private boolean hideNeverRemind=false;
		/**
		 * Defaults to true, so the box starts checked unless clickNeverRemind(false) is called.
		 */
		private boolean neverRemindClick=true;
		
		public Builder hideRemindUpdate(){
			this.hideNeverRemind = true;
			return this;
		}
		
		public Builder clickNeverRemind(boolean click){
			this.neverRemindClick = click;
			return this;
		}
		
		@Override
		protected AbstractDialog createDialog(Context mContext, int style) {
			return new InfoAndNotRemindDialog(mContext, style);
		}
		
		@Override
		public AbstractDialog create(){
			// 初始化对话框，设定主题
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(getDialogLayout(), null);
			InfoAndNotRemindDialog dialog = (InfoAndNotRemindDialog) createDialog(mContext,
					R.style.DefaultAlertDialog);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setTitle(this.title);
			dialog.setMessage(this.message);
			dialog.setCancelable(this.bCancelable);
			// Reads the field directly, so initContentView must already have bound cbNeverRemind
			// by this point or this throws NullPointerException.
			dialog.cbNeverRemind.setChecked(neverRemindClick);
			// 设置按钮
			dialog.setPositiveButton(positiveButtonText, positiveButtonClickListener);
			// 设置按钮
			dialog.setNegativeButton(negativeButtonText, negativeButtonClickListener);
			// Applied after the buttons are set and before initConent runs.
			dialog.setHideNeverRemind(hideNeverRemind);
			dialog.initConent();
			// Taps outside never close the dialog; the back key still follows bCancelable.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}

}
