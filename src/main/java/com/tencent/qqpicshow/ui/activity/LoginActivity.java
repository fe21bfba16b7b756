/*
 * Collects a QQ account number and password, checks them locally, and passes them to
 * WnsDelegate.login. Replies from WNS arrive through the four listener callbacks implemented here.
 * A 30-second message on mHandler hides the loading view if no reply comes, and mLoginResultReturn
 * blocks a second login call until a callback reports back. When a verification code is demanded,
 * one reusable LoginVerifyCodeDialog submits, cancels or refreshes the code. On success the
 * activity either forwards to the activity class named in the starting intent's extras or returns
 * LOGIN_RESULT_CODE to its caller, then finishes; size changes of the login container toggle the
 * logo views through the same handler.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ui.dialog.LoginVerifyCodeDialog;
import com.tencent.qqpicshow.ui.view.ChangableLinearlayout;
import com.tencent.qqpicshow.ui.view.ShareNavBar;
import com.tencent.qqpicshow.wns.LoginManager;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.wns.data.AccountInfo;

public class LoginActivity extends BottomInBaseActivity implements
		WnsDelegate.WnsLoginListener,WnsDelegate.WnsRefreshVerifyCodeListener{	
	public static final String FROM_ACTIVITY = "from_activity";
	/**
	 * The extra under this key must hold a Class object; onLoginSucceed casts it and starts that
	 * class with all of the original extras.
	 */
	public static final String REQ_SUCC_JUMP_ACTIVITY="jump_activity"; //登录成功后跳转的暗号
	public static final String REQ_LOGOUT_NO_FINISH = "req_logout_nofinish";//登出成功后不终止activity
	public static final String EXTRA_EXIT_LOGIN = "extra_exit_login";//是否退出登录，做此标记
    private static final String TAG = "LoginActivity";
    private static final int MSG_LOGIN_TIMEOUT = 101;
    /**
     * Milliseconds before MSG_LOGIN_TIMEOUT fires; its handling only dismisses the loading view.
     */
    private static final int time_login_timeout = 30000;
    public static final String INTENT_KEY_LOGIN_RESULT = "intent_key_login_result";
    /**
     * Set for the caller only when no jump activity is requested; the data then carries
     * INTENT_KEY_LOGIN_RESULT equal to 0.
     */
    public static final int LOGIN_RESULT_CODE = 4369;  //登录后用于获取登录成功标志
    public static final int RESULT_CODE_LOGIN_REQUEST = -99;
    private Button mLoginBtn;
    private EditText mUinEditText;
    private EditText mPwdEditText;
    private View mLoginLayout;
    private ShareNavBar mLoginNavBar;
    private String mUin;
    /**
     * True while no login request is outstanding; cleared after WnsDelegate.login and set again by
     * onLoginSucceed, onLoginFailed and onVerifyCodeRequired, so taps during a pending login only
     * restart the timeout.
     */
    private boolean mLoginResultReturn = true;
    /**
     * While true, shrink reports (mode -1) are ignored and only schedule this flag to turn false
     * 100 ms later; after that, each shrink report hides the logos and reminder text.
     */
    private boolean mFirstTimeCreate = true;

    private LoginVerifyCodeDialog mVerifyDialog;
    private LinearLayout mBigLogoLinearLayout;
    private LinearLayout mSmallLogoLinearLayout;
    private ChangableLinearlayout mLoginContainer;
    private TextView mTextRemind;
    
    /**
     * Bound to the looper of the thread that creates the activity; MSG_LOGIN_TIMEOUT hides the
     * loading view, -1 hides both logos and the reminder, 1 shows the big logo and reminder and
     * hides the small logo.
     */
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case MSG_LOGIN_TIMEOUT:
				dismissLoadingView();
				break;

			case -1:
				mBigLogoLinearLayout.setVisibility(View.GONE);
				mSmallLogoLinearLayout.setVisibility(View.GONE);
				mTextRemind.setVisibility(View.GONE);
				break;
			case 1:
				mBigLogoLinearLayout.setVisibility(View.VISIBLE);
				mTextRemind.setVisibility(View.VISIBLE);
				mSmallLogoLinearLayout.setVisibility(View.GONE);
				break;
			}
    	}
    };    
     
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden on entry and resizes the window, rather than panning it,
        // when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Queued before setContentView, but the message is handled only after onCreate returns, by
        // which time initUI has assigned the views it touches.
        mHandler.obtainMessage(1).sendToTarget();
        setContentView(R.layout.login);
        initUI();
    }
    
    private void initUI() {
        mUinEditText = (EditText) findViewById(R.id.loginUinEditText);
        mPwdEditText = (EditText) findViewById(R.id.loginPwdEditText);
        mLoginBtn = (Button) findViewById(R.id.loginButton);
        mLoginLayout = findViewById(R.id.loginLayout);
        mLoginNavBar = (ShareNavBar)findViewById(R.id.id_login_navbar);
        mBigLogoLinearLayout = (LinearLayout)findViewById(R.id.center_big_logo);
        mSmallLogoLinearLayout = (LinearLayout)findViewById(R.id.left_small_logo);
        mLoginContainer = (ChangableLinearlayout)findViewById(R.id.login_container);
        mTextRemind = (TextView)findViewById(R.id.text_remind);
        
        mLoginContainer.setOnWinSizeChangedListener(new ChangableLinearlayout.OnWinSizeChangedListener() {
			
			@Override
			public void onWinSizeChanged(int changedMode) {
				// Mode 1 restores the big-logo layout, mode -1 hides the logos subject to the
				// first-time guard, and any other value is ignored.
				if(changedMode == 1){
					mHandler.obtainMessage(1).sendToTarget();
				}else if(changedMode == -1){
					if(mFirstTimeCreate){
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mFirstTimeCreate = false;
							}
						}, 100);
					}else{
						mFirstTimeCreate = false;
						mHandler.obtainMessage(-1).sendToTarget();
					}
				}
			}
		});
        
        mLoginLayout.setVisibility(View.VISIBLE);
        mLoginBtn.setOnClickListener(mClickListener);
 
        mLoginNavBar.setBackIcon(R.drawable.login_back_icon);

        //看看本地是否有存过账号，有的话，则读出存过的账号
        AccountInfo account = WnsDelegate.getLastAccount();
        // Prefills the account only when a last account exists and passes the same isAccountValid
        // check used on submit, then moves focus to the password field.
        if(null != account){
        	String strLastQQ = account.getNameAccount();
        	if(LoginManager.getInstance().isAccountValid(strLastQQ)){
        		mUinEditText.setText(strLastQQ);
        		//显示qq号码后，光标定位到密碼输入框
        		mPwdEditText.setFocusable(true);
        		mPwdEditText.setFocusableInTouchMode(true);
        		mPwdEditText.requestFocus();
        	}
        }
    }
    
    protected void onResume() {
		super.onResume();
	}
    
    protected void onPause() {
		super.onPause();
	}

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.loginButton:
                // The account is trimmed but the password is taken as typed, so spaces in a
                // password are kept.
                mUin = mUinEditText.getText().toString().trim();
                final String pwd = mPwdEditText.getText().toString();
                // Checks run in order: account format, non-empty password, then network; the first
                // failure shows a tip and nothing is sent.
                if(!LoginManager.getInstance().isAccountValid(mUin)){
                    mCenterTips.show(getString(R.string.login_input_right_qq),null,null);
                    return;
                }
                if (Checker.isEmpty(pwd)) {
                	mCenterTips.show(getString(R.string.login_input_password),null,null);
                    return;
                }
                
                if(!NetworkUtil.isNetworkAvailable()) {
                	mCenterTips.showNetWorkFailure();
                	return;
                }
                
                showLoadingView(getString(R.string.loginning));
                // Removing any pending timeout first means each tap restarts the full 30 s window
                // instead of stacking timers.
                mHandler.removeMessages(MSG_LOGIN_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(MSG_LOGIN_TIMEOUT,time_login_timeout);
                // If an earlier request has not reported back, only the loading view and the
                // timeout are renewed and no second login is sent.
                if(mLoginResultReturn){
                	WnsDelegate.login(mUin, pwd, LoginActivity.this);
                	mLoginResultReturn = false;
                }
                break;
            default:
                break;
            }
        }
    };

    
    /**
     * Builds the dialog once and reuses it; on later prompts it only clears the typed content, and
     * the listeners read mUin at click time, so they use the current account.
     */
    private void createVerifyDialog() {
    	if(mVerifyDialog != null) {
    		mVerifyDialog.clearContent();
    		return;
    	}
    	
    	LoginVerifyCodeDialog.Builder builder = new LoginVerifyCodeDialog.Builder(this);
    	builder.setTitle(getString(R.string.title_verify_code))
            .setIcon(android.R.drawable.ic_dialog_info)
            .setCancelable(false)
            .setPositiveButton(R.string.label_submit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {                        	
                	String code = ((LoginVerifyCodeDialog)dialog).getContent();                    	
                	// An empty code leaves the dialog open and sends nothing.
                	if(!Checker.isEmpty(code))
                	{
                		WnsDelegate.submitVerifyCode(mUin, code, LoginActivity.this);
                		dialog.dismiss();
                		showLoadingView(getString(R.string.loginning));
                	}
                }
            }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {                    
              	    dialog.dismiss();
                    // Cancelling submits a null account and code, with this activity still passed
                    // as the listener.
                    WnsDelegate.submitVerifyCode(null, null, LoginActivity.this);
                }
            });

		mVerifyDialog = (LoginVerifyCodeDialog) builder.create();
		mVerifyDialog.getRefreshBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// This activity is passed as the refresh listener, so the new image is applied
                	// in onVerifyCodeRefreshed.
                	WnsDelegate.refreshVerifyCode(mUin, LoginActivity.this);
                }    		
    		});
	}
    
	
	

	@Override
	public void onLoginSucceed() {
		mLoginResultReturn = true;
		dismissLoadingView();
        mCenterTips.showSuccess(getString(R.string.login_success));
        LoginManager.getInstance().setLoginAccount(mUin);
        // savedIntent comes from the base activity; its extras decide between forwarding to
        // another screen and returning a result.
        Intent reqIntent = savedIntent;
        Bundle bundle  = reqIntent.getExtras();
        Intent i = new Intent();
        if(bundle != null && bundle.get(LoginActivity.REQ_SUCC_JUMP_ACTIVITY) != null) {
            // FLAG_ACTIVITY_FORWARD_RESULT hands the next activity's result to whoever started
            // this screen, which finishes right after.
            i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            i.putExtras(bundle);
            // The extra's value must be a Class; a value of any other type fails this cast.
            i.setClass(LoginActivity.this, (Class<?>) bundle.get(LoginActivity.REQ_SUCC_JUMP_ACTIVITY));
            this.gotoActivity(i);
        } else {
        	Intent data = new Intent();
        	data.putExtra(INTENT_KEY_LOGIN_RESULT, 0);
        	setResult(LOGIN_RESULT_CODE, data);
        }
        AnalysisAdapter.getInstance().reportEvent(this, "stat_login");
        AnalysisAdapter.getInstance().reportQQ(this, mUin);
        // Reached in both branches, after the statistics events are reported.
        finish();
	}


	@Override
	public void onLoginFailed(String errMsg) {
		mLoginResultReturn = true;
		dismissLoadingView();
		mCenterTips.show(errMsg, null, null);
	}


	@Override
	public void onVerifyCodeRequired(byte[] codeBmpData) {
		mLoginResultReturn = true;
		dismissLoadingView();
		createVerifyDialog();
        // createVerifyDialog has just made sure mVerifyDialog is non-null.
        mVerifyDialog.setVerifyImageDrawable(codeBmpData);
        mVerifyDialog.show();
	}


	@Override
	public void onVerifyCodeRefreshed(byte[] codeBmpData) {
		// Null image data leaves the current picture in place.
		if(codeBmpData != null){
            mVerifyDialog.setVerifyImageDrawable(codeBmpData);
        }
	}

}
