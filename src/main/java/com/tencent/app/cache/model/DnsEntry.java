/*
 * Holds one DNS name with its candidate IP strings and a used-IP flag, as filled by
 * ServerList.fromJson.
 */
package com.tencent.app.cache.model;

import java.util.LinkedList;

public final class DnsEntry {

	public String dnsName;

	public LinkedList<String> ips;

	public boolean usedIp;
}
