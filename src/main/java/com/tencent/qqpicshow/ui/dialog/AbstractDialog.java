/*
 * Builds a themed dialog from a layout holding a title, a content panel filled by the subclass,
 * and positive and negative buttons. AbstractBuilder.create inflates the subclass's layout and has
 * the subclass make the dialog. It attaches the layout, which finds the shared views and calls
 * initContentView, then copies the builder's settings in and calls initConent to show them. The
 * dialog's setters only store values, so nothing they set appears until initConent runs. For an
 * edit dialog, a button click saves or resets the content before the listener runs.
 */
package com.tencent.qqpicshow.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;

/**
 * Dialog over a layout holding a title, the subclass's content and two buttons. A button calls
 * its listener (which dismisses the dialog itself) or, without a listener, dismisses it.
 */
public abstract class AbstractDialog extends Dialog {
	/**
	 * This class stores the message but never shows it; it is protected so subclasses can.
	 */
	protected CharSequence message;
	protected CharSequence negativeButtonText;
	protected Button btnNegative;
	protected LinearLayout llayContentPanel;
	private CharSequence title;
	private CharSequence positiveButtonText;
	/**
	 * A null listener makes its button simply dismiss the dialog.
	 */
	private OnClickListener positiveListener, negativeListener;
	private TextView tvTitle;
	private Button btnPositive;

	public AbstractDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Called at the end of addContentView with the inflated layout, after the shared views are
	 * found, so a subclass can look up its own views in it.
	 */
	protected abstract void initContentView(View view);

	/**
	 * Called last by initConent, after the title and buttons are set up.
	 */
	protected abstract void initContentPanel();

	public abstract DialogType getDialogType();

	/**
	 * resetContent and saveContent run only when getDialogType is Edit: the negative button calls
	 * resetContent and the positive one calls saveContent, before the listener.
	 */
	public abstract void resetContent();

	public abstract void saveContent();

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
		// The window takes the content's size: a wrapping window would shrink it to its shortest words.
		getWindow().setLayout(params.width, params.height);
		// Every subclass layout needs these ids. If the title view or a button is missing, its
		// field stays null and initConent throws a NullPointerException.
		tvTitle = (TextView) view.findViewById(R.id.tvAlertTitle);
		llayContentPanel = (LinearLayout) view.findViewById(R.id.contentPanel);
		btnPositive = (Button) view.findViewById(R.id.btnPositiveButton);
		btnNegative = (Button) view.findViewById(R.id.btnNegativeButton);
		initContentView(view);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Only stores the title and does not call Dialog.setTitle, so the window title is never
		// set; initConent puts it in tvTitle.
		this.title = title;
	}

	public void setMessage(CharSequence message) {
		this.message = message;
	}

	public void setPositiveButton(CharSequence text, OnClickListener listener) {
		positiveButtonText = text;
		positiveListener = listener;
	}

	public void setNegativeButton(CharSequence text, OnClickListener listener) {
		negativeButtonText = text;
		negativeListener = listener;
	}

	/** Shows what was set on the views; call after addContentView and the setters. */
	protected void initConent() {
		tvTitle.setText(title);
		// A null title hides the title row, while an empty one keeps it visible.
		tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
		initButton(btnPositive, positiveButtonText, positiveListener, BUTTON_POSITIVE);
		initButton(btnNegative, negativeButtonText, negativeListener, BUTTON_NEGATIVE);
		initContentPanel();
	}

	/**
	 * which is DialogInterface's BUTTON_POSITIVE or BUTTON_NEGATIVE, and it is handed to the
	 * listener unchanged.
	 */
	private void initButton(Button button, CharSequence text, final OnClickListener listener, final int which) {
		button.setText(text);
		// A null text hides the button, but the click handler is still attached to it.
		button.setVisibility(text == null ? View.GONE : View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An edit dialog keeps the typed content on OK and puts the old one back otherwise.
				if (getDialogType() == DialogType.Edit) {
					if (which == BUTTON_POSITIVE) {
						saveContent();
					} else {
						resetContent();
					}
				}
				if (listener != null) {
					listener.onClick(AbstractDialog.this, which);
				} else {
					dismiss();
				}
			}
		});
	}

	/**
	 * Collects the settings fluently. Each create inflates a new layout and makes a new dialog, so
	 * one builder can make several dialogs.
	 */
	public abstract static class AbstractBuilder {
		protected Context mContext;
		protected CharSequence title;
		protected CharSequence message;
		/**
		 * Defaults to cancelable. Either way, create turns off canceling by an outside touch.
		 */
		protected boolean bCancelable = true;
		protected CharSequence positiveButtonText;
		protected CharSequence negativeButtonText;
		protected DialogInterface.OnClickListener positiveButtonClickListener;
		protected DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * An icon of 0 puts no drawable beside the title.
		 */
		private int icon;

		public AbstractBuilder(Context context) {
			mContext = context;
		}

		protected abstract int getDialogLayout();

		protected abstract AbstractDialog createDialog(Context context, int style);

		public AbstractBuilder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		/**
		 * The int overloads look up the string resource through the context when they are called.
		 */
		public AbstractBuilder setTitle(int title) {
			return setTitle(mContext.getText(title));
		}

		public AbstractBuilder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public AbstractBuilder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public AbstractBuilder setCancelable(boolean cancelable) {
			bCancelable = cancelable;
			return this;
		}

		public AbstractBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			positiveButtonText = text;
			positiveButtonClickListener = listener;
			return this;
		}

		public AbstractBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getText(text), listener);
		}

		public AbstractBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			negativeButtonText = text;
			negativeButtonClickListener = listener;
			return this;
		}

		public AbstractBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getText(text), listener);
		}

		public AbstractDialog create() {
			View layout = LayoutInflater.from(mContext).inflate(getDialogLayout(), null);
			AbstractDialog dialog = createDialog(mContext, R.style.DefaultAlertDialog);
			// MATCH_PARENT width and WRAP_CONTENT height, which addContentView also applies to the
			// window.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setCancelable(bCancelable);
			dialog.setPositiveButton(positiveButtonText, positiveButtonClickListener);
			dialog.setNegativeButton(negativeButtonText, negativeButtonClickListener);
			// Must come after the setters above, because initConent reads what they stored.
			dialog.initConent();
			// Runs after initConent. With a null title the title row is gone, so the icon does not
			// show either.
			dialog.tvTitle.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
