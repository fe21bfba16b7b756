/*
 * Shows one centered tip in an activity window: a text and an icon that hide themselves two
 * seconds after the latest show call. Every show variant ends in show(String, Drawable, Listener).
 * That method runs on the UI thread and reuses the window's tip view or adds a new one 280 dp
 * wide. It also replaces the pending FadeRunnable, so only the latest call's timer and listener
 * fire.
 */
package com.tencent.qqpicshow.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.util.Util;

//只有一个tips
public class CenterTips
{
	private View mView;
	private Activity mActivity;
	
	private int WIDTH_INDP = 280;

	public CenterTips(Activity activity)
	{
		mActivity = activity;
	}
	
	/**
	 * pos is a drawable resource id, resolved against the activity's resources.
	 */
	public void show(String info, int pos, Listener<Object> l)
	{
		Drawable d = mActivity.getResources().getDrawable(pos);
		show(info, d, l);
	}
	
	public void dismissTips()
	{
		// Hides the tip without cancelling the pending FadeRunnable, so its listener is still
		// notified when the timer runs.
		if (mView != null && mView.getVisibility() == View.VISIBLE)
		{
			mView.setVisibility(View.GONE);
		}
	}
	
	public void showSuccess(String info)
	{
		show(info, R.drawable.left_tips_icon_succ, null);
	}
	
	public void showSuccess(String info, Listener<Object> l)
	{
		show(info, R.drawable.left_tips_icon_succ, l);
	}
	
	public void showFail(String info, Listener<Object> l)
	{
		show(info, R.drawable.left_tips_icon_fail, l);
	}
	
	public void showFail(String info)
	{
		show(info, R.drawable.left_tips_icon_fail, null);
	}

	private FadeRunnable hideTipsRunnable = null;
	/**
	 * Runs from the tip view's queue after the delay: it hides the tip and then calls the listener
	 * with null.
	 */
	public class FadeRunnable implements Runnable
	{
		private Listener<Object> listener;
		public FadeRunnable(Listener<Object> l)
		{
			listener = l;
		}
		
		@Override
		public void run()
		{
			if (mView != null)
			{
				mView.setVisibility(View.GONE);
			}
			if (listener != null)
			{
				listener.onUpdate(null);
			}
		}
	}
	
	public void show(final String info, final Drawable bgDrawable, final Listener<Object> listener)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Reuses a view with this id if the window already has one; otherwise the layout
				// is inflated and added centered over the content.
				mView = mActivity.getWindow().findViewById(R.id.id_activity_center_tips);
				if (mView == null)
				{
					mView = LayoutInflater.from(mActivity).inflate(R.layout.center_fading_tips, null);
					FrameLayout.LayoutParams args = new FrameLayout.LayoutParams(Util.dip2px(mActivity , WIDTH_INDP), LayoutParams.WRAP_CONTENT, Gravity.CENTER);
					mActivity.getWindow().addContentView(mView, args);
				}
				
				TextView tvTipsText = (TextView) mView.findViewById(R.id.left_tips_text);
				ImageView ivTipsIcon = (ImageView) mView.findViewById(R.id.left_tips_icon);
				ivTipsIcon.setBackgroundDrawable(bgDrawable);
				tvTipsText.setText(info);
				
				// Cancelling the previous hide stops an earlier timer from hiding this new text
				// too soon; that earlier call's listener is then never notified.
				mView.removeCallbacks(hideTipsRunnable);
				hideTipsRunnable = new FadeRunnable(listener);
				
				mView.setVisibility(View.VISIBLE);
				mView.postDelayed(hideTipsRunnable, 2000);	//两秒之后隐藏
			}
		});
	}
}
