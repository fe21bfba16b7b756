/*
 * Hosts a WebView page and carries out the commands its script bridge sends, such as sharing or
 * saving an image, opening a make screen, following an account, or reporting network state.
 * Page-load events, parsed commands and the results of background downloads all arrive as messages
 * on mHandler, so the UI work runs on the main thread. Downloads run on a worker thread that
 * stores the file under the storage home and then posts a success or failure message back. The
 * activity result and the "selfwebop_loaded" preference record whether the page loaded, and each
 * is overwritten as load, error and back events occur.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.listener.CommJceTaskListener;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.mgr.SinaWeiboManager;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.ui.view.ShareNavBar;
import com.tencent.qqpicshow.ui.view.gif.GifView;
import com.tencent.qqpicshow.web.ConcernTencentWeibo;
import com.tencent.qqpicshow.web.IWebViewContainer;
import com.tencent.qqpicshow.web.SelfWebOperationClient;
import com.tencent.qqpicshow.web.WebBusiness;
import com.tencent.qqpicshow.web.WebViewContainer;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.BitmapUtil;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.snslib.util.UnHandledException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 
 * 自定义页面 这个Activity只是将逻辑划分为 界面显示 通讯 以及wevview 比较粗糙
 */
public class WebOperationActivity extends BaseActivity {

	/**
	 * Read once in onCreate into mIsShouldGetFromNet; when the extra is true, initWebViewSeting
	 * receives false as its third argument, and otherwise it receives true.
	 */
	public static final String IS_NEW = "is_new";// 是否是新展开一次主页获取
	/**
	 * Bundle keys for the message data: the absolute path of the saved image and the share URL
	 * that is passed on to the share screen.
	 */
	public static final String LOCAL_URL = "local_url";
	public static final String UPLOAD_URL = "upload_url";
	/**
	 * The values accepted for forwhat in saveInputStream; they pick which busy flag is set and
	 * which success message is posted.
	 */
	public static final String SAVE_LOCAL = "save_local";
	public static final String SAVE_SHARE = "save_share";
	/**
	 * Activity result codes: WEB_OP_GETNEW_DIMISS is set in onCreate as the default and replaced
	 * by WEB_OP_GETNEW_FAIL when the page reports an error.
	 */
	public static final int WEB_OP_REQUESTCODE = 0x111;
	public static final int WEB_OP_GETNEW_FAIL = 0x112;
	public static final int WEB_OP_GETNEW_DIMISS = 0x113;
	/**
	 * Message codes for mHandler, counting up from 256 (OK 256, FAIL 257, SHARE_OK 258, LOCAL_OK
	 * 259, NO_NET 260).
	 */
	public static final int MEDIADATA_LOADED_FAIL = 256 + 1;
	public static final int MEDIADATA_LOADED_OK = 256;
	public static final int MEDIADATA_LOADED_SHARE_OK = 256 + 2;
	public static final int MEDIADATA_LOADED_LOCAL_OK = 256 + 3;
	public static final int NO_NET = 256 + 4;

