/*
 * Returns the EmojiHotWords list together with an error code in one callback.
 */
package com.tencent.qqpicshow.listener;

import com.tencent.qqpicshow.model.EmojiHotWords;

import java.util.List;

public interface OnEmojiHotWordsObtained {
	public void onEmojiHotWordsObtained(List<EmojiHotWords> dataList , int nErrCode);
}
