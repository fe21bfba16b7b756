/*
 * Keeps one server list of DNS entries for the current network operator, fetching it over HTTP and
 * persisting it as JSON in ServerListStore. start registers for operator changes, runs an operator
 * check that can trigger a request, then loads the cached list. Replies arrive in onResponse,
 * which replaces the list and rewrites the cache. A list from the network or the cache is accepted
 * only if it carries the operator code OperatorMonitor reports at that moment, and lookups ignore
 * a held list whose operator no longer matches.
 */
package com.tencent.app.cache;

import com.tencent.app.ResponseCallback;
import com.tencent.app.GlobalContext;
import com.tencent.app.NetworkUnavailableException;
import com.tencent.app.RequestRunner;
import com.tencent.app.http.HttpRequest;
import com.tencent.app.cache.model.DnsEntry;
import com.tencent.app.cache.model.ServerList;
import com.tencent.map.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerListManager implements ResponseCallback {

	private static ServerListManager instance;

	private ServerList serverList;

	/**
	 * Fetches a fresh list whenever OperatorMonitor reports a new operator code.
	 */
	private OperatorMonitor.OnOperatorChangedListener operatorListener = new OperatorMonitor.OnOperatorChangedListener() {

		@Override
		public final void onOperatorChanged() {
			requestServerList();
		}
	};

	public static ServerListManager getInstance() {
		if (instance == null)
			instance = new ServerListManager();
		return instance;
	}

	private ServerListManager() {
	}

	public final void start() {
		// checkOperator runs before loadCache, so the cached list is compared against a current
		// operator code rather than the initial 0.
		OperatorMonitor.getInstance().setListener(operatorListener);
		OperatorMonitor.getInstance().checkOperator();
		loadCache();
	}

	public final void requestServerList() {
		int operType = OperatorMonitor.getNetOperator();
		// With an unknown operator (0) no request is made.
		if (operType == 0)
			return;
		int batch = 0;
		// The held list's batch goes into the query, or 0 when no list is held; operator 2 with
		// batch 5 gives "op=2&ba=5".
		if (serverList != null)
			batch = serverList.batch;
		final String url = "http://sl.map.example/server_list" + "?fv=1&op=" + operType + "&ba=" + batch;
		// Any failure, including no network, is swallowed, so the call then does nothing.
		try {
			if (!GlobalContext.isNetworkAvailable())
				throw new NetworkUnavailableException();

			// This object is passed as the callback, so the reply comes back through onResponse.
			HttpRequest hr = new HttpRequest(true, url, "QQ Map Mobile", null, true, false, this);
			hr.start();
			new RequestRunner(hr);
		} catch (Exception e) {
		}
	}

	/**
	 * 查找名称以指定域名开头的DNS条目（仅限当前运营商的列表）
	 */
	public final DnsEntry findDnsEntry(String domain) {
		DnsEntry dnsEntry = null;
		if (serverList != null) {
			// The field is read once, so the loop works on one list even if serverList is
			// reassigned meanwhile.
			ServerList sl = serverList;
			int operator = OperatorMonitor.getNetOperator();
			if (sl.dnsEntries != null && sl.operator == operator) {
				for (DnsEntry de : sl.dnsEntries) {
					// An index of 0 means dnsName starts with domain, and the first such entry in
					// list order wins; "map" matches both "map.a" and "maps.b", whichever is
					// listed first.
					if (de.dnsName != null && de.dnsName.indexOf(domain) == 0) {
						dnsEntry = de;
						break;
					}
				}
			}
		}
		return dnsEntry;
	}

	@Override
	public final void onResponse(boolean succeed, byte[] data, String encoding) {
		if (succeed) {
			ServerList sl = parseServerList(data, encoding);
			// A null parse result, or a list for an operator that is no longer current, is dropped
			// and the held list kept.
			if (sl != null && sl.operator == OperatorMonitor.getNetOperator()) {
				if (sl != null) {
					serverList = sl;
					saveCache();
				}
			}
		}
	}

	private static ServerList parseServerList(byte[] data, String encoding) {
		ServerList sl = null;
		try {
			String json = new String(data, encoding);
			JSONObject jo = new JSONObject(json);
			// A zero "update" value means no new list, so null is returned; a missing key or bad
			// JSON also yields null after the stack trace is printed.
			boolean updated = jo.getInt("update") != 0;
			if (updated) {
				sl = ServerList.fromJson(jo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sl;
	}

	private synchronized void saveCache() {
		try {
			ServerList sl = serverList;
			// Writes the same keys that ServerList.fromJson reads, so loadCache can rebuild the
			// list.
			JSONObject jo = new JSONObject();
			jo.put("batch", sl.batch);
			jo.put("operator", sl.operator);
			if (sl.dnsEntries != null) {
				JSONArray array = new JSONArray();
				for (DnsEntry de : sl.dnsEntries) {
					JSONObject j = new JSONObject();
					j.put("dnsname", de.dnsName);
					j.put("used_ip", de.usedIp);
					if (de.ips != null) {
						JSONArray ipsa = new JSONArray();
						for (String ip : de.ips)
							ipsa.put(ip);
						j.put("ips", ipsa);
					}
					array.put(j);
				}
				jo.put("dns", array);
			}
			String json = jo.toString();
			// JSON text longer than MAX_DATA_LENGTH characters is not stored, though the list
			// stays in use in memory.
			if (json.length() <= MAX_DATA_LENGTH) {
				if (ServerListStore.isAvailable()) {
					ServerListStore.save(json);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private synchronized void loadCache() {
		String json = ServerListStore.load();
		if (!StringUtils.isEmpty(json)) {
			try {
				// A cached list for another operator is ignored, and malformed JSON is silently
				// skipped.
				ServerList dlist = ServerList.fromJson(new JSONObject(json));
				if (dlist.operator == OperatorMonitor.getNetOperator())
					serverList = dlist;
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Upper bound, in characters, on the JSON string written to the cache.
	 */
	private static final int MAX_DATA_LENGTH = 8000;
}
