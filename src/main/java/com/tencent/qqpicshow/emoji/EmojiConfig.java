/*
 * Holds the preload counts for dynamic and interactive emoji as plain values, zero until set;
 * nothing here applies them.
 */
package com.tencent.qqpicshow.emoji;

public class EmojiConfig {
	private int mDEmojiPreload = 0;
	private int mInterEmojiPreload = 0;

	public void setDEmojiPreload(int preload) {
		this.mDEmojiPreload = preload;
	}
	public int getDEmojiPreload() {
		return mDEmojiPreload;
	}
	public void setInterEmojiPreload(int preload) {
		this.mInterEmojiPreload = preload;
	}
	public int getInterEmojiPreload() {
		return mInterEmojiPreload;
	}
}
