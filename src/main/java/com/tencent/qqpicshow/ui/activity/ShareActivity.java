/*
 * Lets the user edit a caption and share an image to one of the SHARE_TO_* platforms chosen by
 * intent extras. The Qzone and Weibo paths upload the image first, using a GIF or JPG task and a
 * downscaled temporary copy if the image is too large. They then send the returned URL and caption
 * to the share CGI through ShareShowPro, whose reply is split into per-platform results by
 * CommMsg. The Sina Weibo path hands the local file to SinaWeiboManager instead. mUploadedURL is
 * shared between these paths, so a later tap can skip the upload and call the share step directly.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.listener.BaseJceTaskListener;
import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.mgr.SinaWeiboManager;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.server.ShareShowPro;
import com.tencent.qqpicshow.task.PicShowApp.CommInterfaceRsp;
import com.tencent.qqpicshow.ui.view.ShareNavBar;
import com.tencent.qqpicshow.upload.UploadReport;
import com.tencent.qqpicshow.upload.impl.UploadPictureResult;
import com.tencent.qqpicshow.upload.task.UploadGIFTask;
import com.tencent.qqpicshow.upload.task.UploadJPGTask;
import com.tencent.qqpicshow.upload.task.UploadTask;
import com.tencent.qqpicshow.util.Util;
import com.tencent.qqpicshow.wns.LoginManager;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.util.BitmapUtil;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.snslib.util.StringUtil;
import com.tencent.snslib.util.ViewUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class ShareActivity extends BaseActivity {
	/**
	 * Intent key for an analytics event id; when present, doReport fires after a successful share.
	 */
	public static final String EXTRA_KEY_REPORT_EVENT_ID = "report_event_id";

	/***分享至QQ空间***/
	public static final int SHARE_TO_QZONE = 1;
	
	/***分享至微博***/
	public static final int SHARE_TO_WEIBO = 2;
	
	/****分享至新浪微博****/
	public static final int SHARE_TO_SINA_WEIBO = 3;
	
	/**
	 * 分享得到的图片文件名, String 类型
	 */
	public static final String EXT_FILE_PATH = "file_path";
	
	/****从哪里启动的分享****/
	public static final String SHARE_COME_FROM = "share_come_from";
	
	/****分享到qqzone解锁的demoji****/
	public static final String SHARE_QZONE_UNLOCK_DEMOJI = "share_qzone_unlock_demoji";
	
	/**
	 * 分享的平台, int 类型
	 */
	public static final String SHARE_PLATFORM = "share_platform";
	
	/**
	 * 昵称最大尺寸
	 */
	public static final int MAX_NICK_NAME_SIZE = 6;
	
	/**
	 * 分享最大字数
	 */
	public static final int MAX_EDIT_LENGTH = 120;
	
	/**
	 * 错误码-敏感信息
	 */
	public static final int ERROR_CODE_SENSITIVE_WORD = -7005;

	/**
	 * 错误码-频繁分享
	 */
	public static final int ERROR_CODE_SHARE_FREQUENTLY = -7013;

	/**
	 * 错误码-未注册微博
	 */
	public static final int ERROR_CODE_WEIBO_NOTREG = -7012;
	
	/**
	 * 错误码-未注册qzone
	 */
	public static final int ERROR_CODE_QZONE_NOTREG = -7015;
	/**
	 * An upload failure with this code logs the user out before its message is shown.
	 */
	public static final int ERROR_UIN_PASSWD_CHANGED = -103;
	
	/**
	 * 头部导航栏
	 */
	ShareNavBar mShareNavBar;
	
	/**
	 * 是否分享微博
	 */
	private boolean mShareToWeibo = false;

	/**
	 * 是否分享QQ空间
	 */
	private boolean mShareToQzone = false;
	
	/**
	 * 上报分享事件的Event id
	 * @see #EXTRA_KEY_REPORT_EVENT_ID
	 * @see #savedIntent
	 */
	private String mReportEventId = null;

	/**
	 * 分享内容编辑框
	 */
	EditText mShareText;
	
	/**
	 * 分享
	 */
	ImageView mSharePic;
	
	/**
	 * 剩余字数
	 */
	TextView mRemainText;
	
	/**
	 * Read from the "currentsuite" extra with default -1; doReport uses it as a map key for
	 * non-GIF images.
	 */
	private int mPackId = -1;
	/**
	 * One of the SHARE_TO_* constants, defaulting to SHARE_TO_QZONE; any other value gets the QQ
	 * title with the editor and action button hidden.
	 */
	private int mSharePlatform;
	/**
	 * Values 0, 1 and 2 pick the default caption in getSharedText; value 1 also replaces the
	 * picture URL in requestShareCgi.
	 */
	private int mShareComeFrom = 0;
	/**
	 * Set together with newFilePath when getUploadFilePath writes a downscaled copy;
	 * deleteCreatedFile deletes only when it is true.
	 */
	private boolean hasCreateNewFile = false;
	/**
	 * Once set, getUploadFilePath returns it directly, so the image is scaled at most once per
	 * activity.
	 */
	private String newFilePath = null;
	
    private CompoundButton.OnCheckedChangeListener toggleChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
			updateShareBtnStatus();
        }
    };
	
	/**
	 * Rebuilds the remaining-count text and the button state after every edit; onResume also calls
	 * afterTextChanged with null, which works because the method reads mShareText rather than its
	 * argument.
	 */
	private TextWatcher mTextLimitWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 更新剩余字数和发送按钮的状态
			String text = mShareText.getText().toString();

			// 动态显示输入字数
			
			SpannableStringBuilder sb = new SpannableStringBuilder();
			// With 100 characters the counter shows 20 left; with 130 it shows 10 over. At exactly
			// 120 it shows 0 left and the button stays enabled.
			if (text.length() <= MAX_EDIT_LENGTH) {
				// 剩余字数
				int leaveLength = MAX_EDIT_LENGTH - text.length();

				sb.append(getString(R.string.hint_can_input));
				appendStyleSpan(sb, String.valueOf(leaveLength), R.style.share_text_available_count);
				sb.append(getString(R.string.hint_word));
			} else {
				// 超出多少字
				int exceedLength = text.length() - MAX_EDIT_LENGTH;

				sb.append(getString(R.string.hint_already_exceed));
				appendStyleSpan(sb, String.valueOf(exceedLength), R.style.share_text_exceed_count);
				sb.append(getString(R.string.hint_word));
			}
			mRemainText.setText(sb);
			updateShareBtnStatus();
		}
		// Styles only the number just appended: with sb "abc" plus "20", the span covers 3..5.
		// EXCLUSIVE_EXCLUSIVE keeps the following hint_word text unstyled.
		private void appendStyleSpan(SpannableStringBuilder sb, String subString, int styleid) {
			sb.append(subString);
			TextAppearanceSpan span = new TextAppearanceSpan(
					Configuration.getInstance().getAppContext(), styleid);
			sb.setSpan(span, sb.length() - subString.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	};
	
	/**
	 * Skipped for SHARE_TO_SINA_WEIBO; otherwise shows the nick, shortened by StringUtil to
	 * MAX_NICK_NAME_SIZE, plus the uin when the account is valid, and an empty subtitle when it is
	 * not.
	 */
	private void setUinAndNick(){
		
		if(mSharePlatform != SHARE_TO_SINA_WEIBO){
			String uin = WnsDelegate.getAccountName();
			String nick = WnsDelegate.getNickName();
			if(LoginManager.getInstance().isAccountValid(uin)){
				mShareNavBar.setSubTitle(String.format("%s(%s)", StringUtil.getElipseStringWide(nick, MAX_NICK_NAME_SIZE),uin));
			} else {
				mShareNavBar.setSubTitle("");
			}
		}
	}
	
	/**
	 * 获得传进来的图片所在路径
	 * @return 返回分享的图片所在路径
	 */
	public String getIncomminFilePath() {
		// Returns null when the intent carries no EXT_FILE_PATH.
		return savedIntent.getStringExtra(EXT_FILE_PATH);
	}
	
	/**
	 * Returns the file to upload, or null if the incoming path is missing, the file does not
	 * exist, or downscaling fails. Images within the size limit are returned unchanged.
	 */
	public String getUploadFilePath() {
		String path = null;
		if(!TextUtils.isEmpty(newFilePath)) {
			path = newFilePath;
		} else {
			path = getIncomminFilePath();
			if(path == null) {
				return null;
			}
			File f = new File(path);
			if(f == null || !f.exists()) {
				return null;
			}
			BitmapUtil.Size s = BitmapUtil.getImageSizeFromFile(f);
			int maxSize = Configuration.getMaxBitmapSizeForProduct();
			// 图片过大时缩小后另存一份用于上传
			if(s != null && (s.width > maxSize ||
					s.height > maxSize)) {
				Bitmap bm = BitmapUtil.loadBitmapFromFile(f, maxSize, maxSize, BitmapUtil.ResizeMode.Fit);
				if(bm == null) {
					path = null;
				} else {
					// A random UUID name keeps copies apart; the copy is written as PNG at quality
					// 100 under the app's files directory and recycled once stored.
					String filename  = UUID.randomUUID().toString() + ".png";
					File file = new File(getFilesDir() + "/" + filename);
					TSLog.d("path: " + file.getAbsolutePath());
					BitmapUtil.storeBitmapToFile(bm, file, 100);
					newFilePath = file.getAbsolutePath();
					hasCreateNewFile = true;
					try {
						bm.recycle();
					} catch (Exception e) {
						TSLog.d("recycle bitmap error");
					}
					path = newFilePath;
				}
				
			}
		}
		return path;
	}
	
	/**
	 * Builds a tilted thumbnail: the image fits within 74x100, is drawn 10 px in on a canvas 20 px
	 * larger with a 1 px light-grey border, then rotated by -5 degrees. Any exception leaves b
	 * null, which shows the file-error tip.
	 */
	private void showSharePic(){
		String path = getIncomminFilePath();
		Bitmap b  = null;
		TSLog.d("bm null?" + TextUtils.isEmpty(path));
		if(TextUtils.isEmpty(path))	{
			mSharePic.setVisibility(View.GONE);
		} else {
			try {
				// 缩略图最大74*100，外加20像素边框后旋转
				Bitmap bMap = BitmapUtil.loadBitmapFromFile(new File(path), 74, 100, BitmapUtil.ResizeMode.Fit);
				int offset = 20;
				int width = bMap.getWidth();
				int height = bMap.getHeight();
				Bitmap bMapandFrame = com.tencent.qqpicshow.util.BitmapUtil.createBitmap(width+offset, height+offset, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas();
				canvas.setBitmap(bMapandFrame);
				
				Paint myPaint = new Paint();
				myPaint.setColor(Color.rgb(0xe3, 0xe3, 0xe3));
				myPaint.setStrokeWidth(1);
				myPaint.setStyle(Paint.Style.STROKE);
				// Ending at size minus one keeps the stroke inside the bitmap; for a 74x100
				// thumbnail the frame is 94x120 and the rectangle spans 0..93 by 0..119.
				canvas.drawRect(0, 0, width+offset-1, height+offset-1, myPaint);
				Paint paint = new Paint();
				paint.setFilterBitmap(true);
				canvas.drawBitmap(bMap, offset/2, offset/2, paint);
				Matrix matrix = new Matrix();
				matrix.postRotate(-5);
				// Rotating with a matrix yields a bitmap sized to the rotated bounds; ARGB_8888
				// leaves the uncovered corners transparent.
				b = com.tencent.qqpicshow.util.BitmapUtil.createBitmap(bMapandFrame, 0, 0, bMapandFrame.getWidth(), bMapandFrame.getHeight(), matrix, true);
			} catch(Exception e) {
				TSLog.d("exceptions:" + e);
			}
			
			if(b !=null){
				mSharePic.setImageBitmap(b);
				TSLog.d("show share pic");
			}else {
				TSLog.d("读取文件失败，请检查是否SD卡未插入");
				mCenterTips.show(getString(R.string.toast_cant_get_file), null, null);
			}
			 
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// Read from getIntent, while the other extras below come from savedIntent.
		mShareComeFrom = getIntent().getIntExtra(SHARE_COME_FROM, 0);
		// 设置布局
		setContentView(R.layout.share_activity_layout);
		mShareNavBar = (ShareNavBar) this.findViewById(R.id.id_share_navbar);
		
		mSharePlatform = savedIntent.getIntExtra(SHARE_PLATFORM, SHARE_TO_QZONE);
		mReportEventId = savedIntent.getStringExtra(EXTRA_KEY_REPORT_EVENT_ID);
		mPackId = savedIntent.getIntExtra("currentsuite", -1);
		TSLog.d("packid:"+ mPackId);
		mShareText = (EditText) findViewById(R.id.id_share_text);
		mSharePic = (ImageView) findViewById(R.id.id_head_icon);
		mRemainText = (TextView) findViewById(R.id.id_remain_text);
		
		// Only SHARE_TO_WEIBO and SHARE_TO_QZONE set a need-to-share flag; SHARE_TO_SINA_WEIBO
		// sets neither, so needShareToQzone and needShareToWeibo stay false for it.
		if (mSharePlatform == SHARE_TO_WEIBO) {
			mShareToWeibo = true;
			mShareNavBar.setTitle(R.string.share_to_weibo);
		} else if(mSharePlatform == SHARE_TO_QZONE) {
			mShareToQzone = true;
			mShareNavBar.setTitle(R.string.share_to_qzone);
		} else if(mSharePlatform == SHARE_TO_SINA_WEIBO) {
			mShareNavBar.setTitle(R.string.share_to_sina_weibo);
		} else {
			mShareNavBar.setTitle(R.string.share_to_qq);
			mShareNavBar.getActionBtn().setVisibility(View.GONE);
			this.findViewById(R.id.id_edit_container).setVisibility(View.GONE);
			// 不使用虚拟键盘
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		
		mShareNavBar.setActionBtnListener(actionListener);
		mShareNavBar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish(); //点击title退出该页面
			}
		});
		
		// 设置默认的share文本
		final String text = getSharedText();
		mShareText.setText(text);
		mShareText.setSelection(text.length());
		mShareText.addTextChangedListener(mTextLimitWatcher);
		updateShareBtnStatus();
		showSharePic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the subtitle reflects a login made in LoginActivity.
		setUinAndNick();
		mTextLimitWatcher.afterTextChanged(null);
	}


	
	/**
	 * The button is enabled exactly when the text is at most MAX_EDIT_LENGTH characters; 121
	 * disables it.
	 */
	private void updateShareBtnStatus() {
		boolean enable = true;
		if (mShareText.getText().length() > MAX_EDIT_LENGTH) {
			enable = false;
		}
		mShareNavBar.getActionBtn().setEnabled(enable);
	}


	/**
	 * With no incoming path the photo caption is used. For a .gif file, checked
	 * case-insensitively, come-from 1 gives the unlock caption, 2 the product-square caption and
	 * any other value the demoji caption. Other files get product square for 2, unlock for 1 and
	 * the photo caption otherwise.
	 */
	private String getSharedText() {
		String ret = getString(R.string.share2blog_photo_txt);
		String uploadFileLoc = getIncomminFilePath();
		//如果分享的是GIF图，就显示分享DEMOJI的文案
		if(uploadFileLoc!=null){
			if(uploadFileLoc.toLowerCase().endsWith(".gif")){
				if(mShareComeFrom == 0){
					ret = getString(R.string.share2blog_demoji_txt);
				}else if(mShareComeFrom == 1){
					ret = getString(R.string.share2blog_demoji_txt_unlock);
				}else if(mShareComeFrom == 2){
					ret = getString(R.string.share2blog_demoji_product_square);
				}else{
					ret = getString(R.string.share2blog_demoji_txt);
				}
			}else{
				if(mShareComeFrom == 2){
					ret = getString(R.string.share2blog_photo_product_square);
				}else if(mShareComeFrom == 1){
					ret = getString(R.string.share2blog_demoji_txt_unlock);
				}else{
					ret = getString(R.string.share2blog_photo_txt);
				}
			}
		}
		return ret;
	}
	
	private void goToLogin(){
		Intent data = new Intent();
		data.setClass(this, LoginActivity.class);
		popupActivity(data);
	}
	
	private View.OnClickListener actionListener = new View.OnClickListener() {
		@Override
		public void onClick(View m) {
			shareClicked();
		}
	};
	
	/*
	 * 全部分享成功后不再重复分享
	 */
	private boolean allShareSuccessAndQuit = false;
	/**
	 * Checks in order: prior success, login (except for Sina Weibo, where tapping the tip opens
	 * login), network, SD card, non-blank text, then length. Any failed check shows a tip and
	 * stops before an upload or share starts.
	 */
	public void shareClicked() {
		if(allShareSuccessAndQuit){
			return ;
		}
		
		if(mSharePlatform != SHARE_TO_SINA_WEIBO){
			if(!WnsDelegate.hasLoggedIn()) {
				mCenterTips.show(getString(R.string.fail_unlogin_login_retry), null, new Listener<Object>() {
					@Override
					public void onUpdate(Object d) {
						goToLogin();
					}
				});
				
				return;
			}
		}
		
		if(!NetworkUtil.isNetworkAvailable()) {
			mCenterTips.showNetWorkFailure();
			return;
		}
		if(!sdcardAvailable()) {
			mCenterTips.show(getString(R.string.sdcard_not_avaibale), null, null);
			return;
		}
		
		final String shareText = mShareText.getText().toString();
		if(TextUtils.isEmpty(shareText) || TextUtils.isEmpty(shareText.trim())) {
			mCenterTips.show(getString(R.string.hint_please_input_share_content), null, null);
			return;
		}
		if (!TextUtils.isEmpty(shareText) && shareText.length() > MAX_EDIT_LENGTH) {
			mCenterTips.show(getString(R.string.hint_share_content_exceed), null, null);
			return;
		}
		
		// mUploadedURL is set after an upload finishes or is cancelled, so a second tap skips
		// uploading and goes straight to the share CGI. For Sina Weibo it holds the local file
		// path set in onPrepare and cleared on error, so a failed share is sent again.
		if(mUploadedURL != null) {
			// already uploaded
			// 请求cgi分享到 微博或者qq空间
			share(mUploadedURL, shareText, true);
		} else{
			// not uploaded
			final String filePath = getUploadFilePath();
			// Covers both a null path from getUploadFilePath and an empty one.
			if(TextUtils.isEmpty(filePath)) {
				mCenterTips.show(getString(R.string.msg_file_not_avaibale), null, null);
				return;
			}
			File f  = new File(filePath);
			if(!f.exists() ||
					!f.canRead()) {
				mCenterTips.show(getString(R.string.msg_file_not_avaibale), null, null);
				return;
			}
			if(mSharePlatform == SHARE_TO_SINA_WEIBO){
				shareToSinaWeibo(filePath, shareText);
			}else{
				uploadAndShare(filePath, shareText);
			}
			
		}
	}
	
	/**
	 * Rechecks the network because this path can be reached after the earlier checks. It then
	 * hides the keyboard and shows the loading view before uploadPicFile, whose listener dismisses
	 * that view.
	 */
	private void uploadAndShare(final String filePath, final String shareText){

		if(!NetworkUtil.isNetworkAvailable()) {
			mCenterTips.showNetWorkFailure();
			return;
		}
		
		if(!WnsDelegate.hasLoggedIn()) {
			mCenterTips.show(getString(R.string.unlogin_please_login), null, null);
			Intent data = new Intent();
			data.setClass(this, LoginActivity.class);
			gotoActivity(data);
		}
		
		ViewUtil.hideKeyboard(this);
		showLoadingView("正在分享，请稍候..");
		uploadPicFile(filePath, shareText);
	}
	
	/**
	 * On success it reports statistics with code 0, the elapsed time since startTime and the file
	 * size, reports the event if one was given, then finishes after the success tip. The CGI step
	 * is guarded by the need-to-share flags, which onCreate leaves false for this platform.
	 */
	private void shareToSinaWeibo(final String filePath, final String shareText){
		ViewUtil.hideKeyboard(this);
		showLoadingView("正在分享，请稍候..");
		
		final long startTime = System.currentTimeMillis();
		final File file = new File(filePath);
		boolean isgifshare = false;
		if(filePath != null && filePath.toLowerCase().endsWith(".gif")) {
			isgifshare = true;
		}
		final boolean gifFlag = isgifshare;
		
		SinaWeiboManager.getInstance().share(this, shareText, filePath, new SinaWeiboManager.OnShareResultListener() {
			
			@Override
			public void onSucceed() {
				UploadReport uReport = new UploadReport();
				uReport.upStatistics(0, startTime, file.length());
				
				if (needShareToQzone() || needShareToWeibo()){
					requestShareCgi(mUploadedURL, shareText, gifFlag, needShareToQzone(), needShareToWeibo(), false);
				}
				if (mReportEventId != null) {
					doReport(mReportEventId, filePath);
				}
				
				dismissLoadingView();
				mCenterTips.showSuccess(getString(R.string.share_success), new Listener<Object>() {
					@Override
					public void onUpdate(Object d) {
						// finish is posted to the UI thread so it runs there whichever thread
						// calls the tip listener.
						ShareActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					}
				});

			}
			
			@Override
			public void onPrepare() {
				// Stores the local path, so a repeat tap sends it through share rather than
				// shareToSinaWeibo; onError clears it.
				mUploadedURL = filePath;
			}
			
			@Override
			public void onError(String toast) {
				mUploadedURL = null;
				dismissLoadingView();
				mCenterTips.show(toast, null, null);
			}
		});
		
	}
	
	/**
	 * Holds the uploaded image URL after an upload finishes or is cancelled, or the local path
	 * during a Sina Weibo share; null means the next tap uploads first.
	 */
	private String mUploadedURL = null;
	
	/**
	 * Picks UploadGIFTask with use type 2 for .gif paths and UploadJPGTask otherwise, then runs it
	 * with a listener that records statistics and starts the share CGI on success.
	 */
	private void uploadPicFile(final String filePath, final String shareText) {
		TSLog.d("upload file:" + filePath);
		final File file = new File(filePath);
		boolean isgifshare = false;
		final long startTime = System.currentTimeMillis();
		final UploadReport uReport = new UploadReport();
		UploadTask<UploadPictureResult> uploadAvatarTask;
		if(filePath != null && filePath.toLowerCase().endsWith(".gif")) {
			uploadAvatarTask = new UploadGIFTask(file);
			((UploadGIFTask)uploadAvatarTask).setUseType(2);
			isgifshare = true;
		} else {
			uploadAvatarTask = new UploadJPGTask(file);
		}
		
		final boolean gifFlag = isgifshare;
		 
		uploadAvatarTask.addTaskListener(new TaskListener<UploadPictureResult>() {

			@Override
			public void onTaskCancelled(UploadPictureResult result) {

				// Keeping the cancelled result's URL lets the next tap go straight to share
				// without uploading again.
				mUploadedURL = result.sURL;

				TSLog.d("upload file, onTaskCancelled,result" + mUploadedURL);
			}

			@Override
			public void onTaskFailed(UploadPictureResult result,
					TaskException ex) {
				TSLog.d("upload file, onTaskFailed, result:" + result
						+ ",ex:" + ex);
				if(ex.getErrorCode() == ERROR_UIN_PASSWD_CHANGED) {
					LoginManager.getInstance().logout();
				}
				// Failure statistics carry the task's error code instead of 0.
				uReport.upStatistics(ex.getErrorCode(), startTime, file.length());
				mCenterTips.show(ex.getMessage(), null, null);
				dismissLoadingView();
			}

			@Override
			public void onTaskFinished(UploadPictureResult result) {
				TSLog.d("upload file, onTaskFinished, result:" + result);
				// Storing the URL means a retry after a failed CGI call reuses it instead of
				// uploading again. The loading view is dismissed right after the CGI request
				// starts, and the CGI listener dismisses it again when it completes.
				mUploadedURL = result.sURL;
				uReport.upStatistics(0, startTime, file.length());
				
				if (needShareToQzone() || needShareToWeibo()){
					requestShareCgi(mUploadedURL, shareText, gifFlag, needShareToQzone(), needShareToWeibo(), false);
				}
				dismissLoadingView();
			}

			@Override
			public void onTaskProgressUpdated(int totalSize, int currentSize) {
				TSLog.v("upload file, onTaskProgressUpdated, totalSize:" + totalSize
						+ ",currentSize:" + currentSize);
				
			}

			@Override
			public void onTaskStart() {
				TSLog.d("upload file, task start");
			}

		});
		uploadAvatarTask.run();

	}
	
	/**
	 * Allows one retry on code 532: the first failure tests 1 > 0 and retries, leaving 0, and a
	 * second failure shows share_fail_retry. It is never reset, so the retry is available once per
	 * activity.
	 */
	private int mTryCount = 1;
	
	
	private boolean needShareToQzone() {
		return mShareToQzone;
	}
	
	private boolean needShareToWeibo() {
		return mShareToWeibo;
	}
	
	/**
	 * Removes only the downscaled copy made by getUploadFilePath, never the incoming file.
	 */
	private void deleteCreatedFile() {
		if(hasCreateNewFile) {
			try {
				// The file is removed at this point.
				new File(newFilePath).delete();
			} catch (Exception e) {
				e.printStackTrace();
				TSLog.d("delete file error");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		deleteCreatedFile();
		super.onDestroy();
	}
	
	/**
	 * Sends the params through ShareShowPro. onError maps CGI error codes to tips, retrying once
	 * for 532, while onTaskFinished reads the per-platform results from the reply message. Every
	 * outcome ends by dismissing the loading view.
	 */
	public void shareToQzoneAndWeibo(final ShareShowPro.ShareShowParams params) {
		ShareShowPro sharePro = new ShareShowPro();
		
		sharePro.share(params, new BaseJceTaskListener<CommInterfaceRsp>() {
			
			@Override
			public void onError(int code, String msg) {						
				TSLog.e("share：fail:" + code + " msg:" + msg);
				if(code == 532) {
					TSLog.d("retry save qqshow");
					if(mTryCount-- > 0) {
						shareToQzoneAndWeibo(params);
						return;
					}
					mCenterTips.show(getString(R.string.share_fail_retry), null, null);
				} else if (code == ERROR_CODE_SENSITIVE_WORD) {
					mCenterTips.show(getString(R.string.share_content_have_sensitive_code), null, null);
				} else if (code == ERROR_CODE_WEIBO_NOTREG) {
					mCenterTips.show(getString(R.string.error_weibo_notreg), null, null);
				} else if (code == ERROR_CODE_SHARE_FREQUENTLY) {
					mCenterTips.show(getString(R.string.error_share_frequently), null, null);
				} else if (code == ERROR_CODE_QZONE_NOTREG) {
					mCenterTips.show(getString(R.string.error_qzone_notreg), null, null);
				} else if (code == 515 || code == 516 || code == 513) {
					mCenterTips.showNetWorkFailure();
				} else if(code == 524 || code == 529 || (code >= 1901 && code <= 1912)) {
					mCenterTips.show(getString(R.string.unlogin_please_login), null, null);
				} else {
					mCenterTips.show(getString(R.string.share_fail_retry), null, null);
				}
				dismissLoadingView();
			}
			@Override
			public void onTaskFinished(CommInterfaceRsp rsp) {
				if (rsp != null) {
					String ret = rsp.getMsg();
					boolean allSuccess = true;
					boolean allFail = true;
					List<String> failSharePlatform = new LinkedList<String>();
					// A null message marks each requested platform as failed; allFail stays true
					// only when both were requested. For a Qzone-only share the list is just the
					// Qzone label and the partial-failure template is shown.
					if(ret == null) {
						allSuccess = false;
						if(params.toQzone) {
							failSharePlatform.add(getString(R.string.label_qzone));
						}
						if(params.toWeibo) {
							failSharePlatform.add(getString(R.string.label_weibo));
						}
						if(!params.toQzone || !params.toWeibo) {
							allFail = false;
						}
					} else {
						// The message holds '|'-separated segments in CommMsg's "type_code[_msg]"
						// form. A single failing segment shows its own text or a mapped message
						// and returns at once; a segment that fails to parse changes neither flag.
						String[] retVector  = ret.split("\\|");
						if(retVector.length == 1) {
							String subRet = retVector[0];
							 
							TSLog.d("sub code:"+subRet);
							CommMsg msg = new CommMsg();
							if(msg.parse(subRet)) {
								if(msg.errCode != 0) {
									allSuccess = false;
									if(msg.errMsg.length() > 0) {
										mCenterTips.show(msg.errMsg, null, null);
									} else {
										if(msg.errCode == ERROR_CODE_WEIBO_NOTREG) {
											mCenterTips.show(getString(R.string.error_weibo_notreg), null, null);
										} else if(msg.errCode == ERROR_CODE_SHARE_FREQUENTLY) {
											mCenterTips.show(getString(R.string.error_share_frequently), null, null);
										} else if (msg.errCode == ERROR_CODE_QZONE_NOTREG) {
											mCenterTips.show(getString(R.string.error_qzone_notreg), null, null);
										} else {
											mCenterTips.show(String.format(getString(R.string.share_fail_templet), TextUtils.join(",", failSharePlatform)), null, null);
										}
									}
									dismissLoadingView();
									return;
								} else {
									allFail = false;
								}
							}
							
						} else {
							// With "0_0|1_-7012", Qzone succeeds (allFail false) and Weibo fails
							// (allSuccess false, Weibo label listed), so the template names Weibo.
							// A failing segment whose type is neither 0 nor 1 adds no label.
							for(int i = 0; i < retVector.length; i++) {
								String subRet = retVector[i];
								 
								TSLog.d("sub code:"+subRet);
								CommMsg msg = new CommMsg();
								if(msg.parse(subRet)) {
									if(msg.errCode != 0) {
										allSuccess = false;
										if(msg.type == 0) {
											failSharePlatform.add(getString(R.string.label_qzone));
										} else if (msg.type == 1) {
											failSharePlatform.add(getString(R.string.label_weibo));
										}
									} else {
										allFail = false;
									}
								}
							}
						}
						
					}
					if(allSuccess){
						// Clears the "is_first_share_qzone" preference only for SHARE_TO_QZONE
						// shares flagged with SHARE_QZONE_UNLOCK_DEMOJI; the platform is read from
						// getIntent with default -1.
						int shareSource = getIntent().getIntExtra(SHARE_PLATFORM, -1);
						
						if(shareSource == SHARE_TO_QZONE &&
								getIntent().getBooleanExtra(SHARE_QZONE_UNLOCK_DEMOJI, false)) {
							PreferenceManager.getPreferenceStoreByName("qq_xiangji_inter_demotion").putBoolean("is_first_share_qzone", false);
						}
						mCenterTips.showSuccess(getString(R.string.share_success), new Listener<Object>() {
							@Override
							public void onUpdate(Object d) {
								ShareActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								});
							}
						});
						allShareSuccessAndQuit = true;
						if (mReportEventId != null && (params.toQzone || params.toWeibo)) {
							doReport(mReportEventId, getIncomminFilePath());
						}
					} else if(allFail) {
						mCenterTips.show(getString(R.string.share_fail_retry), null, null);
					} else {
						mCenterTips.show(String.format(getString(R.string.share_fail_templet), TextUtils.join(",", failSharePlatform)), null, null);
					}
				}	
				
				dismissLoadingView();
			}
			
			});
		}
	
	/**
	 * Defaults are type 0, errCode -1 and an empty errMsg, kept when parse fails or sees no third
	 * part.
	 */
	private class CommMsg{ 
		
		public CommMsg() {
			type = 0;
			errCode = -1;
			errMsg = "";
		}
		
		/**
		 * Splits on '_' and needs at least two integer parts; "1_-7013" gives type 1 and errCode
		 * -7013, while "0_-7005_abc" also sets errMsg to "abc". Parts after the third are ignored,
		 * so a message containing '_' is cut at its first underscore.
		 */
		public boolean parse(String ret) {
			boolean success = false;
			String[] ret_ele = null;
			if(ret != null) {
				ret_ele = ret.split("_");
				
				if(ret_ele != null && ret_ele.length >= 2) {
					try {
						type = Integer.valueOf(ret_ele[0]);
						errCode = Integer.valueOf(ret_ele[1]);
					} catch(Exception e) {
						return false;
					}
					
					if(ret_ele.length >= 3) {
						errMsg = ret_ele[2];
					}
					success = true;
				}
			
				
			}
			return success;
		}
		
		/***0:qzone，1，weibo****/
		public int type; 
		public int errCode; 
		public String errMsg;
	}

	/**
	 * Upload callbacks pass showDialog false because the loading view is already up; share passes
	 * true from a repeat tap. Come-from 1 replaces the uploaded URL with a fixed picture URL.
	 */
	protected void requestShareCgi(final String picURL, final String summary, final boolean isGif, final boolean toQzone, final boolean toWeibo, boolean showDialog) {
		if(showDialog){
			ViewUtil.hideKeyboard(this);
			showLoadingView("正在分享，请稍候..");
		}
		final ShareShowPro.ShareShowParams params = new ShareShowPro.ShareShowParams();
		TSLog.d("picURL:"+picURL);
		TSLog.d("summary:"+summary);
		if (mShareComeFrom == 1) {
			params.picUrl = "http://img.example/photo_show/v5/activity_app1.6.jpg";
		} else {
			params.picUrl = picURL;
		}
		params.summary = summary;
		params.isGif = isGif;
		params.shareToQzone(toQzone).shareToWeibo(toWeibo);
		shareToQzoneAndWeibo(params);
	}


	/**
	 * The GIF flag comes from the local upload path's extension, not from picURL; nothing is sent
	 * unless a need-to-share flag is set.
	 */
	private void share(final String picURL, final String summary, boolean showDialog) {
		if (needShareToQzone() || needShareToWeibo()) {
			final boolean isgifshare = getUploadFilePath().toLowerCase().endsWith(".gif");
			requestShareCgi(picURL, summary, isgifshare, needShareToQzone(), needShareToWeibo(), showDialog);
		}
	}
	
	/**
	 * 上报
	 */
	private void doReport(String reportId, String picUrl) {
		// Util.addGifIdInfo fills the map and reports whether the path is a GIF. Otherwise the
		// pack id becomes a key with value "0", so mPackId 12 yields {"12":"0"} and the default
		// yields {"-1":"0"}.
		TSLog.d("filePath:"+picUrl+",eventId:"+reportId);
		HashMap<String, String> map = new HashMap<String, String>();
		boolean isGif = Util.addGifIdInfo(picUrl, map);
		//非demoji放置packid
		if(!isGif){
			map.put(Integer.toString(mPackId),"0");
		}
		
		AnalysisAdapter.getInstance().reportEvent(this, reportId, map);
	}
}
