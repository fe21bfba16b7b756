package com.tencent.qqpicshow.emoji;

/**
 *功能：用于通知跳转结果
 */
public interface NotifyResultInterface {
	/**
	 * @Title: sendSuccessMessage
	 * @Description: 发送成功消息
	 * @param  id In 动画Id值
	 * @param arg1   In 动画的arg1
	 * @param file       In 动画的outputfile对象，当arg1==0时有效
	 * @param arg2   In    附加参数
	 */
	void sendSuccessMessage(int id, int arg1, String file, int arg2);
	/**
	 * @Title: sendFailureMessage
	 * @Description: 发送失败消息
	 * @param id         In 动画Id值
	 * @param arg1      In 动画的arg1
	 * @param reason   In 失败原因
	 * @param arg2 附加参数
	 */
	void sendFailureMessage(int id,int arg1,int reason,int arg2);
}
