/*
 * Shared base for the app's screens: when subclasses call super.onCreate they get a full-screen,
 * title-less window, a registry that maps dialog ids to DialogHandler objects for the platform's
 * managed-dialog callbacks, and navigation helpers guarded by the going flag so one tap cannot
 * start two screens. onCreate records display metrics into static fields, registers the wait
 * dialog and one receiver that watches external storage and the local exit broadcast; onDestroy
 * unregisters that receiver from both sources. onResume reopens the storage alert when the card is
 * not mounted and may show the WX tips dialog, whose display count lives in the app's
 * PreferenceStore.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ads.AdsManager;
import com.tencent.qqpicshow.ads.OreoADs;
import com.tencent.qqpicshow.listener.GuideListener;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.model.OreoAd;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.qqpicshow.ui.dialog.AbstractDialog;
import com.tencent.qqpicshow.ui.dialog.CAlertDialog;
import com.tencent.qqpicshow.ui.view.CenterTips;
import com.tencent.qqpicshow.ui.view.LoadingView;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ViewUtil;

import java.util.List;

public class BaseActivity extends Activity {
	/**
	 * Boolean extra read by showPromotionPageDelayed; only when it is true does the screen go on
	 * to check for a promotion page.
	 */
	public static final String	INTENT_KEY_IS_TRY_SHOW_PROMOTION	= "is_try_show_promotion";

	/**
	 * Sent through LocalBroadcastManager by notifyCaptureResult; each live instance whose onCreate
	 * registered the receiver gets it and runs onExitBroadcast.
	 */
	protected static final String	QQ_PICSHOW_EXIT_BROADCAST	= "com.tencent.qqpicshow.exit";
	/**
	 * Static, so a request set from anywhere is handled by whichever screen resumes next; cleared
	 * only once the dialog is actually shown.
	 */
	private static boolean needShowWXDialog = false;

	public static final String PREF_SHOW_WX_DIALOG_TIMES = "pref_show_wx_dialog_times";
	/**
	 * Overwritten by every onCreate from the default display; stays 0 until the first screen is
	 * created.
	 */
	public static int mScreenWidth = 0;
	public static int mScreenHeight = 0;
	public static float mScreenDensity = 0;

	protected boolean isActive;
	/**
	 * Set by each navigation helper so repeated taps start nothing more; reset in onResume when
	 * this screen comes back to the front.
	 */
	protected boolean going = false;

	/**
	 * Keyed by dialog id; onCreateDialog and onPrepareDialog look the handler up here and fall
	 * back to the platform when none is found. Registering the same id twice replaces the first
	 * handler.
	 */
	private SparseArray<DialogHandler> dialogHandlers = new SparseArray<DialogHandler>();
	/**
	 * The intent to work from: getIntent() on a fresh start, or the copy stored under saved_intent
	 * when the activity is recreated from saved state.
	 */
	protected Intent savedIntent = null;

	protected WaitDialogHandler mWaitDialogHandler = new WaitDialogHandler();

	protected ActivityResultAdapter mResultActivityAdaptor = new ActivityResultAdapter(this);
	protected CenterTips mCenterTips;
	protected LoadingView mLoadingView;

	private PreferenceStore mPreference;
	private CAlertDialog.Builder builder;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Runs after the view is set on every overload; the null checks keep the first CenterTips
		// and LoadingView for the life of the instance.
		initTipsLoading();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initTipsLoading();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initTipsLoading();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed to mResultActivityAdaptor, the counterpart of
		// gotoActivityWithCallback; super.onActivityResult is not called.
		mResultActivityAdaptor.onResult(requestCode, resultCode, data);
	}

	private void initTipsLoading() {
		if (mCenterTips == null) mCenterTips = new CenterTips(this);
		if (mLoadingView == null) mLoadingView = new LoadingView(this);
	}

	public CenterTips getCenterTips() {
		// Lazy creation so callers that run before setContentView still get an instance.
		if (mCenterTips == null) mCenterTips = new CenterTips(this);
		return mCenterTips;
	}

	private AlertDialog mAlertDialog;

	/**
	 * Backs showWaitDialog and hideWaitDialog; the message lives in a field so each showing can
	 * pick up the latest text.
	 */
	protected class WaitDialogHandler implements DialogHandler {
		public static final int WAIT_DIALOG = 100000;

		public String showDialogMsg = "";
		private boolean bCancelable = true;

		public void setDialogMsg(String showDialogMsg) {
			this.showDialogMsg = showDialogMsg;
		}

		@Override
		public Dialog onCreate() {
			ProgressDialog dialog = new ProgressDialog(BaseActivity.this);
			dialog.setMessage(showDialogMsg);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			// This second call wins, so cancelability follows bCancelable, default true; it is
			// read only when the dialog is first created, so a later setCancelable does not change
			// an already built dialog.
			dialog.setCancelable(bCancelable);
			return dialog;
		}

		@Override
		public void onPrepareDialog(Dialog dialog) {
			ProgressDialog progressDialog = (ProgressDialog) dialog;
			// The platform keeps the created dialog per id and calls onCreate only once, so the
			// message must be refreshed here on every showDialog.
			progressDialog.setMessage(showDialogMsg);
		}

		@Override
		public int getDialogId() {
			return WAIT_DIALOG;
		}

		@Override
		public void setCancelable(boolean cancelable) {
			bCancelable = cancelable;
		}

	}

	public void registerDialog(int dialogId, DialogHandler handler) {
		dialogHandlers.put(dialogId, handler);
	}

	public static void setNeedShowWXDialog(boolean f) {
		needShowWXDialog = f;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// An id with no handler goes to the platform's default behaviour.
		DialogHandler dialogHandler = dialogHandlers.get(id);
		if (dialogHandler != null) {
			dialogHandler.onPrepareDialog(dialog);
		} else
			super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		TSLog.d("onSaveInstanceState: " + this.getClass().getSimpleName());
		if (savedIntent != null) {
			// Stored so onCreate can recover the launch intent after recreation.
			outState.putParcelable("saved_intent", savedIntent);
		}
		super.onSaveInstanceState(outState);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any setContentView, so it sits here ahead of the layouts that subclasses
		// inflate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		TSLog.d("onCreate: " + this.getClass().getSimpleName());

		if (savedInstanceState != null) {
			savedIntent = (Intent) savedInstanceState.get("saved_intent");
			TSLog.d("load saved_intent");
			// After recreation the resource data may not be ready; the update broadcast is sent
			// from a new thread instead of the main one.
			if (!ResourceManager.isInitDataDone()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						ResourceManager.getInstance().sendResUpdateBroadCast();

					}
				}).start();

			}
		} else {
			savedIntent = getIntent();
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mScreenDensity = dm.density;
		// Registered here so showWaitDialog works in every subclass without extra setup.
		registerDialog(WaitDialogHandler.WAIT_DIALOG, mWaitDialogHandler);
		// Paired with the two unregister calls in onDestroy.
		registerSDCardListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stored as whole seconds, so 5999 ms becomes "5".
		PreferenceUtil.put("last_active_time", String.valueOf(System
				.currentTimeMillis() / 1000));
		if (!sdcardAvailable()) {
			showSdAlertDialog();
		}
		if(needShowWXDialog){
			mPreference = ((BaseApp) getApplication()).getPreferenceStore();
			Long times = mPreference.getLong(PREF_SHOW_WX_DIALOG_TIMES, 0l);
			// The count rises by one each time the user postpones and is set to 3 when they open
			// the tips, so the dialog shows at most three times and not again once accepted.
			if(times < 3){
				showWXDialog();
				needShowWXDialog = false;
			}
		}
		TSLog.d("onResume: " + this.getClass().getSimpleName());
		isActive = true;
		// Clears the navigation guard set when this screen launched another.
		going = false;

		AnalysisAdapter.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TSLog.d("onPause: " + this.getClass().getSimpleName());
		isActive = false;
		AnalysisAdapter.getInstance().onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TSLog.d("onDestroy: " + this.getClass().getSimpleName());
		// The same receiver object was registered with the system and with LocalBroadcastManager,
		// so it is removed from both.
		unregisterReceiver(sdcardListener);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(sdcardListener);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reverse of the left slide that gotoActivity uses for a positive direction.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	public void gotoActivity(Intent intent) {
		// Defaults to a positive direction, the slide from the right.
		gotoActivity(intent, 1);
	}

	/**
	 * direction &gt; 0 slides in from the right, &lt; 0 from the left, 0 uses no animation
	 * */
	
	public void gotoActivity(Intent intent,int direction) {
		// Ignored while going is true, so a second call before onResume starts nothing.
		if (!going) {
			going = true;
			startActivity(intent);
			if(direction >0)
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			else if(direction < 0)
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			else
				overridePendingTransition(0, 0);
		}
	}

	public void popupActivity(Intent intent) {
		if (!going) {
			going = true;
			startActivity(intent);
			overridePendingTransition(R.anim.bottom_in, R.anim.disappear_slowly);
		}
	}
	
	public void popupActivityForResult(Intent intent,int requestCode) {
		if (!going) {
			going = true;
			startActivityForResult(intent,requestCode);
			overridePendingTransition(R.anim.bottom_in, R.anim.disappear_slowly);
		}
	}

	public void gotoActivityForResult(Intent intent, int requestCode) {
		if (!going) {
			going = true;
			startActivityForResult(intent, requestCode);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}

	public void gotoResCenterPackActivity() {
			Intent intent = new Intent();
			intent.setClass(this, ResCenterPackActivity.class);
		// If ResCenterPackActivity is already in the task, the screens above it are finished
		// rather than a copy being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		gotoActivity(intent);
	}

	public void notifyCaptureResult(String filename) {
		// Sets going without starting anything, so this screen ignores further navigation; the
		// exit broadcast then makes each listening BaseActivity, this one included, run
		// onExitBroadcast, which finishes by default.
		going = true;
		Intent intent = new Intent("intent_capture_result");
		intent.putExtra("capture_result", filename);

		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		TSLog.d("send broadcast");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
				new Intent(QQ_PICSHOW_EXIT_BROADCAST));
	}

	public void showToast(String str) {
		ViewUtil.showToast(this, str);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Item id 0 opens settings; true is returned for every item, so all are reported as
			// handled.
			case 0:
				Intent intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
			break;
		}
		return true;
	}

	public void showToast(final int resId) {
		showToast(getString(resId));

	}

	protected void gotoActivityWithCallback(Intent intent, ActivityResultListener listener) {
		mResultActivityAdaptor.gotoActivityForResult(intent, listener);
	}

	public void dismissLoadingView() {
		// Skipped while finishing; the work is posted to the UI thread so worker threads may call
		// it, and a failure while dismissing is logged rather than thrown.
		if (!isFinishing())
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mLoadingView.dismissTips();
					} catch (Exception e) {
						e.printStackTrace();
						TSLog.d("dismissLoadingView exception:");
					}
				}
			});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		DialogHandler dialogHandler = dialogHandlers.get(id);
		if (dialogHandler != null) {
			return dialogHandler.onCreate();
		} else
			return super.onCreateDialog(id);
	}

	public void hideWaitDialog() {
		if (!isFinishing())
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// dismissDialog throws when this id was never shown through showDialog;
						// the catch turns that into a log line.
						dismissDialog(mWaitDialogHandler.getDialogId());
					} catch (Exception e) {
						e.printStackTrace();
						TSLog.d("dismiss dialog exception:");
					}
				}
			});
	}

	public void showWaitDialog() {
		showWaitDialog("");
	}

	public void showWaitDialog(final String str) {
		if (!isFinishing())
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The message is stored before showDialog so onPrepareDialog can apply it to a
					// reused dialog.
					mWaitDialogHandler.setDialogMsg(str);
					showDialog(mWaitDialogHandler.getDialogId());
				}
			});
	}

	public void showLoadingView(final String loading) {
		if (!isFinishing())
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLoadingView.showLoadingView(loading);
				}
			});

	}
	/**
	 * The positive button stores 3 so the onResume check never passes again, the negative one adds
	 * one to the count; builder is cleared on each way the dialog closes.
	 */
	private void showWXDialog(){
		builder = new CAlertDialog.Builder(this);
		builder.setTitle("微信窍门");
		builder.setMessage("想分享更多好玩的表情到微信？给你看看我的小窍门！");
		builder.setPositiveButton("现在就看", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				builder = null;
				AnalysisAdapter.getInstance().reportEvent(BaseActivity.this, "stat_demoji_key");
				Intent intent = new Intent(BaseActivity.this, WebkitActivity.class);
				intent.putExtra("title", "窍门");
				intent.putExtra("url", "http://app.example/mobile/simple/emoji_instruction.html?version=1.6");
				intent.putExtra("display_bar", false);
				gotoActivity(intent);
				// Written after gotoActivity, so the count is stored even when going blocked the
				// navigation.
				mPreference.putLong(PREF_SHOW_WX_DIALOG_TIMES, 3l);
			}
		});
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				long times = mPreference.getLong(PREF_SHOW_WX_DIALOG_TIMES,0l);
				mPreference.putLong(PREF_SHOW_WX_DIALOG_TIMES, times + 1);
				builder = null;
			}
		});
		AbstractDialog wxDialog = builder.create();
		wxDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				builder = null;
			}
		});
		wxDialog.show();
	}
	
	protected void showSdAlertDialog() {
		// Only one storage alert at a time; one that is still showing is left alone. It cannot be
		// cancelled, so it closes only through its button or hideSdAlertDialog.
		if (mAlertDialog == null || !mAlertDialog.isShowing()) {
			mAlertDialog = new AlertDialog.Builder(this).setMessage(R.string.msg_sd_umount)
					.setCancelable(false)
					.setPositiveButton(R.string.app_exit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							// Sends the user to the home screen instead of finishing, leaving this
							// task in the background.
							simulateHomePressed();
						}
					}).create();
			mAlertDialog.show();
		}
	}

	private void simulateHomePressed() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	protected void hideSdAlertDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
	}

	public boolean sdcardAvailable() {
		String status = Environment.getExternalStorageState();
		TSLog.d(status);
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	private final BroadcastReceiver sdcardListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			TSLog.d("sdcard action:::::" + action);
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				hideSdAlertDialog();
			} else if (Intent.ACTION_MEDIA_REMOVED.equals(action)
					|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
					|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
				// Alerts only when this class is the top activity and the screen is resumed, so
				// background screens stay quiet.
				if (isTopApp(BaseActivity.this) && isActive)
					showSdAlertDialog();
			} else if (QQ_PICSHOW_EXIT_BROADCAST.equals(action)) {
				onExitBroadcast();
			}
		}
	};

	protected void onExitBroadcast() {
		TSLog.d("onExit :" + this.getClass().getSimpleName() + "  finish()");
		finish();
	}

	private void registerSDCardListener() {
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media intents carry a file data URI and would not match without this scheme; the exit
		// action has its own filter because its intent has no data.
		iFilter.addDataScheme("file");
		registerReceiver(sdcardListener, iFilter);
		IntentFilter exititent = new IntentFilter(QQ_PICSHOW_EXIT_BROADCAST);
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(sdcardListener,
				exititent);
	}

	public static boolean isTopApp(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first task returned is inspected, and its top activity class must equal the
		// caller's class, so two instances of one class are not told apart.
		List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(5);
		boolean flag = false;
		if (appTask != null && !appTask.isEmpty()) {
			ActivityManager.RunningTaskInfo info = appTask.get(0);
			String activityName = info.topActivity.getClassName();
			TSLog.i("top activity:" + activityName);
			TSLog.i("current activity:" + context.getClass().getName());
			if (context.getClass().getName().equals(activityName)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Shows guideView once per app version: the preference under pref holds the version name last
	 * seen and is updated on every call, so the guide appears on the first call after an install
	 * or upgrade. Nothing happens when guideView is null.
	 */
	protected void initGuide(String pref, final View guideView, final GuideListener listener) {
		if (guideView != null) {
			mPreference = ((BaseApp) getApplication()).getPreferenceStore();
				String flag = mPreference.get(pref, "");
				if (!flag.equals(Configuration.getInstance().getVersionName())) {
					if (guideView != null) {
						if(listener != null){
							listener.beforeDisplayGuid();
						}
						guideView.setVisibility(View.VISIBLE);
						guideView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								v.setVisibility(View.GONE);
								if(listener!=null){
									listener.afterHideGuide();
								}
							}
						});
					}
				}else{
					if(listener != null){
						listener.noNeedGuide();
					}
				}
				// Written before the guide is dismissed, so leaving the screen while it is visible
				// does not bring it back later.
				mPreference.put(pref, Configuration.getInstance().getVersionName());
		}
	}
	
	protected void showPromotionPageDelayed(){
		boolean isLoadPromotion = getIntent().getBooleanExtra(INTENT_KEY_IS_TRY_SHOW_PROMOTION, false);
		if(!isLoadPromotion) {
			TSLog.d("not need to load promotion.");
			return;
		}
		final OreoADs oreoADs = AdsManager.getInstance().getOreoADs();
		final OreoAd curAd = (OreoAd) oreoADs.getCurAds();
		if(curAd == null || TextUtils.isEmpty(curAd.url)){
			TSLog.w("url is null or ad is null.");
			return;
		}
		// Needs both a current ad with a non-empty url and OreoADs allowing the page.
		if(!oreoADs.isShowPromotionPage()){
			return;
		}
		Handler handler = new Handler();
		// Runs 500 ms later on the main looper; popupActivity starts nothing if going is already
		// set, but the count and flag are still updated.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(BaseActivity.this, OreoPromotionActivtiy.class);
				intent.putExtra("intent_key_oreo_prmotion_web_url", curAd.url);
				popupActivity(intent);
				oreoADs.updatePromotionTimes();
				oreoADs.setShowPromotionPage(true);
			}
		}, 500);
		
	}
}
