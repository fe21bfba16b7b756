/*
 * Base for emoji input sources, holding the current theme id and a preload count; INVALIDE_ID is
 * the sentinel that ends theme iteration in builders.
 */
package com.tencent.qqpicshow.emoji;

public abstract class AbstractEmojiInput implements IEmojiInput {

	public static final int INVALIDE_ID = -8888;
	protected int mPreloadNum = 0;
	protected int mCurTheme = -1;

	public void setPreload(int preload){
		this.mPreloadNum = preload;
	}
	
	public int getPreload(){
		return mPreloadNum;
	}

	protected abstract boolean isDataPrepared();
	public void setCurTheme(int theme) {
		mCurTheme = theme;
	}
	public int getCurTheme() {
		return mCurTheme;
	}
}