	/**
	 * Built while the activity is constructed on the main thread, so it is bound to the main
	 * looper; the download thread posts here so toasts and views are touched only on the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SelfWebOperationClient.PAGELOAD_START:
				showLoadingView(getResources().getString(R.string.wo_page_loading));
				break;
			case SelfWebOperationClient.PAGELOAD_FINISH:
				// Set even when an error came earlier, so onBackPressed will not overwrite the
				// result; the preference instead stores false because mHasBeenErro is never reset.
				mHasFinishedSuccessful = true;
				dismissLoadingView();
				if (mHasBeenErro){
					PreferenceUtil.getCommonStore().putBoolean("selfwebop_loaded", false);
				}else{
					PreferenceUtil.getCommonStore().putBoolean("selfwebop_loaded", true);
				}
				break;
			case SelfWebOperationClient.PAGELOAD_ERRO:
				mHasBeenErro = true;
				dismissLoadingView();
				setResult(WEB_OP_GETNEW_FAIL);
				showNonet();
				break;
			case WebBusiness.EXCUTE_COMMAND:
				Object o = msg.obj;
				if (o instanceof Map) {
					excuteCommand((Map) o);
				}
				break;
			// JSON_ERRO and ARGS_ERRO show the same toast.
			case WebBusiness.JSON_ERRO:
				showToast(R.string.wo_argserro);
				break;
			case WebBusiness.ARGS_ERRO:
				showToast(R.string.wo_argserro);
				break;
			// An error page only closes the spinner and sets the failure result; unlike
			// PAGELOAD_ERRO it neither shows the offline overlay nor sets mHasBeenErro.
			case SelfWebOperationClient.PAGELOAD_ERROPAGE:
				dismissLoadingView();
				setResult(WEB_OP_GETNEW_FAIL);
				break;
			// Reached both when a cached file is found and when a download finishes; the bundle's
			// path is not used here.
			case MEDIADATA_LOADED_LOCAL_OK:
				showToast(R.string.wo_save_ok);
				dismissLoadingView();
				break;
			case MEDIADATA_LOADED_OK:
				dismissLoadingView();
				break;
			case MEDIADATA_LOADED_FAIL:
				dismissLoadingView();
				showToast(R.string.wo_dataget_erro);
				break;
			case MEDIADATA_LOADED_SHARE_OK:
				dismissLoadingView();

				// When the path is missing, a toast appears instead of the share screen; the
				// upload URL may be null or empty and is passed through as is.
				Bundle b = msg.getData();
				if (b != null) {
					String filename = b.getString(LOCAL_URL);
					String uploadurl = b.getString(UPLOAD_URL);
					if (filename == null) {
						showToast(R.string.wo_argserro);
					} else {
						gotoShareEntranceActivity(filename, uploadurl);
					}
				}
				break;
			// With no break, this case falls through to default, which does nothing.
			case NO_NET:
				dismissLoadingView();
				mCenterTips.showNetWorkFailure();
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private View mNonetLayout;
	private GifView mNonetGifView;
	private WebBusiness mWebBusiness;
	private PopupWindow mmConcernPopupWindow;
	private ShareNavBar mNavBar;
	private boolean mIsShouldGetFromNet;// 是否新开一次客户端请求
	private IWebViewContainer mWebViewContainer;
	private ConcernTencentWeibo mConcernTencentWeibo;
	private boolean mIsInLocalsavingThread; // 是否在保存图片线程
	/**
	 * Set while a share download thread runs; share returns early while it is true.
	 */
	private boolean mIsInShareSavingThread;
	/**
	 * Set on PAGELOAD_ERRO and never cleared for the life of the activity.
	 */
	private boolean mHasBeenErro;
	private boolean mHasFinishedSuccessful;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.web_operation);
		mIsShouldGetFromNet = getIntent().getBooleanExtra(IS_NEW, false);
		// initWebView must run after mIsShouldGetFromNet is read, because it passes that flag into
		// the web settings.
		initWebView();
		initWebPage();
		setResult(WebOperationActivity.WEB_OP_GETNEW_DIMISS);
		// The offline overlay is shown on top, but the page is still set up; PAGELOAD_ERRO may
		// call showNonet again later, which looks up the views and reloads the GIF a second time.
		if (!NetworkUtil.isNetworkAvailable()){
			showNonet();
		}
		showPromotionPageDelayed();

	}

	private void initWebPage() {
		mNavBar = (ShareNavBar) findViewById(R.id.navbar);
		mNavBar.setTitle(R.string.wo_title);
		mConcernTencentWeibo = new ConcernTencentWeibo();
	}

	/**
	 * Looks up the overlay views, feeds them the GIF bytes from assets and makes the layout
	 * visible; nothing in this class hides it again.
	 */
	private void showNonet() {
		mNonetLayout = findViewById(R.id.nonetlayout);
		mNonetGifView = (GifView) findViewById(R.id.nonetgif);
		mNonetGifView.setGifImageData(getGifData());
		mNonetGifView.startShowGif();
		mNonetLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the whole asset into an array sized from the descriptor length; a short read leaves
	 * the tail zero-filled and only logs a warning.
	 */
	private byte[] getGifData() {
		byte[] buffer = null;
		AssetFileDescriptor assetFileDescriptor = null;
		InputStream inputStream = null;
		try {
			assetFileDescriptor = getAssets().openFd("web/webnonet.gif");
			long fileSize = assetFileDescriptor.getLength();

			// The array index is an int, so a length above Integer.MAX_VALUE cannot be buffered.
			if (fileSize > Integer.MAX_VALUE) {
				throw new UnHandledException("File is too large");
			}

			buffer = new byte[(int) fileSize];

			int offset = 0;
			int numRead = 0;
			inputStream = assetFileDescriptor.createInputStream();

			// read may return fewer bytes than asked, so offset accumulates; for a 3000-byte
			// asset, reads of 1024, 1024 and 952 stop the loop at offset 3000, and read returning
			// -1 ends it early.
			while (offset < buffer.length && (numRead = inputStream.read(buffer, offset, buffer.length - offset)) >= 0) {
				offset += numRead;
			}

			if (offset < buffer.length) {
				TSLog.w("Could not completely read file webnonet.gif");
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (assetFileDescriptor != null) {
					assetFileDescriptor.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		TSLog.d("btyes length:" + buffer.length);
		return buffer;

	}

	private void initWebView() {
		WebView webView = (WebView) findViewById(R.id.webview);
		// Without the WebView, mWebViewContainer and mWebBusiness stay null; the network command
		// and onDestroy both check for null.
		if (webView == null) {
			TSLog.d("webview cannot be found");
			return;
		}
		mWebViewContainer = new WebViewContainer(webView, getApplicationContext());
		mWebViewContainer.initWebViewSeting(WebBusiness.SELFWEB_OPERATION, mHandler, mIsShouldGetFromNet ? false : true);
		// Kept so that excuteCommand can call back into the page's JavaScript.
		mWebBusiness = mWebViewContainer.getWebBusiness();

	}

	/**
	 * The map comes from the page bridge through an EXCUTE_COMMAND message; the value under
	 * "__PS_Command__" picks the action, and an unrecognised command does nothing and shows no
	 * error.
	 */
	private void excuteCommand(Map command) {
		if (command != null) {
			Object oCommand = command.get("__PS_Command__");
			if (oCommand != null) {

				// Logs every key and value pair of the command before dispatching it.
				for (Object key : command.keySet()) {
					TSLog.d(key + "||" + command.get(key));
				}
				boolean isArgsErro = false;// 参数全部传递完毕后 只有当isArgsErro 为false
											// 执行
				if (oCommand.equals("__PS_Command_Share__")) {// 分享

					// Every path here that does not return ends with isArgsErro set. A missing key
					// or a non-String value therefore always leads to message ARGS_ERRO.
					if (command.containsKey("__PS_File_Url__")) {// 分享图片url不能缺少
						Object oFileurl = command.get("__PS_File_Url__");
						if (oFileurl instanceof String) {
							Object oUpload = command.get("__PS_Share_Recommend_Url__");
							String upload = (oUpload == null) ? "" : oUpload.toString();
							share((String) oFileurl, upload);
							return;
						} else {
							isArgsErro = true;
						}
					}
					isArgsErro = true;
				} else if (oCommand.equals("__PS_GO_TO_WeiXin__")) {
					startMM();
					return;
				} else if (oCommand.equals("__PS_Command_Make__")) {// 制作Emoji表情
					if (command.containsKey("__PS_Make_Type__")) {
						Object oMakeType = command.get("__PS_Make_Type__");
						if (oMakeType instanceof String) {
							makeEmoji((String) oMakeType);
							return;
						} else {
							isArgsErro = true;
						}
					}
					isArgsErro = true;

				} else if (oCommand.equals("__PS_Command_Cocern__")) {// 关注
					if (command.containsKey("__PS_Concern_Type__")) {
						Object oConcernType = command.get("__PS_Concern_Type__");
						if (oConcernType instanceof String) {
							concern((String) oConcernType);
							return;
						} else {
							isArgsErro = true;
						}
					}
					isArgsErro = true;

				} else if (oCommand.equals("__PS_Command_Save_To_Local__")) {// 保存图片
					// A missing or non-String file URL ends in ARGS_ERRO.
					if (command.containsKey("__PS_File_Url__")) {
						Object oFileurl = command.get("__PS_File_Url__");
						if (oFileurl instanceof String) {
							saveToLocal((String) oFileurl);
							return;
						} else {
							isArgsErro = true;
						}
					}
					isArgsErro = true;
				} else if (oCommand.equals("__PS_Command_Network__")) {
					if (mWebBusiness != null){
						if (NetworkUtil.isNetworkAvailable()){
							mWebBusiness.callJs("javascript:window.WebViewJavascriptBridge._networkCallback(1)");
						}else{
							mWebBusiness.callJs("javascript:window.WebViewJavascriptBridge._networkCallback(0)");
						}
					}
					
				}

				if (isArgsErro) {
					mHandler.sendEmptyMessage(WebBusiness.ARGS_ERRO);
				}

			}
		}

	}

	/**
	 * An empty URL fails at once; a running local download makes the call a silent no-op; an image
	 * already saved under the hashed name is reported as saved without downloading it again.
	 */
	private void saveToLocal(String fileUrl) {
		if (TextUtils.isEmpty(fileUrl)) {
			mHandler.sendEmptyMessage(MEDIADATA_LOADED_FAIL);
			return;
		}
		// Returns before showLoadingView, so the spinner the first call showed is the only one.
		if (mIsInLocalsavingThread) {
			return;
		}
		showLoadingView("");
		String name = getFileName(fileUrl);
		// The search matches by name prefix, so a file saved earlier with any detected extension
		// counts as present.
		File file = getExistsFile(name);
		if (file != null) {
			TSLog.d("the data has been saved");
			Message m = Message.obtain(mHandler, MEDIADATA_LOADED_LOCAL_OK);
			Bundle b = new Bundle();
			b.putString(LOCAL_URL, file.getAbsolutePath());
			b.putString(UPLOAD_URL, "");
			m.setData(b);
			m.sendToTarget();
			return;
		}
		// The download target has no extension here; saveInputStream adds the one it detects from
		// the first bytes.
		saveInputStream(
				fileUrl,
				Configuration.getInstance().getStorageHome().getPath() + File.separator + getFileName(fileUrl),
				SAVE_LOCAL, "");

	}

	/**
	 * Works like saveToLocal, but success, whether cached or downloaded, opens the share screen
	 * with shareUrl through MEDIADATA_LOADED_SHARE_OK.
	 */
	private void share(String fileUrl, String shareUrl) {
		if (TextUtils.isEmpty(fileUrl)) {// 文件路径不应该为空
			mHandler.sendEmptyMessage(MEDIADATA_LOADED_FAIL);
			return;
		}

		if (mIsInShareSavingThread) {
			return;
		}
		showLoadingView("");
		String name = getFileName(fileUrl);
		File file = getExistsFile(name);
		if (file != null) {
			TSLog.d("share data has been saved");
			Message m = Message.obtain(mHandler, MEDIADATA_LOADED_SHARE_OK);
			Bundle b = new Bundle();
			b.putString(LOCAL_URL, file.getAbsolutePath());
			b.putString(UPLOAD_URL, shareUrl);
			m.setData(b);
			m.sendToTarget();
			return;

		}
		String h5Path = Configuration.getInstance().getStorageHome().getPath() + File.separator + name;
		saveInputStream(fileUrl, h5Path, SAVE_SHARE, shareUrl);

	}

	/**
	 * An explicit component with ACTION_MAIN, the launcher category and FLAG_ACTIVITY_NEW_TASK
	 * opens the other app's main screen.
	 */
	private void startMM() {
		Intent intent = new Intent();
		ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(cmp);
		startActivityForResult(intent, 0);
	}

	/**
	 * Maps a make type string to a screen; any unrecognised type opens the same resource-pack
	 * screen as "__PS_Make_Type_Funny__".
	 */
	private void makeEmoji(String makeType) {
		Intent intent = new Intent();
		if ("__PS_Make_Type_Beautify__".equals(makeType)) {// 美化效果tab
			// This branch opens the picker through popupActivity and leaves the Intent built above
			// unused.
			loadFromGallery();
		} else if ("__PS_Make_Type_Bianlian__".equals(makeType)) {// 变脸效果tab
			intent.setClass(this, FlagChooseActivity.class);
			gotoActivity(intent);
		} else if ("__PS_Make_Type_DongTai_Biaoqing__".equals(makeType)) {// 动态表情tab
			intent.setClass(this, CameraActivity.class);
			intent.putExtra("dmotion_capture", true);
			intent.putExtra("dynamic_face_type", 0);
			gotoActivity(intent);
		} else if ("__PS_Make_Type_Funny__".equals(makeType)) {// 搞笑tab
			intent.setClass(this, ResCenterPackActivity.class);
			intent.putExtra("show_title", true);
			gotoActivity(intent);
		} else if ("__PS_Make_Type_Hudong_Biaoqing__".equals(makeType)) {// 互动表情tab
			intent.setClass(this, InterDEmotionStartActivity.class);
			gotoActivity(intent);
		} else {// 默认 搞笑tab
			intent.setClass(this, ResCenterPackActivity.class);
			intent.putExtra("show_title", true);
			gotoActivity(intent);
		}

	}

	/**
	 * Opens the picture picker limited to one picture, with DressActivity as the screen to
	 * continue to.
	 */
	private void loadFromGallery() {
		Intent intent = new Intent(this, SelectPicActivity.class);
		intent.putExtra("need_select_pic_num", 1);
		intent.putExtra("to_activity", DressActivity.class);
		intent.putExtra("IsFromOtherApp", false);
		popupActivity(intent);
	}

	/**
	 * Passes the local file and upload URL to the share screen and marks the picture as already
	 * saved.
	 */
	private void gotoShareEntranceActivity(String filename, String uploadurl) {
		Intent intent = new Intent(WebOperationActivity.this, ShareEntranceActivity.class);
		intent.putExtra("selected_picfile", filename);
		intent.putExtra("upload_url", uploadurl);
		intent.putExtra("savepic_succ", true);
		intent.putExtra("from_activity", WebOperationActivity.class);
		gotoActivity(intent);
	}

	/**
	 * Handles three concern types, and any other value is ignored; the Sina branch binds an
	 * account first when it is not authorised, and the Tencent Weibo branch needs a login.
	 */
	private void concern(String concernType) {
		if ("__PS_Concern_Type_WeiXin__".equals(concernType)) {
			showConcernPopupWindow();
		} else if ("__PS_Concern_Type_Sina__".equals(concernType)) {
			if (!SinaWeiboManager.getInstance().isAuthorized(this)) {
				Intent intentBind = new Intent(this, BindSinaWeiboActivity.class);
				intentBind.putExtra("share_platform", 3);
				intentBind.putExtra("report_event_id", "stat_share_sina");
				startActivity(intentBind);
			} else {
				SinaWeiboManager.getInstance().follwQQXiangjiWeibo(this);
			}

		} else if ("__PS_Concern_Type_Tencent_Weibo__".equals(concernType)) {
			if (WnsDelegate.hasLoggedIn()) {
				// mConcernTencentWeibo is created in initWebPage during onCreate; the result
				// arrives in mConcernTaskListener.
				if (mConcernTencentWeibo != null)
					mConcernTencentWeibo.concern(mConcernTaskListener);
			} else {
				// Shows a tip whose action opens the login screen instead of sending the request.
				mCenterTips.show(getString(R.string.fail_unlogin_login_retry), null, new Listener<Object>() {
					@Override
					public void onUpdate(Object data) {
						Intent intent = new Intent();
						intent.setClass(WebOperationActivity.this, LoginActivity.class);
						gotoActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Lists the storage home and returns the first regular file whose name contains name;
	 * listFiles gives null when the directory is missing or cannot be read, which yields null
	 * here, and with several matches the listing order decides.
	 */
	private File getExistsFile(final String name) {
		File dirPath = new File(Configuration.getInstance().getStorageHome().getPath());
		File[] f = dirPath.listFiles(new FileFilter() {
			@Override
			public boolean accept(File paramFile) {
				return paramFile.isFile() && paramFile.getName().contains(name);
			}
		});
		if (f != null && f.length > 0) {
			return f[0];
		}
		return null;
	}

	/**
	 * Builds the path webviewCache/<hash> under the cache directory and only logs whether it
	 * exists; nothing is read or returned.
	 */
	private void loadMediaDataFromWebCache(String imageUrl) {
		// "%08x" formats the int hash as eight hex digits, for example 255 becomes "000000ff" and
		// -1 becomes "ffffffff".
		String filename = String.format("%08x", imageUrl.hashCode());
		File dirPath = new File(getCacheDir(), "webviewCache");
		File f = new File(dirPath, filename);
		try {
			TSLog.d(f.getCanonicalPath() + " is exists:" + f.exists());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/** 下载from指向的数据, 以recName加上识别出的扩展名保存 */
	private void saveInputStream(final String from, final String recName, final String forwhat,
			final String uploadUrl) {
		// Offline calls post NO_NET before any busy flag is set, so a later call can retry.
		if (!NetworkUtil.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(NO_NET);
			return;
		}
		// The SAVE_LOCAL or SAVE_SHARE flag is set before this thread starts and cleared in finally.
		// While it is set, saveToLocal or share of that same kind returns early, but the two kinds
		// do not block each other.
		if (SAVE_LOCAL.equals(forwhat)) {
			mIsInLocalsavingThread = true;
		} else if (SAVE_SHARE.equals(forwhat)) {
			mIsInShareSavingThread = true;
		}
		new Thread() {
			@Override
			public void run() {
				InputStream in = null;
				FileOutputStream os = null;
				try {
					URL url = new URL(from);
					if (url != null) {
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						// Only the connect timeout is set; reading the body has no timeout of its
						// own.
						connection.setConnectTimeout(5000);
						connection.setDoInput(true);
						connection.setRequestMethod("GET");
						int responseCode = connection.getResponseCode();
						// Any status other than 200 leaves in null, which posts
						// MEDIADATA_LOADED_FAIL with forwhat as the message object.
						if (HttpURLConnection.HTTP_OK == responseCode) {
							in = connection.getInputStream();
						}
					}
					if (in == null) {

						Message.obtain(mHandler, MEDIADATA_LOADED_FAIL, forwhat).sendToTarget();
						return;
					}

					// The file type and the output file are decided on the first chunk only, so
					// the saved name is recName plus the extension read from the first bytes.
					byte[] b = new byte[1024];
					int len;
					int i = 0;
					String fileType = "";
					while (-1 != (len = in.read(b))) {
						if (i == 0) {
							fileType = getFileType(b);
							TSLog.d("fileType:" + fileType);
							File file = new File(recName + fileType);
							if (!file.exists()) {
								// mkdir creates only the direct parent, not any missing ancestors.
								if (!file.getParentFile().exists()) {
									file.getParentFile().mkdir();
								}
								file.createNewFile();
							}
							os = new FileOutputStream(recName + fileType);

						}
						os.write(b, 0, len);
						i++;
					}
					// MEDIADATA_LOADED_OK is used only when forwhat is neither flag; both callers
					// in this class pass one of the two.
					int msgType = MEDIADATA_LOADED_OK;
					if (SAVE_LOCAL.equals(forwhat)) {
						msgType = MEDIADATA_LOADED_LOCAL_OK;
					} else if (SAVE_SHARE.equals(forwhat)) {
						msgType = MEDIADATA_LOADED_SHARE_OK;
					}
					Message m = Message.obtain(mHandler, msgType);
					Bundle b_local = new Bundle();
					b_local.putString(LOCAL_URL, recName + fileType);
					b_local.putString(UPLOAD_URL, uploadUrl);
					m.setData(b_local);
					m.sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					Message.obtain(mHandler, MEDIADATA_LOADED_FAIL, forwhat).sendToTarget();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Clearing the flag in finally releases the busy state after success, failure
					// and early return alike.
					if (SAVE_LOCAL.equals(forwhat)) {
						mIsInLocalsavingThread = false;
					} else if (SAVE_SHARE.equals(forwhat)) {
						mIsInShareSavingThread = false;
					}
				}
			}
		}.start();
	}

	/**
	 * Upper-cases the hex of up to the first five bytes and searches it for known signatures with
	 * contains, so a match anywhere in the ten digits counts; a header starting 89 50 4E 47 0D
	 * gives "89504E470D" and ".png".
	 */
	public String getFileType(byte[] b) {
		if (b == null || b.length <= 0) {
			return null;
		}
		String tag = bytesToHexString(b).toUpperCase();
		if (tag.contains("FFD8FF")) {
			return ".jpg";
		}
		if (tag.contains("89504E47")) {
			return ".png";
		}
		if (tag.contains("47494638")) {
			return ".gif";
		}
		if (tag.contains("424D")) {
			return ".bmp";
		}

		// 无法识别时返回文件头的十六进制串
		return tag;

	}

	/**
	 * Renders at most the first five bytes as two lowercase hex digits each; byte 0x0A gives "0a"
	 * because single digits are padded with a leading zero.
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < (src.length > 5 ? 5 : src.length); i++) {

			// Masking with 0xFF turns negative bytes into 0 to 255, so (byte) 0xFF gives "ff"
			// rather than a sign-extended value.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();

	}

	/**
	 * Names a file "picshow_webop" plus eight hex digits of the URL's hashCode, so URLs with the
	 * same hash share one file name.
	 */
	private String getFileName(String fileUrl) {
		String filename = "picshow_webop" + String.format("%08x", fileUrl.hashCode());
		return filename;
	}

	/**
	 * Creates the popup on first use; calling again while it shows only dismisses it, so the
	 * concern command toggles it.
	 */
	private void showConcernPopupWindow() {
		if (mmConcernPopupWindow == null) {
			initSharePopupWindow();
		} else if (mmConcernPopupWindow.isShowing()) {
			dismissPopupWindow();
			return;
		}
		// Dismissing is a no-op when the popup is not showing.
		dismissPopupWindow();
		mmConcernPopupWindow.showAsDropDown(mNavBar, 0, 0);
	}

	/**
	 * Builds a full-screen popup; the QR button saves the bundled image to the media store, and
	 * tapping the transparent area closes the popup.
	 */
	private void initSharePopupWindow() {
		LayoutInflater factory = getLayoutInflater();
		View mmsharelayout = factory.inflate(R.layout.mm_concern, null);

		mmsharelayout.findViewById(R.id.saveerweima).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writes the bundled QR image into the media store, then sends a media-scan
				// broadcast for the returned URI. A null bitmap only shows the failure toast.
				Bitmap mBitmap = BitmapUtil.loadBitmapFromResources(getResources(), R.drawable.concer_mm);
				if (mBitmap != null) {
					String path = MediaStore.Images.Media
							.insertImage(getContentResolver(), mBitmap, "", "");
					TSLog.d("qr path:"+path);
					if (path != null) {
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(path)));
					}
					showToast(R.string.wo_qr_save_ok);

				} else {
					showToast(R.string.wo_qr_save_fail);
				}
				dismissPopupWindow();
			}
		});
		mmsharelayout.findViewById(R.id.transparent).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View paramView) {
				dismissPopupWindow();
			}
		});
		mmConcernPopupWindow = new PopupWindow(mmsharelayout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mmConcernPopupWindow.setOutsideTouchable(true);
		mmConcernPopupWindow.setAnimationStyle(R.style.animTopInAndOut);
		mmConcernPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.next_step_unenabled)));
	}

	private void dismissPopupWindow() {
		if (mmConcernPopupWindow != null && mmConcernPopupWindow.isShowing()) {
			mmConcernPopupWindow.dismiss();
		}
	}

	/**
	 * Shows a thank-you tip on success and the server's error message on failure.
	 */
	private CommJceTaskListener mConcernTaskListener = new CommJceTaskListener() {
		@Override
		public void onSuccess(final JsonObject jsonObject) {
			TSLog.d("concern onSuccess:");
			mCenterTips.show(getString(R.string.wo_thks_concern), null, null);
		}

		@Override
		public void onError(final int errorCode, final String errorMessage) {
			TSLog.d("concern onError:" + errorCode + "|" + errorMessage);
			mCenterTips.show(errorMessage, null, null);
		}
	};

	/**
	 * Stops and releases the GIF and tears down the web container before the superclass's
	 * onDestroy.
	 */
	@Override
	protected void onDestroy() {
		if (mNonetGifView != null) {
			mNonetGifView.stopShowGif();
			mNonetGifView.destroy();
		}
		if (mWebViewContainer != null) {
			mWebViewContainer.onDestroy();
			mWebViewContainer = null;
		}
		super.onDestroy();
	}

	/**
	 * The first back press only closes the popup; otherwise, if the page never finished loading,
	 * the preference is set to false and the result becomes MEDIADATA_LOADED_FAIL (257), replacing
	 * any earlier result.
	 */
	@Override
	public void onBackPressed() {
		if (mmConcernPopupWindow != null && mmConcernPopupWindow.isShowing()) {
			dismissPopupWindow();
		} else {
			if (!mHasFinishedSuccessful){
				PreferenceUtil.getCommonStore().putBoolean("selfwebop_loaded", false);
				setResult(MEDIADATA_LOADED_FAIL);
			}
			super.onBackPressed();
		}
	}
}
