package com.tencent.qqpicshow.emoji;

/**
 * @ClassName: OnDemotionPreparedListener
 * @Description: 获取到当前可用表情后，准备好后的回调接口
 */
public interface OnDemotionPreparedListener {
	/**
	 * @param emojiCount 当前可用交互表情的个数
	 */
	void OnDemotionPrepared(int emojiCount);
}
