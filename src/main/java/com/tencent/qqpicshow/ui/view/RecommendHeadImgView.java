/*
 * Header view for the hot star screen whose single button leads to the recommend page. A logged-in
 * user in a HotStarActivity goes straight there. A logged-out user gets a center tip whose
 * callback opens LoginActivity for a result. Every click of the button is reported to analytics,
 * whether or not navigation happens.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.qqpicshow.ui.activity.HotStarActivity;
import com.tencent.qqpicshow.ui.activity.LoginActivity;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.AnalysisAdapter;

public class RecommendHeadImgView extends LinearLayout implements android.view.View.OnClickListener {

	/**
	 * Request code passed with the login activity launch, so the result that comes back can be
	 * told apart from other results.
	 */
	public final static int HOT_STAR_RECOMMEND_LOGIN_REQUEST_CODE = 4132;
	private BaseActivity mActivity;

	private Button mRecommendBtn;

	public RecommendHeadImgView(Context context,
			AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater.from(context).inflate(R.layout.hot_star_head_view, this, true);
		// The context must be a BaseActivity; any other context fails this cast while the view is
		// being inflated.
		mActivity = (BaseActivity) context;
		mRecommendBtn = (Button) findViewById(R.id.hot_star_recommend_btn);
		mRecommendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.hot_star_recommend_btn){
			if (WnsDelegate.hasLoggedIn()) {
				// If the user is logged in but the host is another BaseActivity subclass, the
				// click only reports the event.
				if (mActivity instanceof HotStarActivity) {
					((HotStarActivity) mActivity).gotoRecommendPage();
				}
			}else{
				
				mActivity.getCenterTips().show(mActivity.getString(R.string.fail_unlogin_login_retry),null,new Listener<Object>(){
					@Override
					public void onUpdate(Object what) {
						Intent intent = new Intent();
						intent.setClass(mActivity, LoginActivity.class);
						// Started through the activity's own popup helper with the request code
						// above.
						mActivity.popupActivityForResult(intent, HOT_STAR_RECOMMEND_LOGIN_REQUEST_CODE);
					}});
			}
			
			//统计recommend点击
			AnalysisAdapter.getInstance().reportEvent(mActivity, "stat_hotstar_recommend");
		}
		
	}

}
