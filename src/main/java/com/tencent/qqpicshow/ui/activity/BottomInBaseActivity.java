/*
 * Makes a back press run the normal back handling, then play the bottom_out exit animation.
 */
package com.tencent.qqpicshow.ui.activity;

import com.tencent.qqpicshow.R;

/**
 * 按返回键时从屏幕底部退出
 */
public class BottomInBaseActivity extends BaseActivity {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.bottom_out);
	}

}
