/*
 * Shows a full-screen pager of emotion images with share targets, a cancel button and an optional
 * save button, on top of BasePicShowDialog, which supplies mPicPath and mViewPager. Every click
 * passes through one listener that drops it while the loading view or a tip is visible, or while a
 * one-second click lock is held. Share clicks first call readyForShare, which saves the current
 * emotion through the optional OnEmotionSaveListener, reports a click event and checks the
 * network. Each target then either starts an activity with the current file path or calls a share
 * helper directly. Upload results from the friend-cycle path come back as messages to mHandler,
 * which hides the loading view or shows a tip that hides itself after 1.5 seconds.
 */
package com.tencent.qqpicshow.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.SinaWeiboManager;
import com.tencent.qqpicshow.model.QQShare;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.qqpicshow.ui.activity.BindSinaWeiboActivity;
import com.tencent.qqpicshow.ui.activity.LoginActivity;
import com.tencent.qqpicshow.ui.activity.ShareActivity;
import com.tencent.qqpicshow.upload.impl.UploadPictureResult;
import com.tencent.qqpicshow.upload.task.UploadGIFTask;
import com.tencent.qqpicshow.util.Util;
import com.tencent.qqpicshow.wns.LoginManager;
import com.tencent.qqpicshow.wxapi.WXShare;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.snslib.view.dialog.AlertDialogBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Emotion share dialog
 */
public class ShareEmotionDialog extends BasePicShowDialog
{
	/**
	 * Upload file failed
	 */
	private static final int UPLOAD_FAILED			= 0;
	/**
	 * Upload file succeed
	 */
	private static final int UPLOAD_SUCCEED			= 1;
	/**
	 * Failed to call UI share API
	 */
	private static final int SHARE_FAILED 			= 2;
	
	private BaseActivity mBaseActivity;
	private View mLayoutLoading;
	private TextView mTextLoading;
	private TextView mTextTips;
	private TextView mTextPageNo;
	private List<String> mList;
	/**
	 * Only when true does intiUI make the save layout visible; when false its visibility is left
	 * as the layout sets it.
	 */
	private boolean mHasSave;
	/**
	 * Avoid user click button many times quickly and result some bugs 
	 */
	private boolean mIsOnButtonClicked = false;
	/**
	 * Picked once from the initially selected path and then used for every analytics event name,
	 * so paging to another image does not change which event prefix is reported.
	 */
	private boolean mIsDemojiType = true;
	private OnEmotionSaveListener mOnEmotionSaveListener;
	
	/**
	 * mList refers to the same list as the base class's mPicPath; nInitSelect must be a valid
	 * index into it because it is read here.
	 */
	public ShareEmotionDialog(BaseActivity context, List<String> path, int nInitSelect, boolean bHasSave)
	{
		super(context, path, nInitSelect);
		mBaseActivity = context;
		mHasSave = bHasSave;
		mList = mPicPath;
		mIsDemojiType = Util.isDemojiType(mList.get(nInitSelect));
		TSLog.d("mIsDemojiType:" + mIsDemojiType);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// With an empty list no content view is set and intiUI is skipped; show() likewise
		// declines to display in that case.
		if(mList.size() > 0)
		{
			// requestWindowFeature has to run before setContentView, as the platform rejects
			// feature requests once content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_share_emotion);
			
			getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// A fully transparent background, so only the layout's own content is drawn over the
			// activity.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			intiUI();
		}
	}
	
	@Override
	public void show()
	{
		if(mList.size() > 0)
			super.show();
	}

