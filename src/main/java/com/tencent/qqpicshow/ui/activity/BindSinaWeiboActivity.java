/*
 * Runs Sina Weibo authorization as soon as the activity opens, then closes. Share details passed
 * in the intent are read first. On success they are either forwarded to ShareActivity or replaced
 * by a success toast. Errors show a failure toast, and every outcome, including cancel, finishes
 * the activity.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.SinaWeiboManager;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

/**
 * 授权新浪微博
 */
public class BindSinaWeiboActivity extends BaseActivity {
	
	/**
	 * The four share fields are copied from the intent and, when sharing follows, passed unchanged
	 * to ShareActivity. The two ints default to -1 when missing.
	 */
	private int mShareSuiteId;
	private String mShareFilePath;
	private int mSharePlatfrom;
	private String mShareEventId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//to full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		// Title and status bar are removed before setContentView, which requestWindowFeature
		// requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.bind_sina_weibo);
		
		handleIntentData();
		
		bindSinaWeibo();
		
	}
	
	private void handleIntentData() {
		if (savedIntent != null) {
			mShareSuiteId = savedIntent.getIntExtra("currentsuite", -1);

			mShareFilePath = savedIntent.getStringExtra("file_path");
			mSharePlatfrom = savedIntent.getIntExtra("share_platform", -1);
			mShareEventId = savedIntent.getStringExtra("report_event_id");
		}
	}
	
	/**
	 * Sharing follows authorization only when both the file path and the event id are present and
	 * non-empty; suite id and platform are not checked.
	 */
	private boolean isNeedToShare(){
		return ((mShareFilePath != null && mShareFilePath.length() > 0) && (mShareEventId != null && mShareEventId.length() > 0));
	}
	
	private void bindSinaWeibo(){
		WeiboAuthListener listener = new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException e) {
				e.printStackTrace();
				showToast(R.string.bind_sina_weibo_text_failure);
				finish();
			}

			@Override
			public void onError(WeiboDialogError e) {
				e.printStackTrace();
				showToast(R.string.bind_sina_weibo_text_failure);
				finish();
			}

			@Override
			public void onComplete(Bundle values) {				
				// The success toast is shown only when no share follows; otherwise ShareActivity
				// is opened and this activity finishes behind it.
				if(isNeedToShare()){
					shareToSinaWeibo();
				}else{
					showToast(R.string.bind_sina_weibo_text_success);
				}
				finish();
			}

			@Override
			public void onCancel() {
				finish();
			}
		};

		SinaWeiboManager.getInstance().authorize(this, listener);
	}
	
	private void shareToSinaWeibo() {
		Intent intent = new Intent();
		intent.putExtra("currentsuite", mShareSuiteId);
		intent.putExtra("file_path", mShareFilePath);
		intent.putExtra("share_platform", mSharePlatfrom);
		intent.putExtra("report_event_id", mShareEventId);
		intent.setClass(this, ShareActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.bottom_in, R.anim.disappear_slowly);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to SinaWeiboManager as well as to the base class.
		SinaWeiboManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	

}
