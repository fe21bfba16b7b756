/*
 * Wraps Sina Weibo OAuth and two API calls. authorize gets a token through SSO when the installed
 * Weibo client supports it, and otherwise through the web dialog; OAuthDialogListener then checks
 * the token and stores it with AccessTokenKeeper. share and follwQQXiangjiWeibo read that stored
 * token to post a picture with text, or to create a friendship with a fixed uid. The SSO path only
 * completes if the host activity forwards its onActivityResult here, because authorize keeps the
 * SsoHandler in a field of the shared singleton.
 */
package com.tencent.qqpicshow.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.AccessTokenKeeper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SinaWeiboManager {

	/**
	 * Passed with REDIRECT_URL to Weibo.getInstance and WeiboSDK.createWeiboAPI.
	 */
	private final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private final String REDIRECT_URL = "http://camera.example";
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read" + "";
	/**
	 * Multipart upload endpoint that takes the picture and the status text in one POST.
	 */
	private final String SHARE_URL = "https://upload.api.weibo.com/2/statuses/upload.json";

	/**
	 * Assigned only on the SSO branch of authorize and read by onActivityResult; the web-dialog
	 * branches leave any earlier value in place.
	 */
	private SsoHandler mSsoHandler;
	private static SinaWeiboManager instance;

	private SinaWeiboManager() {

	}

	/**
	 * Created lazily on first call, so every caller shares one manager and its mSsoHandler.
	 */
	public static SinaWeiboManager getInstance() {
		if (instance == null) {
			instance = new SinaWeiboManager();
		}
		return instance;
	}

	/**
	 * onPrepare runs on the UI thread before the upload starts; onPostExecute then calls onSucceed
	 * or onError.
	 */
	public static interface OnShareResultListener {
		public void onPrepare();

		public void onSucceed();

		public void onError(String msg);
	}

	/**
	 * Reads the persisted token on each call, so the result reflects the last keepAccessToken or
	 * clear.
	 */
	public boolean isAuthorized(Context context) {
		Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(context);
		return mAccessToken.isSessionValid();
	}

	public void unAuthorize(Context context) {
		AccessTokenKeeper.clear(context);
	}

	public void share(final Context context, final String text, final String picFile,
			final OnShareResultListener listener) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				listener.onPrepare();
			}

			@Override
			protected String doInBackground(Void... params) {
				// The token is read in the background on every share, so a share uses whatever
				// authorize stored most recently.
				Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(context);
				HttpClient httpclient = null;
				try {
					httpclient = HttpClientHelper.getHttpClient();
					HttpPost post = new HttpPost(SHARE_URL);
					FileBody fileBody = new FileBody(new File(picFile));
					MultipartEntity entity = new MultipartEntity();
					// The form sends four parts: the picture file, the UTF-8 status text, the app
					// name as source, and the token.
					entity.addPart("pic", fileBody);
					entity.addPart("status", new StringBody(text, Charset.forName("utf-8")));
					entity.addPart(
							"source",
							new StringBody(context.getResources().getString(R.string.app_name), Charset
									.forName("utf-8")));

					entity.addPart("access_token", new StringBody(mAccessToken.getToken()));
					post.setEntity(entity);
					HttpResponse response = httpclient.execute(post);
					// Any status other than 200 returns null, which onPostExecute reports with the
					// generic share-failure string.
					if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
						return null;
					}
					HttpEntity entitys = response.getEntity();
					if (entitys == null) {
						return null;
					}
					return EntityUtils.toString(entitys);
				} catch (Exception e) {
					// Exceptions are only logged; control falls through to return null, and the
					// finally block still shuts the connection manager down.
					TSLog.e("分享失败", e);
				} finally {
					if (httpclient != null)
						httpclient.getConnectionManager().shutdown();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);

				try {
					// A null result cannot be parsed and lands in the catch block. A 200 body with
					// a non-zero error_code reports its "error" text. Because optInt gives 0 for a
					// missing key, a body without error_code counts as success.
					JSONObject result = new JSONObject(s);
					int ecode = result.optInt("error_code");
					if (ecode != 0) {
						listener.onError(result.optString("error"));
					} else {
						listener.onSucceed();

					}
				} catch (Exception e) {
					String error = context.getString(R.string.fail_share_to_sina_weibo);
					TSLog.e(error, e);
					listener.onError(error);
				}

			}

		}.execute();

	}

	/**
	 * 关注官方微博账号
	 */
	public void follwQQXiangjiWeibo(final Context context) {
		// The token is read on the calling thread, unlike in share.
		Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(context);

		Weibo.getInstance(APP_KEY, REDIRECT_URL, SCOPE);

		String url = "https://api.weibo.com/2/friendships/create.json";
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", mAccessToken.getToken());
		params.add("uid", "1234567890");
		AsyncWeiboRunner runner = new AsyncWeiboRunner();
		// The Handler binds to the calling thread's looper, so this method must be called on a
		// looper thread such as the UI thread. Every RequestListener callback posts a what=1
		// message whose obj is the toast text.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case 1:
					Object tip = msg.obj;

					if (tip != null) {
						try {
							// A toast failure is swallowed, so a closed context cannot crash the
							// callback.
							Util.showToast(context, tip.toString());
						} catch (Exception e) {
						}
					}

					break;
				default:

					break;
				}
				super.handleMessage(msg);

			}

		};
		runner.request(url, params, "POST", new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				Message.obtain(handler, 1, "关注失败").sendToTarget();
			}

			@Override
			public void onError(WeiboException e) {

				// 错误码20506表示已经关注过
				if (e.getMessage().contains("\"error_code\":20506")) {
					Message.obtain(handler, 1, "已经关注").sendToTarget();

				} else {
					Message.obtain(handler, 1, "关注失败").sendToTarget();

				}

			}

			@Override
			public void onComplete4binary(ByteArrayOutputStream arg0) {

			}

			@Override
			public void onComplete(String arg0) {
				Message.obtain(handler, 1, "关注成功").sendToTarget();

			}

		});
	}

	public void authorize(Activity context, final WeiboAuthListener listener) {
		Weibo mWeibo = Weibo.getInstance(APP_KEY, REDIRECT_URL, SCOPE);

		// api only probes the installed client; both web fallbacks make the same anthorize call.
		IWeiboAPI api = WeiboSDK.createWeiboAPI(context, APP_KEY);

		if (api.isWeiboAppInstalled()) {// 已经安装微博客户端
			if (api.isWeiboAppSupportAPI()) { // 客户端支持sso，走sso
				mSsoHandler = new SsoHandler(context, mWeibo);
				mSsoHandler.authorize(new OAuthDialogListener(context, listener), null);
			} else { // 客户端不支持sso，走webview
				mWeibo.anthorize(context, new OAuthDialogListener(context, listener));
			}
		} else {// 没有安装微博客户端，走webview
			mWeibo.anthorize(context, new OAuthDialogListener(context, listener));
		}

	}

	/**
	 * Must be called from the Activity's onActivityResult for SSO to finish; it does nothing if no
	 * SSO flow was started.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 将SSO授权结果交给SsoHandler处理
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Builds a token from the returned bundle and checks it. A valid token is saved before the
	 * caller is told, and the caller's onComplete gets null, so the token has to be read back
	 * through AccessTokenKeeper. The other callbacks pass through unchanged.
	 */
	private class OAuthDialogListener implements WeiboAuthListener {
		private WeiboAuthListener listener;
		private Context context;

		public OAuthDialogListener(Context context, WeiboAuthListener listener) {
			this.listener = listener;
			this.context = context;
		}

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Oauth2AccessToken mAccessToken = new Oauth2AccessToken(token, expires_in);
			if (mAccessToken.isSessionValid()) {
				// The expiry time is formatted only for the log line.
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date(mAccessToken
						.getExpiresTime()));
				TSLog.i("认证成功: \r\n" + "expires_in: " + expires_in + "\r\n有效期："
						+ date);
				AccessTokenKeeper.keepAccessToken(context, mAccessToken);
				listener.onComplete(null);
			} else {
				// An invalid token is reported as a dialog error with code -1 and REDIRECT_URL,
				// and nothing is stored.
				WeiboDialogError error = new WeiboDialogError("授权失败！", -1, REDIRECT_URL);
				listener.onError(error);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			listener.onWeiboException(e);
		}

		@Override
		public void onError(WeiboDialogError weiboDialogError) {
			listener.onError(weiboDialogError);
		}

		@Override
		public void onCancel() {
			listener.onCancel();
		}

	}

}
