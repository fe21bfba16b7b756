/*
 * Wraps one mutable T_SaveShowReq reference so callers can pass it and swap it out by reference.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

public final class T_SaveShowReqHolder {
	public T_SaveShowReqHolder() {
	}

	public T_SaveShowReqHolder(T_SaveShowReq value) {
		this.value = value;
	}

	public T_SaveShowReq value;
}
