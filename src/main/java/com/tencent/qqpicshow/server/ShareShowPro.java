/*
 * Sends a "picshow.share" WNS request that shares a picture to the destinations chosen in
 * ShareShowParams. share turns the three boolean flags into type codes joined by underscores. It
 * adds the picture and source URLs, the summary, the device IP and a GIF flag. It then executes
 * the task through WnsDelegate and reports back only through the optional listener.
 * ShareShowParams is a mutable holder whose shareTo setters return the instance, so calls can be
 * chained.
 */
package com.tencent.qqpicshow.server;

import android.text.TextUtils;

import com.tencent.qqpicshow.listener.BaseJceTaskListener;
import com.tencent.qqpicshow.task.PicShowApp.CommInterfaceRsp;
import com.tencent.qqpicshow.task.WnsCommonTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.util.DeviceUtil;

import java.util.ArrayList;

public class ShareShowPro{
	/**
	 * These codes are sent in the sharetype field.
	 */
	public static final int Type_Share_Shuoshuo = 0;//QZone说说
	public static final int Type_Share_TxWeibo = 1;//微博
	public static final int Type_Share_HotStarFace = 4;//明星脸
	
	private static String __version = "1.0.0";
	private static final String SHARE_SRC_URL = "http://show.qq.com";
	
	public void share(ShareShowParams params, final BaseJceTaskListener<CommInterfaceRsp> taskListener) {
		// The flags are checked in a fixed order. With toQzone and toHotStar set, the list is
		// ["0","4"] and sharetype becomes "0_4". With no flag set, sharetype is the empty string.
		ArrayList<String> shareType = new ArrayList<String>();
		if(params.toQzone==true)
			shareType.add(String.valueOf(Type_Share_Shuoshuo));
		if(params.toWeibo)
			shareType.add(String.valueOf(Type_Share_TxWeibo));	
		if(params.toHotStar)
			shareType.add(String.valueOf(Type_Share_HotStarFace));
		
		WnsCommonTask wnsShareTask = new WnsCommonTask("picshow.share", null);
		wnsShareTask.addParams("ver", __version);
		wnsShareTask.addParams("uin",  WnsDelegate.getUin());
		wnsShareTask.addParams("uin",  WnsDelegate.getUin());
		wnsShareTask.addParams("picurl",  params.picUrl);
		wnsShareTask.addParams("srcurl", params.srcUrl);
		// Title and description are always sent empty; only summary carries caller text.
		wnsShareTask.addParams("title",  "");
		wnsShareTask.addParams("desc",  "");
		wnsShareTask.addParams("summary", params.summary);
		wnsShareTask.addParams("sharetype",  TextUtils.join("_", shareType));
		// getLocalIpAddress may return null, which is sent as an empty string rather than left
		// out.
		String sLocalIP = DeviceUtil.getLocalIpAddress(); 
		wnsShareTask.addParams("clientip",  sLocalIP==null?"":sLocalIP); 
		wnsShareTask.addParams("isgif",  params.isGif?"1":"0"); 
		if(taskListener!=null)
			wnsShareTask.addTaskListener(taskListener);
		WnsDelegate.execute(wnsShareTask);

	}
	
	public static class ShareShowParams{
		public String picUrl;
		public boolean isGif;
		/**
		 * Defaults to SHARE_SRC_URL, and a caller may replace it for a single share.
		 */
		public String srcUrl = SHARE_SRC_URL;
		public boolean toWeibo;
		public boolean toQzone;
		public boolean toHotStar = false;
		
		public String summary;
		/**
		 * This fluent setter returns this so calls chain, e.g. new
		 * ShareShowParams().shareToQzone(true).shareToWeibo(true).
		 */
		public ShareShowParams shareToWeibo(boolean toWeibo){
			this.toWeibo = toWeibo; 
			return this;
		}
		
		public ShareShowParams shareToQzone(boolean toQzone){
			this.toQzone = toQzone;
			return this;
		}
		
		public ShareShowParams shareToHotStar(boolean toHotStar){
			this.toHotStar = toHotStar;
			return this;
		}
		
		
	}
}
