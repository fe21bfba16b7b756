/*
 * Shows the base class's picture pager full screen with two buttons: one dismisses the dialog, the
 * other sends the selected path to the caller's Handler as a RETURN_PIC_PATH message carrying the
 * path in obj. Sending does not dismiss the dialog.
 */
package com.tencent.qqpicshow.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import com.tencent.qqpicshow.R;

import java.util.List;

public class SharePicDialog extends BasePicShowDialog{
	
	/**
	 * Value placed in the message's what field; the caller's handler checks for it to find the
	 * path in obj.
	 */
	public static final int RETURN_PIC_PATH = 0;
	private Button mButtonToShare;
	private Button mButtonToDismiss;
	private Handler mHandler;
	
	public SharePicDialog(Context context , List<String> data,Handler handler,int nPageNo)
	{
		super(context , data,nPageNo);
		mHandler = handler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_show_dialog);
		
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		intiUI();
	}
	
	protected void intiUI()
	{
		ViewPager viewPager = (ViewPager) findViewById(R.id.dialog_show_view_pager);
		super.setViewPage(viewPager);
		
		mButtonToShare = (Button)findViewById(R.id.dialog_button_to_share);
		mButtonToDismiss= (Button)findViewById(R.id.dialog_button_to_dismiss);
		
		mButtonToShare.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{		
				// obtainMessage ties the message to the caller's handler, so sendMessage delivers
				// it there and the caller decides what follows.
				Message msg = mHandler.obtainMessage();
				msg.what=RETURN_PIC_PATH;
				msg.obj = getSelectPath();
				mHandler.sendMessage(msg);
			}
		});
		
		mButtonToDismiss.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
}
