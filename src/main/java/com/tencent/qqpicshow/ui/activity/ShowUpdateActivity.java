/*
 * Shows the progress of a running update service and lets the user cancel it or dismiss the
 * screen. The activity binds to UpdateService in onResume and, in onPause, unregisters its
 * listener and unbinds, so it is bound only while in the foreground. Once connected it shows the
 * current progress, then registers an AIDL listener that pushes later progress and cancellation.
 * It closes itself at 100 percent, on cancellation, or on either button.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.server.upgrade.UpdateService;
import com.tencent.qqpicshow.server.upgrade.aidl.IUpdateListener;
import com.tencent.qqpicshow.server.upgrade.aidl.IUpdator;
import com.tencent.snslib.statistics.TSLog;

public class ShowUpdateActivity extends BaseActivity
{
	/**
	 * Intent extra key for an optional title; without it the layout's own title text stays.
	 */
	public static final String	UPDATE_TITLE	= "com.tencent.qqcalendar.show_update_title";
	//A handle to the remote interface
	private IUpdator			mVersionUpdator	= null;
	
	private UpdateListener		mUpdateListener	= null;
	
	/**
	 * Holds bindService's result, so a failed bind leaves it false and the next onResume tries
	 * again.
	 */
	private boolean				mBinded			= false;
	private ServiceConnection	mConn			= null;
	private Intent				serviceIntent	= null;
	
	private Button				btnCancel		= null;
	private Button				btnMin			= null;
	private ProgressBar			pbUpdate		= null;
	private TextView			tvProgress		= null;
	
	/**
	 * Renders progress as a percent, e.g. 42 becomes "42%".
	 */
	private final String		format			= "%d%%";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The window feature must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_update);
		
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnMin = (Button) findViewById(R.id.btnMin);
		pbUpdate = (ProgressBar) findViewById(R.id.pbUpdate);
		tvProgress = (TextView) findViewById(R.id.tvShowUpdateProgress);
		
		initTitleText();
		
		mUpdateListener = new UpdateListener();
		OnButtonClickListener listener = new OnButtonClickListener();
		btnCancel.setOnClickListener(listener);
		btnMin.setOnClickListener(listener);
		
		mConn = new UpdateServiceConnection();
		serviceIntent = new Intent(this, UpdateService.class);
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitleText()
	{
		TextView titleText = (TextView) findViewById(R.id.tvAlertTitle);
		
		String title = savedIntent.getStringExtra(UPDATE_TITLE);
		if (title != null)
		{
			titleText.setText(title);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (!mBinded)
		{
			mBinded = bindService(serviceIntent, mConn, Context.BIND_AUTO_CREATE);
		}
	}
	
	@Override
	protected void onPause()
	{
		// The updator stays null if the connection never completed, so the unregister step is
		// skipped then; a remote failure is ignored so unbinding still happens.
		if (mBinded == true)
		{
			try
			{
				if (mVersionUpdator != null)
				{
					mVersionUpdator.unregisterListener();
				}
			}
			catch (RemoteException e)
			{
			}
			unbindService(mConn);
			mBinded = false;
		}
		
		super.onPause();
	}
	
	private class UpdateServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mVersionUpdator = IUpdator.Stub.asInterface(service);
			try
			{
				// Reads the progress once on connect so the bar is correct before the first
				// listener callback.
				int progress = mVersionUpdator.getCurrentProgress();
				pbUpdate.setProgress(progress);
				tvProgress.setText(String.format(format, progress));
				if (progress == 100)
				{
					finish();
				}
				boolean bResult = mVersionUpdator.registerListener(mUpdateListener);
				TSLog.d("registerListener:" + bResult);
			}
			catch (Exception e)
			{
				try
				{
					mVersionUpdator.unregisterListener();
					mVersionUpdator.registerListener(mUpdateListener);
				}
				catch (RemoteException ex)
				{
				}
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			TSLog.d("onServiceDisconnected:");
			try
			{
				mVersionUpdator.unregisterListener();
			}
			catch (RemoteException e)
			{
			}
		}
	}
	
	private class UpdateListener extends IUpdateListener.Stub
	{
		/**
		 * Called through the AIDL stub with the current progress; reaching 100 closes the screen.
		 */
		@Override
		public void progressUpdate(int progress) throws RemoteException
		{
			pbUpdate.setProgress(progress);
			tvProgress.setText(String.format(format, progress));
			if (progress == 100)
			{
				finish();
			}
		}
		
		@Override
		public void progressCanceled() throws RemoteException
		{
			finish();
		}
	}
	
	private class OnButtonClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Cancel asks the service to stop the update before closing, and closes even when that
			// remote call fails; the minimize button only closes the screen without calling
			// cancelUpdate.
			if (v.getId() == R.id.btnCancel)
			{
				try
				{
					// the service may not be connected yet
					if (mVersionUpdator != null)
					{
						mVersionUpdator.cancelUpdate();
					}
					finish();
				}
				catch (RemoteException e)
				{
					finish();
				}
			}
			else if (v.getId() == R.id.btnMin)
			{
				finish();
			}
		}
		
	}
}
