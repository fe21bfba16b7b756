package com.tencent.qqpicshow.ads;

public interface OnAdJsonObtainedListener {
    
    /** 
     * 广告json获取结束回调函数。
     * @param content 服务器返回的内容
     * @param errCode 错误码。
     */
    public void onAdJsonObtained(String content, int errCode);
}
