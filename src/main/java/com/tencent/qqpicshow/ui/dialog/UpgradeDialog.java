/*
 * Shows an upgrade prompt with a message, the update time, the latest version name and a checkbox
 * that lets the user stop future reminders. The nested Builder inflates the layout, creates the
 * dialog, copies its own values and the shared title, message and button settings into it, then
 * calls initConent. The inherited hooks divide the work: initContentView binds the views and wires
 * the checkbox, and initContentPanel formats the stored values into them. Callers read the
 * checkbox afterwards through isCurrentVersionNeverUpdate.
 */
package com.tencent.qqpicshow.ui.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.qqpicshow.R;

public class UpgradeDialog extends AbstractDialog {
	
	private TextView tvMessage;
	private TextView tvUpdateTime;
	private TextView tvVersionName;
	private CheckBox cbRemindUpdate;
	
	private CharSequence sUpdateTime;
	private CharSequence sAppName;
	private CharSequence sVersionName;

	private Resources mResources;

	/**
	 * Joins a resource label and a value with one space; for example, label "X" and version "2.1"
	 * give "X 2.1", and a value that was never set prints as "null".
	 */
	private String mVersionFormat = "%s %s";
	
	public UpgradeDialog(Context context, int theme) {
		super(context, theme);

		mResources = context.getResources();

	}

	@Override
	protected void initContentView(View view) {
		tvMessage = (TextView)view.findViewById(R.id.tvAlertMessage);
		
		tvUpdateTime = (TextView)view.findViewById(R.id.tvUpdateTime);
		tvVersionName = (TextView)view.findViewById(R.id.tvVersionName);
		
		cbRemindUpdate = (CheckBox)view.findViewById(R.id.cbRemindUpdate);
		// While the box is checked the negative button shows a fixed label instead of
		// negativeButtonText, and unchecking it restores the text supplied to the builder.
		cbRemindUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					btnNegative.setText("不再提醒");
				} else {
					btnNegative.setText(negativeButtonText);
				}
			}
		});
	}

	@Override
	protected void initContentPanel() {
		tvMessage.setText(message);
		tvUpdateTime.setText(String.format(mVersionFormat, mResources.getString(R.string.update_time), sUpdateTime));
		tvVersionName.setText(String.format(mVersionFormat, mResources.getString(R.string.update_latest_version), sVersionName));
	}
	
	/**
	 * Reads the installed package's versionName; returns null when the lookup throws
	 * NameNotFoundException or the manifest sets no version name.
	 */
	public String getCurrentVersionName() {
		PackageManager pm = getContext().getPackageManager();
		String packageName = getContext().getPackageName();
		String versionName = null;
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
	
	/**
	 * True when the user ticked the checkbox; initContentView must have bound cbRemindUpdate
	 * first.
	 */
	public boolean isCurrentVersionNeverUpdate() {
		return cbRemindUpdate.isChecked();
	}
	
	/**
	 * Only hides the checkbox; passing false leaves its current visibility unchanged.
	 */
	public void setHideRemindUpdate(boolean bHide) {
		if (bHide) {
			cbRemindUpdate.setVisibility(View.GONE);
		}
	}
	
	public void setUpdateTime(CharSequence sUpdateTime) {
		this.sUpdateTime = sUpdateTime;
	}
	
	public void setAppName(CharSequence sAppName) {
		this.sAppName = sAppName;
	}
	
	public void setVersionName(CharSequence sVersionName) {
		this.sVersionName = sVersionName;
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

	/**
	 * Collects the upgrade-specific values on top of AbstractBuilder's shared fields and hands
	 * them to the dialog in create.
	 */
	public static class Builder extends AbstractDialog.AbstractBuilder {
		
		private CharSequence sUpdateTime;
		private CharSequence sAppName;
		private CharSequence sVersionName;
		
		private boolean hideRemindUpdate = false;
	
		
		public Builder(Context context) {
			super(context);
		}
		
		@Override
		protected int getDialogLayout() {
			return R.layout.upgrade_dialog;
		}
		
		public Builder setAppName(CharSequence sAppName) {
			this.sAppName = sAppName;
			return this;
		}
		
		public Builder setUpdateTime(CharSequence sUpdateTime) {
			this.sUpdateTime = sUpdateTime;
			return this;
		}
		
		public Builder setVersionName(CharSequence sVersionName) {
			this.sVersionName = sVersionName;
			return this;
		}
		
		public Builder hideRemindUpdate() {
			this.hideRemindUpdate = true;
			return this;
		}
		
		@Override
		protected AbstractDialog createDialog(Context mContext, int style) {
			return new UpgradeDialog(mContext, style);
		}
		
		@Override
		public AbstractDialog create() {
			final LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(getDialogLayout(), null);
			
			// The style always comes from R.style.DefaultAlertDialog here, not from any value set
			// on the builder.
			final UpgradeDialog dialog = (UpgradeDialog) createDialog(mContext, R.style.DefaultAlertDialog);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
			
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setCancelable(bCancelable);
			dialog.setPositiveButton(positiveButtonText, positiveButtonClickListener);
			dialog.setNegativeButton(negativeButtonText, negativeButtonClickListener);
			
			// The values are copied into the dialog before initConent, so any formatting that runs
			// afterwards sees them.
			dialog.setAppName(this.sAppName);
			dialog.setUpdateTime(this.sUpdateTime);
			dialog.setVersionName(this.sVersionName);
			dialog.setHideRemindUpdate(hideRemindUpdate);
			
			dialog.initConent();
			
			// Touches outside the window never dismiss the dialog, whatever bCancelable is;
			// bCancelable still decides whether the back key cancels it.
			dialog.setCanceledOnTouchOutside(false);
			
			return dialog;
		}
			
	}
}
