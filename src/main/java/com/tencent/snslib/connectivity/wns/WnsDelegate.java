package com.tencent.snslib.connectivity.wns;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.snslib.Configuration;
import com.tencent.wns.client.WnsClient;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Error;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's access to WNS: sign-in state and tickets, and the sending of WnsTasks. Sign-in results
 * reach the listeners on the main thread; init announces the ready client with ACTION_INIT.
 */
public class WnsDelegate {

	public static final String ACTION_INIT = "intent_wns_init";

	public interface WnsLoginListener {
		void onLoginSucceed();

		void onLoginFailed(String errMsg);

		void onVerifyCodeRequired(byte[] codeBmpData);
	}

	public interface WnsRefreshVerifyCodeListener {
		void onVerifyCodeRefreshed(byte[] codeBmpData);
	}

	public interface WnsLogoutListener {
		void onLogoff(boolean serverACK);
	}

	static WnsClient sClient;

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	/** Raised by each login and by cancelLogin; a login whose number is stale delivers nothing. */
	private static int sLoginSeq;

	public static void init(Client client) {
		Context ctx = Configuration.getApplicationContext();
		sClient = new WnsClient(ctx, client);
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(ACTION_INIT));
	}

	public static boolean isInitialized() {
		return sClient != null;
	}

	public static void setDebugIp(String hostPort) {
		sClient.setDebugIp(hostPort);
	}

	public static void execute(final WnsTask<?> task) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				task.perform();
			}
		});
	}

	public static void login(final String uin, final String pwd, final WnsLoginListener listener) {
		final int seq = ++sLoginSeq;
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (seq != sLoginSeq)
					return;
				deliver(uin, sClient.login(uin, pwd), listener);
			}
		});
	}

	private static void deliver(String uin, int code, WnsLoginListener listener) {
		if (code == 0)
			listener.onLoginSucceed();
		else if (code == Error.NEED_VERIFY_CODE)
			listener.onVerifyCodeRequired(sClient.getVerifyPicture(uin));
		else
			listener.onLoginFailed(Error.getErrorMessage(code));
	}

	public static void cancelLogin() {
		sLoginSeq++;
	}

	/** Asks for a new code; the listener gets its picture. */
	public static void refreshVerifyCode(final String uin, final WnsRefreshVerifyCodeListener listener) {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				sClient.newVerifyCode(uin);
				listener.onVerifyCodeRefreshed(sClient.getVerifyPicture(uin));
			}
		});
	}

	/** A null uin or code cancels the login; a right code finishes it, a wrong one brings a new code. */
	public static void submitVerifyCode(final String uin, final String code, final WnsLoginListener listener) {
		if (uin == null || code == null) {
			cancelLogin();
			return;
		}
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				deliver(uin, sClient.verify(uin, code), listener);
			}
		});
	}

	/** Signs out on this device; serverACK is false as no server is told. */
	public static void logout(WnsLogoutListener listener) {
		sClient.logout();
		if (listener != null)
			listener.onLogoff(false);
	}

	public static boolean hasLoggedIn() {
		return sClient != null && sClient.getUin() != null;
	}

	/** The signed-in QQ number, or null. */
	public static String getUin() {
		return sClient == null ? null : sClient.getUin();
	}

	/** The signed-in QQ number, or 0. */
	public static long getUinAsLong() {
		String uin = getUin();
		return uin == null ? 0 : Long.parseLong(uin);
	}

	public static String getAccountName() {
		return getUin();
	}

	/** The sign-in keeps no profile, so the nick name is the account name. */
	public static String getNickName() {
		return getAccountName();
	}

	public static AccountInfo getLastAccount() {
		return sClient.getLastAccount();
	}

	public static String getSid() {
		return sClient.getSid();
	}

	public static A2Ticket getA2Ticket() {
		return sClient.getA2Ticket();
	}

	public static B2Ticket getB2Ticket() {
		return sClient.getB2Ticket();
	}

	public static byte[] getA2key() {
		A2Ticket a2 = sClient.getA2Ticket();
		return a2 == null ? null : a2.getA2();
	}

	/** Null when signed out. */
	public static WnsLoginType.UserSigInfo getUserSigInfo() {
		A2Ticket a2 = sClient.getA2Ticket();
		B2Ticket b2 = sClient.getB2Ticket();
		return a2 == null || b2 == null ? null : new WnsLoginType.UserSigInfo(a2.getA2(), b2.getB2());
	}
}