	/**
	 * Hands the pager to the base class through setViewPage, then shows the counter for the
	 * pager's current item; all eight buttons share mOnClickListener, which tells them apart by
	 * view id.
	 */
	protected void intiUI()
	{
		mTextTips			= (TextView) findViewById(R.id.dialog_share_emotion_text_tips);
		mLayoutLoading		= findViewById(R.id.dialog_share_emotion_layout_loading);
		mTextLoading		= (TextView) findViewById(R.id.dialog_share_emotion_text_loading);
		mTextPageNo			= (TextView) findViewById(R.id.dialog_share_emotion_text_page_no);
		
		final ViewPager viewPager = (ViewPager) findViewById(R.id.dialog_share_emotion_viewpager);
		super.setViewPage(viewPager);
		updatePageNo(viewPager.getCurrentItem());
		
		View view = findViewById(R.id.dialog_share_emotion_cancel);
		view.setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.dialog_share_emotion_wx_friend);
		view.setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.dialog_share_emotion_wx_friend_cycle);
		view.setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.dialog_share_emotion_qq);
		view.setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.dialog_share_emotion_qzone);
		view.setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.dialog_share_emotion_sina_weibo);
		view.setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.dialog_share_emotion_tencent_weibo);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.dialog_share_emotion_save);
		view.setOnClickListener(mOnClickListener);
		
		view = findViewById(R.id.dialog_share_emotion_layout_save);
		if (mHasSave)
			view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Lets the base class handle the page change first, then keeps the counter in step.
	 */
	@Override
	protected void onPageSelected(int position)
	{
		super.onPageSelected(position);
		updatePageNo(position);
	}
	
	public void setOnEmotionSaveListener(OnEmotionSaveListener mListener)
	{
		mOnEmotionSaveListener = mListener;
	}
	
	/**
	 * When user slides the ViewPager, we should call this method to 
	 * update the numbers
	 * @param position current position of the ViewPager
	 */
	private void updatePageNo(int position)
	{
		StringBuilder str = new StringBuilder();
		// Position is zero-based, so item 0 of 5 shows as 1/5.
		str.append(position + 1).append('/').append(mList.size());
		
		mTextPageNo.setText(str);
	}
	
	/**
	 * Show or hide the loading view
	 * @param bShow true will show the loading view
	 * @param strText default to display the text
	 */
	private void showLoadingView(boolean bShow, String strText)
	{
		// Text is only replaced when showing with non-null text, so passing null keeps the
		// previous label.
		mLayoutLoading.setVisibility(bShow ? View.VISIBLE : View.GONE);
		if (bShow && strText != null)
			mTextLoading.setText(strText);
	}
	
	/**
	 * Test is loading view showing or not
	 * @return true if the view is showing
	 */
	private boolean isLoadingViewShown()
	{
		return mLayoutLoading.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Showing the tips view
	 * @param text text
	 */
	private void showTipsView(String text)
	{
		mTextTips.setVisibility(View.VISIBLE);
		mTextTips.setText(text);
		// Removing any pending hide restarts the timer: a second tip shown 1 s after the first
		// stays up a full 1.5 s instead of vanishing after 0.5 s.
		mTextTips.removeCallbacks(mTipsRunnable);
		mTextTips.postDelayed(mTipsRunnable, 1500);
	}
	
	/**
	 * Test is the tips view shown
	 * @return true if it's showing
	 */
	private boolean isTipsViewShown()
	{
		return mTextTips.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Saving the emotion and doing network checking before sharing
	 * @param nId id of the button
	 * @return true if can share
	 */
	private boolean readyForShare(int nId)
	{
		// Saving runs before the network check, so the emotion is saved even when sharing then
		// stops for lack of network.
		saveEmotion();
		
		String eventId = null;
		switch (nId)
		{
		case R.id.dialog_share_emotion_qq:
			eventId = mIsDemojiType ? "stat_demoji_share_qq_click" : "stat_interdemoji_share_qq_click";
			break;
			
		case R.id.dialog_share_emotion_qzone:
			eventId = mIsDemojiType ? "stat_demoji_share_qzone_click" : "stat_interdemoji_share_qzone_click";
			break;
			
		case R.id.dialog_share_emotion_sina_weibo:
			eventId = mIsDemojiType ? "stat_demoji_share_sina_click" : "stat_interdemoji_share_sina_click";
			break;
			
		case R.id.dialog_share_emotion_tencent_weibo:
			eventId = mIsDemojiType ? "stat_demoji_share_weibo_click" : "stat_interdemoji_share_weibo_click";
			break;
			
		case R.id.dialog_share_emotion_wx_friend:
			eventId = mIsDemojiType ? "stat_demoji_share_wx_click" : "stat_interdemoji_share_wx_click";
			break;

		case R.id.dialog_share_emotion_wx_friend_cycle:
			eventId = mIsDemojiType ? "stat_demoji_share_wxcircle_click" : "stat_interdemoji_share_wxcircle_click";
			break;
		}
		
		// Ids with no case here leave eventId null, so no click event is sent for them.
		if (eventId != null)
			AnalysisAdapter.getInstance().reportEvent(mBaseActivity, eventId);
		
		return checkNetwork();
	}
	
	/**
	 * Save the emotion
	 * @return result of the save listener, -1 if no listener is set
	 */
	private int saveEmotion()
	{
		// Stays -1 when no listener is set; readyForShare ignores the value and only the save
		// button reads it.
		int nResult = -1;
		
		if (mOnEmotionSaveListener != null)
		{
			// Saves the item currently shown in the pager, not the one selected at construction.
			int nPosition = mViewPager.getCurrentItem();
			nResult = mOnEmotionSaveListener.OnEmotionSave(nPosition, mList.get(nPosition));
		}
		
		return nResult;
	}

	/**
	 * Checking the network
	 * @return true if network is available
	 */
	private boolean checkNetwork()
	{
		boolean flag = true;
		
		// The tip shown here also blocks further clicks until it hides.
		if (!NetworkUtil.isNetworkAvailable())
		{
			showTipsView(mBaseActivity.getString(R.string.hint_network_not_available));
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * Check wechat application is installed or not
	 * @return true if installed
	 */
	private boolean checkWechatInstalled()
	{
		boolean flag = true;
		WXShare share = new WXShare(mBaseActivity);
		// When the app is missing, an alert is shown whose positive button opens a view intent
		// through the activity's gotoActivity, and false is returned so the caller stops.
		if (!share.isWxAppInstalled())
		{
			AlertDialogBuilder builder = AlertDialogBuilder.builderWithTitle(mBaseActivity);
			View shareView = View.inflate(mBaseActivity, R.layout.weixin_uninstall, null);
			builder.setView(shareView)
					.setTitle(R.string.title_weixin_uninstall).setIcon(R.drawable.alert_icon)
					.setPositiveButton(R.string.weixin_install,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri url = Uri.parse("http://android.myapp.com/android/appdetail.jsp?appid=48157");
									intent.setData(url);
									mBaseActivity.gotoActivity(intent);
								}
							}).setNegativeButton(R.string.label_cancel, null);
			builder.create().show();
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * Uploading event report
	 * @param eventID ID of the event
	 */
	private void doReport(String eventID, String filePath)
	{
		// The map is passed with the path to Util.addGifIdInfo and then sent along with the event
		// as its extra data.
		TSLog.d("filePath:" + filePath + ",eventId:" + eventID);
		HashMap<String, String> mapData = new HashMap<String, String>();
		Util.addGifIdInfo(filePath, mapData);
		AnalysisAdapter.getInstance().reportEvent(mBaseActivity, eventID, mapData);
	}
	
	/**
	 * Sends the current file directly; the event is reported only when the send request returns
	 * true, otherwise the helper's error text is shown as a tip.
	 */
	private void shareToWeichatFriend()
	{
		WXShare wxShare = new WXShare(mBaseActivity);
		String eventId = mIsDemojiType ? "stat_demoji_share_wx" : "stat_interdemoji_share_wx";
		boolean bResult = wxShare.sendToWeixinReq(false, mBaseActivity.getString(R.string.app_name), mList.get(mViewPager.getCurrentItem()));
		if (bResult)
			doReport(eventId, mList.get(mViewPager.getCurrentItem()));
		else
			showTipsView(wxShare.getError());
	}
	
	/**
	 * Requires a login; without one the login screen opens and nothing is uploaded. Otherwise it
	 * shows the loading view, uploads the current file, and on finish shares the returned
	 * sShareURL; the loading view blocks clicks until a handler message hides it.
	 */
	private void shareToWechatFriendCycle()
	{
		if(!checkLoginStatus())
			return;
		
		showLoadingView(true, "加载中...");
		final WXShare wxShare = new WXShare(mBaseActivity);
		File gifFile = new File(mList.get(mViewPager.getCurrentItem()));
		UploadGIFTask task;
		try
		{
			task = new UploadGIFTask(gifFile);
		}
		catch (Exception e)
		{
			// Hides the loading view that was just shown, since no listener will ever report back
			// for a task that failed to build.
			mHandler.sendEmptyMessage(UPLOAD_FAILED);
			return ;
		}
		task.setUseType(2);
		task.addTaskListener(new TaskListener<UploadPictureResult>()
		{
			@Override
			public void onTaskStart()
			{
				TSLog.d("upload file, task start");
			}

			@Override
			public void onTaskProgressUpdated(int totalBytes, int sendBytes)
			{
			}

			@Override
			public void onTaskFinished(UploadPictureResult result)
			{
				// The loading view is dismissed before the share attempt, so a failed share ends
				// with only the failure tip on screen.
				mHandler.sendEmptyMessage(UPLOAD_SUCCEED);
				boolean bResult = wxShare.sendToFriendCycleWithWebObject(mBaseActivity.getString(R.string.share2weixin_circle_description), mList.get(mViewPager.getCurrentItem()), result.sShareURL);
				if(!bResult)
				{
					mHandler.sendEmptyMessage(SHARE_FAILED);
				}
				else
				{
					String eventId = mIsDemojiType ? "stat_demoji_share_wxcircle" : "stat_interdemoji_share_wxcircle";
					doReport(eventId, mList.get(mViewPager.getCurrentItem()));
				}
			}

			// Cancel and failure both end in the same upload-failed handling.
			@Override
			public void onTaskCancelled(UploadPictureResult result)
			{
				mHandler.sendEmptyMessage(UPLOAD_FAILED);
			}

			@Override
			public void onTaskFailed(UploadPictureResult result, TaskException exception)
			{
				mHandler.sendEmptyMessage(UPLOAD_FAILED);
			}
		});
		task.run();
	}
	
	/**
	 * Checks LoginManager, whereas the qzone and tencent weibo branches check WnsDelegate; when
	 * logged out it starts LoginActivity with no jump_activity extra.
	 */
	private boolean checkLoginStatus()
	{
		boolean bLogged;
		if(!LoginManager.getInstance().hasLogin())
		{
			Intent jumpIntent = new Intent(mBaseActivity, LoginActivity.class);
			mBaseActivity.startActivity(jumpIntent);
			bLogged = false;
		}
		else
			bLogged = true;
		
		return bLogged;
	}
	
	/**
	 * Uses the same extras as the other share launches, with share_platform 3; the qzone branch
	 * uses 1 and the tencent weibo branch 2.
	 */
	private void shareToSinaWeibo()
	{
		Intent jumpIntent = new Intent();
		jumpIntent.putExtra("currentsuite", 0);
		jumpIntent.putExtra("file_path", mList.get(mViewPager.getCurrentItem()));
		jumpIntent.putExtra("share_platform", 3);
		String reportID = mIsDemojiType ? "stat_demoji_share_sina" : "stat_interdemoji_share_sina";		// report sub id
		jumpIntent.putExtra("report_event_id", reportID);

		
		jumpIntent.setClass(mBaseActivity, ShareActivity.class);
		
		mBaseActivity.startActivity(jumpIntent);
		mBaseActivity.overridePendingTransition(R.anim.bottom_in, R.anim.disappear_slowly);
	}
	
	
	/**
	 * Posted by showTipsView; hiding the tip also lets the click listener accept clicks again, as
	 * it ignores them while a tip is visible.
	 */
	Runnable mTipsRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			mTextTips.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Bound to the looper of the thread that creates the dialog; upload listener callbacks send
	 * messages here rather than touching views themselves.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case UPLOAD_FAILED:
				showLoadingView(false, null);
				showTipsView("上传失败！");
				break;
				
			case UPLOAD_SUCCEED:
				showLoadingView(false, null);
				break;
				
			// Leaves the loading view alone, because UPLOAD_SUCCEED is sent before any share
			// failure and has already hidden it.
			case SHARE_FAILED:
				showTipsView("分享失败！");
				break;
			}
		}
	};
	
	/**
	 * The lock is set before the switch and cleared one second later whichever branch ran,
	 * including branches that stopped early on a failed check.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (isLoadingViewShown() || isTipsViewShown() || mIsOnButtonClicked)
				return;
			
			mIsOnButtonClicked = true;
			
			switch (v.getId())
			{
			case R.id.dialog_share_emotion_qzone:
				if (!readyForShare(v.getId()))
					break;
				
				Intent intent = new Intent();
				intent.putExtra("currentsuite", 0);
				intent.putExtra("file_path", mList.get(mViewPager.getCurrentItem()));
				intent.putExtra("share_platform", 1);
				if (mIsDemojiType)
					intent.putExtra("report_event_id", "stat_demoji_share_qzone");
				else
					intent.putExtra("report_event_id", "stat_interdemoji_share_qzone");
				
				// Logged-out users go to LoginActivity with jump_activity naming ShareActivity,
				// carrying the same share extras.
				if(!WnsDelegate.hasLoggedIn())
				{
					intent.setClass(mBaseActivity, LoginActivity.class);
					intent.putExtra("jump_activity", ShareActivity.class);
				}
				else
				{
					intent.setClass(mBaseActivity, ShareActivity.class);
				}
				
				mBaseActivity.startActivity(intent);
				mBaseActivity.overridePendingTransition(R.anim.bottom_in, R.anim.disappear_slowly);
				break;
				
			case R.id.dialog_share_emotion_qq:
			{
				if (!readyForShare(v.getId()))
					break;
				
				QQShare share = new QQShare(mBaseActivity);
				// bResult only says whether the request was sent; a later failure arrives through
				// onFail and is shown as a tip, while onSuccess does nothing.
				boolean bResult = share.sendToQQReq(mList.get(mViewPager.getCurrentItem()), new QQShare.OnShareQQListener()
				{
					@Override
					public void onSuccess()
					{
					}
					
					@Override
					public void onFail(int nErrorCode, String strErrorMsg)
					{
						showTipsView(strErrorMsg);
					}
				});
				
				if (!bResult)
				{
					showTipsView(share.getError());
				}
				else
				{
					String eventId = mIsDemojiType ? "stat_demoji_share_qq" : "stat_interdemoji_share_qq";		// report sub id
					doReport(eventId, mList.get(mViewPager.getCurrentItem()));
				}
			}
				break;
				
			case R.id.dialog_share_emotion_tencent_weibo:
				if (!readyForShare(v.getId()))
					break;
				
				Intent tencentWeiboShareIntent = new Intent();
				tencentWeiboShareIntent.putExtra("currentsuite", 0);
				tencentWeiboShareIntent.putExtra("file_path", mList.get(mViewPager.getCurrentItem()));
				tencentWeiboShareIntent.putExtra("share_platform", 2);
				if (mIsDemojiType)
					tencentWeiboShareIntent.putExtra("report_event_id", "stat_demoji_share_weibo");
				else
					tencentWeiboShareIntent.putExtra("report_event_id", "stat_interdemoji_share_weibo");
				
				if (!WnsDelegate.hasLoggedIn())
				{
					tencentWeiboShareIntent.setClass(mBaseActivity, LoginActivity.class);
					tencentWeiboShareIntent.putExtra("jump_activity", ShareActivity.class);
				}
				else
				{
					tencentWeiboShareIntent.setClass(mBaseActivity, ShareActivity.class);
				}
				
				mBaseActivity.startActivity(tencentWeiboShareIntent);
				mBaseActivity.overridePendingTransition(R.anim.bottom_in, R.anim.disappear_slowly);
				break;
				
			case R.id.dialog_share_emotion_sina_weibo:
				if (!readyForShare(v.getId()))
					break;
				
				// The bind screen gets the file and platform extras but no report_event_id, unlike
				// the launch in shareToSinaWeibo.
				if (!SinaWeiboManager.getInstance().isAuthorized(mBaseActivity))
				{
					Intent bindIntent = new Intent(mBaseActivity, BindSinaWeiboActivity.class);
					bindIntent.putExtra("currentsuite", 0);
					bindIntent.putExtra("file_path", mList.get(mViewPager.getCurrentItem()));
					bindIntent.putExtra("share_platform", 3);
					
					mBaseActivity.startActivity(bindIntent);
				}
				else
				{
					shareToSinaWeibo();
				}
				break;
				
			case R.id.dialog_share_emotion_save:
				// The save button skips readyForShare, so there is no network check or click
				// event; 1 and 0 pick their own tips, and any other value, including -1 when no
				// listener is set, shows the failure tip.
				int nRet = saveEmotion();
				if (nRet == 1)
					showTipsView("保存表情成功！");
				else if (nRet == 0)
					showTipsView("您已保存过该表情！");
				else
					showTipsView("保存表情失败！");
				break;
				
			case R.id.dialog_share_emotion_wx_friend:
				if (!readyForShare(v.getId()))
					break;
				
				// The network check and save already ran, so a missing app still leaves the
				// emotion saved.
				if (!checkWechatInstalled())
					break;
				
				shareToWeichatFriend();
				break;

			case R.id.dialog_share_emotion_cancel:
				dismiss();
				break;

			case R.id.dialog_share_emotion_wx_friend_cycle:
				if (!readyForShare(v.getId()))
					break;
				
				if (!checkWechatInstalled())
					break;
				
				shareToWechatFriendCycle();
				break;
			}
			
			// Runs after every click that passed the guard, so a second click within 1000 ms is
			// ignored even if the first did nothing.
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mIsOnButtonClicked = false;
				}
			}, 1000);
		}
	};
	
	/**
	 * Implemented by the host to do the actual save; it is called both for the save button and
	 * before every share.
	 */
	public interface OnEmotionSaveListener
	{
		/**
		 * Saving emotion operation
		 * @param nPosition position of emotion of ViewPager
		 * @param strPath full path of the emotion
		 * @return 1 saved successfully, 
		 * 		   0 emotion already saved, 
		 * 		   other values mean failed
		 */
		int OnEmotionSave(int nPosition, String strPath);
	}
}
