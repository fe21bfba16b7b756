/*
 * Tracks the current network operator as a small code taken from the telephony network operator
 * string, and tells one registered listener when that code changes. checkOperator does the reading
 * and comparison, and the code stays 0 until it runs; getNetOperator only returns the last stored
 * value through the lazily created singleton.
 */
package com.tencent.app.cache;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tencent.app.GlobalContext;
import com.tencent.map.util.StringUtils;

public final class OperatorMonitor {

	public static interface OnOperatorChangedListener {
		void onOperatorChanged();
	}

	private static OperatorMonitor instance;

	private int netOperator;

	private OnOperatorChangedListener listener;

	private OperatorMonitor() {
		netOperator = 0;
	}

	public static OperatorMonitor getInstance() {
		if (instance == null)
			instance = new OperatorMonitor();
		return instance;
	}

	/**
	 * 设置监听事件
	 * @param listener
	 */
	public final void setListener(OnOperatorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 立即检查
	 */
	public final void checkOperator() {
		TelephonyManager tm = (TelephonyManager) GlobalContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm.getNetworkOperator();
		if (!StringUtils.isEmpty(op)) {
			// Only the first three characters decide whether the string is handled at all; any
			// other prefix leaves the stored code untouched.
			String prefix = op.substring(0, 3);
			if (prefix != null && prefix.equals("460")) {
				String suffix = op.substring(3);
				int code = 0;
				try {
					// A suffix that is not a number leaves code at 0, which the switch below maps
					// to operator 1; for example "46001" gives suffix "01", code 1 and operator 2.
					code = Integer.parseInt(suffix);
				} catch (NumberFormatException e) {
				}
				int operator = 0;
				switch (code) {
				case 0:
				case 2:
				case 7:
					operator = 1;
					break;
				case 1:
				case 6:
					operator = 2;
					break;
				case 3:
				case 5:
					operator = 3;
					break;
				}

				// The listener fires only on a change, such as the first reading after startup
				// moving from 0 to a known code; repeated identical readings stay silent.
				if (netOperator != operator) {
					netOperator = operator;
					if (listener != null)
						listener.onOperatorChanged();
				}
			}
		}
	}

	/**
	 * 获取当前运营商
	 * @return 1,中国移动 2，中国联通 3，中国电信 0，未知运营商
	 */
	public static int getNetOperator() {
		return getInstance().netOperator;
	}
}
