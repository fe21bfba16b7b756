/*
 * Edit-type dialog for entering a verification code: a text field, an image of the code, and a
 * refresh button the caller wires up through getRefreshBtn. The caller feeds new image bytes
 * through setVerifyImageDrawable. saveContent and resetContent copy between the field and message,
 * so an edit can be kept or rolled back. Its Builder builds the dialog with the DefaultAlertDialog
 * style and no extra options.
 */
package com.tencent.qqpicshow.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.qqpicshow.R;

import java.io.ByteArrayInputStream;

public class LoginVerifyCodeDialog extends AbstractDialog{

	private EditText etContent;
	private ImageView imgRefreshCode;
	/**
	 * Decodes the bytes as a bitmap and sets it as the view's background, which stretches it to
	 * the view's bounds; null data throws NullPointerException from the stream constructor.
	 */
	public void setVerifyImageDrawable(byte[] imgData){
		ByteArrayInputStream bIn = new ByteArrayInputStream(imgData);
		BitmapDrawable drawable = new BitmapDrawable(bIn);
		imgRefreshCode.setBackgroundDrawable(drawable);
	}
	private Button btnRefresh;
	public Button getRefreshBtn(){
		return btnRefresh;
	}
	public LoginVerifyCodeDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public String getContent(){
		return etContent.getText().toString();
	}
	public void clearContent(){
		etContent.setText("");
	}
	
	@Override
	protected void initContentView(View view) {
		etContent=(EditText)view.findViewById(R.id.etContent);
		imgRefreshCode = (ImageView)view.findViewById(R.id.imgCode);
		btnRefresh=(Button)view.findViewById(R.id.btnRefresh);
	}
	@Override
	public void resetContent() {
		Log.v("CEditDialog", "resetContent:msg:" + message);
		etContent.setText(message);
	}

	@Override
	public void saveContent() {
		// Example: message "ab", user types "abc"; saveContent makes message "abc", while
		// resetContent would instead put "ab" back into the field.
		message = etContent.getText().toString();
		Log.v("CEditDialog", "saveContent:msg:" + message);
	}
	@Override
	protected void initContentPanel() {
		// Shows the current message as the field's starting text.
		etContent.setText(message);
	}

	@Override
	public DialogType getDialogType() {
		return DialogType.Edit;
	}

	public static class Builder extends AbstractBuilder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		protected int getDialogLayout() {
			return R.layout.verifycode;
		}

		@Override
		protected AbstractDialog createDialog(Context mContext, int style) {
			return new LoginVerifyCodeDialog(mContext, style);
		}

		@Override
		public AbstractDialog create() {
			// 初始化对话框，设定主题
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(getDialogLayout(), null);
			LoginVerifyCodeDialog dialog = (LoginVerifyCodeDialog) createDialog(
					mContext, R.style.DefaultAlertDialog);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setTitle(this.title);
			dialog.setMessage(this.message);
			dialog.setCancelable(this.bCancelable);
			// 设置按钮
			dialog.setPositiveButton(positiveButtonText,
					positiveButtonClickListener);
			// 设置按钮
			dialog.setNegativeButton(negativeButtonText,
					negativeButtonClickListener);
			// Runs after title, message and buttons are applied, so the panels see final values.
			dialog.initConent();
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
