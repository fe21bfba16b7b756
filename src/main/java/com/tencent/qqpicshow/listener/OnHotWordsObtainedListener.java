/*
 * Returns a result code and the HotWord list in one callback.
 */
package com.tencent.qqpicshow.listener;

import com.tencent.qqpicshow.model.HotWord;

import java.util.List;

public interface OnHotWordsObtainedListener {
	public void onHotWordsObtained(int result , List<HotWord> data);
}
