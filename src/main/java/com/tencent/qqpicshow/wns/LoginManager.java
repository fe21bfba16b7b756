/*
 * Process-wide login check. It combines the WnsDelegate session flag with an account id kept in
 * the "qqpicshow_login" preference store. Logout clears the stored account and then ends the
 * session.
 */
package com.tencent.qqpicshow.wns;

import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;

public class LoginManager {

	private static final String preferenceName = "qqpicshow_login";

	private PreferenceStore preferenceStore;

	private boolean isLogin = false;

	/**
	 * The volatile field lets the double-checked locking in getInstance publish a fully built
	 * instance.
	 */
	private static volatile LoginManager instance;

	public static LoginManager getInstance() {
		if (instance == null) {
			synchronized (LoginManager.class) {
				if (instance == null) {
					instance = new LoginManager();
				}
			}
		}
		return instance;
	}

	private LoginManager() {
		preferenceStore = PreferenceManager
				.getPreferenceStoreByName(preferenceName);
	}

	public void init() {

	}

	public boolean hasLogin() {

		boolean bret = false;

		bret = WnsDelegate.hasLoggedIn();

		TSLog.d("login:" + bret);

		// Logged in only when the session says so and either "account" (written by
		// setLoginAccount) or "uin" is non-empty; for example, a live session with both keys empty
		// gives false.
		if (bret) {
			String account = preferenceStore.get("account", "");
			String account2 = preferenceStore.get("uin", "");
			TSLog.d("account:" + account);
			return isAccountValid(account) || isAccountValid(account2);

		} else
			return false;

	}

	public void setLoginAccount(String uin) {
		// Null or empty ids are ignored, which keeps any account stored earlier.
		if (uin != null && !uin.equals("")) {
			preferenceStore.put("account", uin);

		}

	}

	public void logout() {
		logout(null);
	}

	public void logout(WnsDelegate.WnsLogoutListener listener) {
		// Only "account" is removed, so a stored "uin" remains.
		preferenceStore.remove("account");
		WnsDelegate.logout(listener);

	}

	public boolean isAccountValid(String account) {
		return account != null && !"".equals(account);
	}
}
