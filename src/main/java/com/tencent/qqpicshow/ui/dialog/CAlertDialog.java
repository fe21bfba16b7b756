/*
 * Alert dialog showing a message plus an optional custom view inside a frame panel. A view given
 * before the panel is bound waits in mPendingView and is added when initContentView binds the
 * panel; the Builder forwards its view this way right after constructing the dialog.
 */
package com.tencent.qqpicshow.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.snslib.statistics.TSLog;

public class CAlertDialog extends AbstractDialog {
	protected FrameLayout mCustomPanel;
	private TextView tvMessage;
	private View mPendingView;

	public CAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void initContentView(View view) {
		tvMessage = (TextView) view.findViewById(R.id.tvAlertMessage);
		// Keeps the screen on while the message view is shown.
		tvMessage.setKeepScreenOn(true);
		mCustomPanel = (FrameLayout)view.findViewById(R.id.customPanel);
		if (mCustomPanel != null && mPendingView != null) {
			mCustomPanel.addView(mPendingView);
			mPendingView = null;
		}
	}

	@Override
	protected void initContentPanel() {
		// Needs tvMessage bound by initContentView first, otherwise this throws
		// NullPointerException.
		tvMessage.setText(message);
	}

	@Override
	public void setMessage(CharSequence message) {
		super.setMessage(message);
		// Shows the content area whenever a message is set, then refreshes the text; same binding
		// precondition as initContentPanel.
		llayContentPanel.setVisibility(View.VISIBLE);
		initContentPanel();
	}

	@Override
	public DialogType getDialogType() {
		return DialogType.Alert;
	}
	/**
	 * Each call adds another child. If the panel is not bound yet, the last such view is kept
	 * and added once the panel is bound.
	 */
	public void setView(View view) {
		if(mCustomPanel!=null){
			mCustomPanel.addView(view);
		}
		else{
			TSLog.e("nullllllllllllllllll");
			mPendingView = view;
		}
	}

	public static class Builder extends AbstractBuilder {
		private View mView;

		public Builder(Context context) {
			super(context);
		}
		
		public Builder setView(View view) {
		    mView = view;
		    return this;
		}
		
		@Override
		protected int getDialogLayout() {
			return R.layout.alert_dialog;
		}

		@Override
		protected AbstractDialog createDialog(Context mContext, int style) {
		    CAlertDialog dlg = new CAlertDialog(mContext, style);
		    if (mView != null) {
		        dlg.setView(mView);
		    }
			return dlg;
		}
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
}
