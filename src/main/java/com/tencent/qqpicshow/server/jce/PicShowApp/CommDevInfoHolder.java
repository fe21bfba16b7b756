/*
 * Wraps one mutable CommDevInfo reference so it can be passed and replaced by reference.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

public final class CommDevInfoHolder {
	public CommDevInfoHolder() {
	}

	public CommDevInfoHolder(CommDevInfo value) {
		this.value = value;
	}

	public CommDevInfo value;
}
