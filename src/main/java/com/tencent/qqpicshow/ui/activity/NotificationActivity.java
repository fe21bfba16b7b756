package com.tencent.qqpicshow.ui.activity;

import android.os.Bundle;

import com.tencent.qqpicshow.Constants;
import com.tencent.snslib.statistics.AnalysisAdapter;

/**
 * Opened by a tap on the new-pack push notification: counts the tap and shows the pack center.
 */
public class NotificationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.ServerPush.ACTION_PUSH_MSG.equals(savedIntent.getAction())) {
			AnalysisAdapter.getInstance().reportEvent(this, Constants.STAT_CLICKPUSH);
			gotoResCenterPackActivity();
		}
		finish();
	}
}
