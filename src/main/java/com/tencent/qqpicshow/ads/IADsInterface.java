/*
 * Contract for one ad type: AdsManager parses server JSON with getSplashAdFromJson, passes the
 * result to analyseAds, then calls downloadRsc.
 */
package com.tencent.qqpicshow.ads;

import java.util.List;

public interface IADsInterface {
    
    /** 
     * 是否需要展示，如果满足展示的条件，则返回true，否则返回false。
     * @return
     */
    public boolean isShowADs();
    
    /** 
     * 
     * @return 需要下载的资源地址列表
     */
    public List<String> getDownloadRsc();
    
    public void analyseAds(Object obj);
    
    public Object getCurAds();
    
    public Object getSplashAdFromJson(String json);
    
    public void downloadRsc();
}
