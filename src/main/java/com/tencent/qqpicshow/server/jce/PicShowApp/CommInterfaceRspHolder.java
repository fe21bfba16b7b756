/*
 * Wraps one mutable CommInterfaceRsp reference so callers can pass it and swap it out by
 * reference.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

public final class CommInterfaceRspHolder {
	public CommInterfaceRspHolder() {
	}

	public CommInterfaceRspHolder(CommInterfaceRsp value) {
		this.value = value;
	}

	public CommInterfaceRsp value;
}
