/*
 * Wraps one mutable T_KeyInfo reference so it can be passed and replaced by reference.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

public final class T_KeyInfoHolder {
	public T_KeyInfoHolder() {
	}

	public T_KeyInfoHolder(T_KeyInfo value) {
		this.value = value;
	}

	public T_KeyInfo value;
}
