/*
 * Wraps one mutable CommInterfaceReq reference so callers can pass it and swap it out by
 * reference.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

public final class CommInterfaceReqHolder {
	public CommInterfaceReqHolder() {
	}

	public CommInterfaceReqHolder(CommInterfaceReq value) {
		this.value = value;
	}

	public CommInterfaceReq value;
}
