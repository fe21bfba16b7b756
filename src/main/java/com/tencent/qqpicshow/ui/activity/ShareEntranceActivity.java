/*
 * Presents a bottom-anchored panel of share targets for one picture file whose path arrives in the
 * launch intent, and routes each button to its own path. The path, pack id and save flag are read
 * once in onCreate and kept in fields that every handler and the report helper reuse. Most targets
 * check the network first, then either call a share helper in place (QQShare, WXShare) or start
 * another activity with the same extras, passing through LoginActivity or BindSinaWeiboActivity
 * when the user is not yet signed in. Each share reported as done ends in doReport, which logs an
 * analytics event keyed by GIF info or pack id.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.mgr.SinaWeiboManager;
import com.tencent.qqpicshow.model.QQShare;
import com.tencent.qqpicshow.model.QQShare.OnShareQQListener;
import com.tencent.qqpicshow.util.Util;
import com.tencent.qqpicshow.wxapi.WXShare;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.snslib.view.dialog.AlertDialogBuilder;

import java.io.File;
import java.util.HashMap;

public class ShareEntranceActivity extends BaseActivity
{

	/**
	 * Intent extra keys: the picture path, whether the picture was just saved, and the upload URL
	 * that lets a GIF be shared to the friend circle as a web link.
	 */
	public final static String		MSG_SELECTED_PICFILE		= "selected_picfile";
	public final static String		MSG_SAVEPIC_SUCC			= "savepic_succ";
	public final static String		MSG_FROM_ACTIVITY			= "from_activity";
	public final static String		MSG_UPLOAD_URL				= "upload_url";

	private View					mShareQzoneBtn;
	private View					mShareQQBtn;
	private LinearLayout			mLayoutSaveSucc;
	private View					mShareWechatFriend;
	private View					mShareWechatFriendCycle;
	private View					mShaveToQQShow;
	private View					mShareToTencentWeibo;
	private View					mShareToSinaWeibo;
	private View					mShareToOtherApp;

	private String					mSelectedPicFile;
	private boolean					mSavePicFlag				= false;
	/**
	 * Read from the "currentsuite" extra; -1 when absent, and forwarded unchanged to every
	 * follow-on activity.
	 */
	private int						mPackId						= -1;

	private long					mSelModule					= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window spans the full width, wraps its content's height and sits at the bottom, so
		// the panel appears as a sheet over the previous screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setContentView(R.layout.share_entrance_layout);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		mShareQzoneBtn = findViewById(R.id.id_share_qzone);
		mShareQQBtn = findViewById(R.id.id_share_qq);
		mShareWechatFriend = findViewById(R.id.id_share_wechat_friend);
		mShareWechatFriendCycle = findViewById(R.id.id_share_wechat_friend_cycle);
		mShaveToQQShow = findViewById(R.id.id_save_to_qqshow);
		mShareToTencentWeibo = findViewById(R.id.id_share_to_tencent_weibo);
		mShareToOtherApp = findViewById(R.id.id_share_to_other_app);
		mShareToSinaWeibo = findViewById(R.id.id_share_to_sina_weibo);

		findViewById(R.id.back_to_home).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ShareEntranceActivity.this, MajorActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				gotoActivity(intent);
			}
		});

		findViewById(R.id.dialog_share_emotion_cancel).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ShareEntranceActivity.this.finish();
			}
		});

		// Read from a named preference store with default 0 when the key was never written.
		mSelModule = PreferenceManager.getPreferenceStoreByName(
				"qq_xiangji_major_page").getLong(
				"key_selected_module", 0);
		// With no intent or an empty path there is nothing to share, so a tip is shown and the
		// activity closes before any button is wired.
		if (savedIntent == null)
		{
			mCenterTips.show("找不到文件", null, null);
			finish();
		}
		else
		{
			mPackId = savedIntent.getIntExtra("currentsuite", -1);
			TSLog.d("packid:" + mPackId);

			mSelectedPicFile = savedIntent.getStringExtra(MSG_SELECTED_PICFILE);

			if (Checker.isEmpty(mSelectedPicFile))
			{
				mCenterTips.show("找不到文件", null, null);
				finish();
			}
			else
			{
			    // A GIF path hides the save-to-QQShow and send-to-other-app buttons and their
			    // labels, so those handlers can only fire for non-GIF files.
			    if(mSelectedPicFile.toLowerCase().endsWith(".gif")){
			        mShaveToQQShow.setVisibility(View.GONE);
			        mShareToOtherApp.setVisibility(View.GONE);
			        findViewById(R.id.id_save_to_qqshow_text).setVisibility(View.GONE);
			        findViewById(R.id.id_share_to_other_app_text).setVisibility(View.GONE);
			    }
				// A true flag shows the save-success banner; otherwise the plain share heading is
				// shown instead.
				mSavePicFlag = savedIntent.getBooleanExtra(MSG_SAVEPIC_SUCC, false);
				if (mSavePicFlag)
				{
					mLayoutSaveSucc = ((LinearLayout) findViewById(R.id.id_save_succ));
					mLayoutSaveSucc.setVisibility(View.VISIBLE);
					mLayoutSaveSucc.setClickable(true);
				}else 
				{
					findViewById(R.id.share_texttip).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.share_texttip)).setText("分享作品");
				}

				mShareQzoneBtn.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (checkNetwork())
						{
							Intent intent = new Intent();
							intent.putExtra("currentsuite", mPackId);
							intent.putExtra("file_path", getCurrentImagePath());
							intent.putExtra("share_platform", 1);
							intent.putExtra("report_event_id", "stat_share_qzone");
							// When not logged in, LoginActivity gets the same extras plus the
							// activity to open after login, so the share resumes with the same
							// file and platform code (1 here).
							if (!WnsDelegate.hasLoggedIn())
							{
								intent.setClass(ShareEntranceActivity.this, LoginActivity.class);
								intent.putExtra("jump_activity", ShareActivity.class);
							}else 
							{
								intent.setClass(ShareEntranceActivity.this, ShareActivity.class);
							}
							
							
							gotoActivity(intent);
						}
					}
				});

				mShareQQBtn.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (checkNetwork())
						{
							QQShare manager = new QQShare(ShareEntranceActivity.this);
							// A false return means the request could not be sent at all and the
							// error is read from the manager; failures reported later arrive
							// through onFail instead.
							boolean ret = manager.sendToQQReq(getCurrentImagePath(),
									new OnShareQQListener()
									{

										@Override
										public void onSuccess()
										{
											doReport("stat_share_qq");
										}

										@Override
										public void onFail(int code, String msg)
										{
											mCenterTips.show(msg, null, null);
										}
									});
							if (!ret)
							{
								mCenterTips.show(manager.getError(), null, null);
							}
						}
					}
				});

				mShareWechatFriend.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// The && short-circuits, so the install check and its dialog only run when
						// the network is available.
						if (checkNetwork() && checkWechatInstalled())
						{
							shareToWeichatFriend();
						}
					}
				});

				mShareWechatFriendCycle.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (checkNetwork() && checkWechatInstalled())
						{
							shareToWechatFriendCycle();
						}
					}

				});

				mShareToSinaWeibo.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (checkNetwork())
						{
							// Without authorization the bind screen gets exactly the extras that
							// shareToSinaWeibo would send, platform code 3 included, so it can
							// continue the share after binding.
							if (!SinaWeiboManager.getInstance().isAuthorized(
									ShareEntranceActivity.this))
							{
								Intent intentBind = new Intent(ShareEntranceActivity.this,
										BindSinaWeiboActivity.class);
								intentBind.putExtra("currentsuite", mPackId);
								intentBind.putExtra("file_path", getCurrentImagePath());
								intentBind.putExtra("share_platform", 3);
								intentBind.putExtra("report_event_id", "stat_share_sina");
								gotoActivity(intentBind);
							}
							else
							{
								shareToSinaWeibo();
							}
						}
					}
				});

				mShaveToQQShow.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (checkNetwork())
						{
							Intent intent = new Intent();
							intent.putExtra("currentsuite", mPackId);
							intent.putExtra("file_path", getCurrentImagePath());
							// Unlike the share buttons, this path sends no platform code or report
							// event id.
							if (WnsDelegate.hasLoggedIn())
							{
								intent.setClass(ShareEntranceActivity.this,
										SaveToQQShowActivity.class);
							}
							else
							{
								intent.setClass(ShareEntranceActivity.this, LoginActivity.class);
								intent.putExtra("jump_activity", SaveToQQShowActivity.class);
							}
							gotoActivity(intent);
						}
					}
				});

				mShareToTencentWeibo.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (checkNetwork())
						{
							Intent intent = new Intent();
							intent.putExtra("currentsuite", mPackId);
							intent.putExtra("file_path", getCurrentImagePath());
							// Same login routing as the first share button, with platform code 2
							// and its own report event id.
							intent.putExtra("share_platform", 2);
							intent.putExtra("report_event_id", "stat_share_weibo");
							if (!WnsDelegate.hasLoggedIn())
							{
								intent.setClass(ShareEntranceActivity.this, LoginActivity.class);
								intent.putExtra("jump_activity", ShareActivity.class);
							}else 
							{
								intent.setClass(ShareEntranceActivity.this, ShareActivity.class);
							}
							gotoActivity(intent);
						}
					}
				});

				mShareToOtherApp.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// No network check here; the event is reported before the chooser opens,
						// whether or not the user then picks an app.
						doReport("stat_share_other");
						Intent i = new Intent(Intent.ACTION_SEND);
						i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
								getCurrentImagePath())));
						i.setType("image/*");
						gotoActivity(Intent.createChooser(i, getString(R.string.app_name)));
					}
				});
				// The banner field is only set when the save flag was true, so the view-my-product
				// link appears only after a successful save.
				if (mLayoutSaveSucc != null)
				{
					findViewById(R.id.view_my_prod).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.view_my_prod)).setText("立即查看");
					findViewById(R.id.view_my_prod).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							gotoActivity(new Intent(ShareEntranceActivity.this, PreviewActivity.class).putExtra(
									"open_photo_first", true));
						}
					});
				}
			}
		}
	}

	/**
	 * Starts ShareActivity directly, used only when the Weibo account is already authorized.
	 */
	private void shareToSinaWeibo()
	{
		Intent intent = new Intent();
		intent.putExtra("currentsuite", mPackId);
		intent.putExtra("file_path", getCurrentImagePath());
		intent.putExtra("share_platform", 3);
		intent.putExtra("report_event_id", "stat_share_sina");
		intent.setClass(ShareEntranceActivity.this, ShareActivity.class);
		gotoActivity(intent);
	}

	/**
	 * Shows the network-failure tip as a side effect, so callers only need the boolean.
	 */
	private boolean checkNetwork()
	{
		boolean isAvailable = true;
		if (!NetworkUtil.isNetworkAvailable())
		{
			isAvailable = false;
			mCenterTips.showNetWorkFailure();
		}
		return isAvailable;
	}

	protected String getCurrentImagePath()
	{
		return this.mSelectedPicFile;
	}

	/**
	 * Returns false at once when the app is missing and leaves the user with a dialog whose
	 * positive button opens an app-store page; no share is attempted.
	 */
	private boolean checkWechatInstalled()
	{
		boolean isInstalled = true;
		WXShare instance = new WXShare(this);
		if (!instance.isWxAppInstalled())
		{
			isInstalled = false;
			AlertDialogBuilder builder = AlertDialogBuilder.builderWithTitle(this);
			View shareView = View.inflate(this, R.layout.weixin_uninstall, null);
			builder.setView(shareView)
					.setTitle(R.string.title_weixin_uninstall)
					.setIcon(R.drawable.alert_icon)
					.setPositiveButton(R.string.weixin_install, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri url = Uri.parse("http://android.myapp.com/android/appdetail.jsp?appid=48157");
							intent.setData(url);
							gotoActivity(intent);
						}
					})
					.setNegativeButton(R.string.label_cancel, null);
			builder.create().show();
		}
		return isInstalled;
	}

	private void shareToWeichatFriend()
	{
		WXShare instance = new WXShare(this);
		// The false first argument sends to a single friend; true in shareToWechatFriendCycle
		// targets the circle.
		if (instance.sendToWeixinReq(false, this.getString(R.string.app_name),
				getCurrentImagePath()))
		{
			doReport("stat_share_wx");
		}else 
		{
			mCenterTips.show(instance.getError(), null, null);
		}
	}

	private void shareToWechatFriendCycle()
	{

		WXShare instance = new WXShare(this);
		// Non-GIF files are sent as images. A GIF is only shared when the current intent carries a
		// non-empty upload URL, as a web object pointing to that URL; otherwise nothing happens.
		if (!getCurrentImagePath().toLowerCase().endsWith(".gif"))
		{
			boolean bResult = instance.sendToWeixinReq(true, this.getString(R.string.app_name),
					getCurrentImagePath());
			if (bResult)
			{
				doReport("stat_share_circle");
			}
			else
			{
				mCenterTips.show(instance.getError(), null, null);
			}
		}
		else if (getIntent() != null
				&& !TextUtils.isEmpty(getIntent().getStringExtra(MSG_UPLOAD_URL)))
		{
			boolean rlt = instance.sendToFriendCycleWithWebObject(
					getString(R.string.share2weixin_circle_description), getCurrentImagePath(),
					getIntent().getStringExtra(MSG_UPLOAD_URL));
			if (rlt)
			{
				doReport("stat_demoji_share_wxcircle");
			}
		}
	}

	/**
	 * Builds the event payload: Util.addGifIdInfo fills it for a GIF path; if it returns false the
	 * pack id becomes the key with value "0", e.g. pack 12 gives {"12": "0"} and a missing pack
	 * gives {"-1": "0"}.
	 */
	private void doReport(String eventId)
	{
		TSLog.d("filePath:" + getCurrentImagePath() + ",eventId:" + eventId);
		HashMap<String, String> data = new HashMap<String, String>();
		boolean addedGif = Util.addGifIdInfo(getCurrentImagePath(), data);
		if (!addedGif)
			data.put(Integer.toString(mPackId), "0");
		AnalysisAdapter.getInstance().reportEvent(this, eventId, data);
	}

}
