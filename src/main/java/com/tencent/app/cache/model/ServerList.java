/*
 * Builds a server list from JSON carrying a batch number, an operator code and a "dns" array whose
 * entries hold "dnsname", "used_ip" and an "ips" string array. Missing required keys or wrongly
 * typed values throw JSONException from the org.json getters, and when fromJson returns,
 * dnsEntries is non-null.
 */
package com.tencent.app.cache.model;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerList {

	public int batch;

	public int operator;

	public LinkedList<DnsEntry> dnsEntries;

	public static ServerList fromJson(JSONObject jo) throws JSONException {
		ServerList network = new ServerList();
		network.batch = jo.getInt("batch");
		network.operator = jo.getInt("operator");

		network.dnsEntries = new LinkedList<DnsEntry>();
		JSONArray array = jo.getJSONArray("dns");
		if (array != null) {
			int c = array.length();
			for (int i = 0; i < c; i++) {
				JSONObject j = array.getJSONObject(i);
				if (j == null)
					continue;
				DnsEntry de = new DnsEntry();
				de.dnsName = j.getString("dnsname");
				de.usedIp = j.getBoolean("used_ip");
				de.ips = new LinkedList<String>();
				JSONArray ipsa = j.getJSONArray("ips");
				if (ipsa != null) {
					int c2 = ipsa.length();
					for (int i2 = 0; i2 < c2; i2++) {
						de.ips.add(ipsa.getString(i2));
					}
				}
				network.dnsEntries.add(de);
			}
		}

		return network;
	}

}
