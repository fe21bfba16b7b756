package com.tencent.qqpicshow.lbs;

/**
 * 请求定位监听器
 *
 */
public interface ReqLocationListener {
	
	/**
	 * 请求定位成功，返回定位数据
	 * @param locRes
	 */
	public void handleResponse(LocationData locRes);
	
	/**
	 * 请求定位失败
	 * @param cause
	 */
	public void handleError(String cause);
}
