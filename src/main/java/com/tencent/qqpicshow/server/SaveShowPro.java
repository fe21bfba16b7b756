/*
 * Builds a "picshow.save" request for the WNS channel and hands it to WnsDelegate for execution.
 * The request carries a fixed version string, the current user's uin and the picture URL. The
 * caller sees the outcome only through the optional listener. The integer constants are named
 * error codes that callers can compare results against.
 */
package com.tencent.qqpicshow.server;

import com.tencent.qqpicshow.listener.BaseJceTaskListener;
import com.tencent.qqpicshow.task.PicShowApp.CommInterfaceRsp;
import com.tencent.qqpicshow.task.WnsCommonTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;

import java.util.ArrayList;

public class SaveShowPro{

	private static String __version = "1.0.0";
	
	public static final int ERROR_PICSHOW_FREQUENCY_LIMIT = -1003;
	public static final int ERROR_NOT_SUPPORT_PHONE_RED_DIAMOND_TO_SAVE = -7022;
	
	public static final int ERROR_NO_PICSHOW_SPECARD = -7016;
	public static final int ERROR_PICSHOW_SPECARD_EXPIRED = -7017;//特权已过期
	
	/**
	 * Only picUrl is read from params, so params must be non-null. A null listener still sends the
	 * request but leaves no way to observe its result.
	 */
	public void save(SaveShowParams params, final BaseJceTaskListener<CommInterfaceRsp> taskListener) {
		WnsCommonTask wnsSaveTask = new WnsCommonTask("picshow.save", null);
		wnsSaveTask.addParams("ver", __version);
		wnsSaveTask.addParams("uin",  WnsDelegate.getUin());
		wnsSaveTask.addParams("uin",  WnsDelegate.getUin());
		wnsSaveTask.addParams("picurl",  params.picUrl); 
		if(taskListener!=null)
			wnsSaveTask.addTaskListener(taskListener);
		WnsDelegate.execute(wnsSaveTask);
	}

	/**
	 * A holder the caller fills in. toString renders all three fields for debugging.
	 */
	public static class SaveShowParams {
		public int specialItemNo;
		public String picUrl;
		public ArrayList<Integer> itemUsed;

		@Override
		public String toString() {
			return "SaveShowParams{" +
					"specialItemNo=" + specialItemNo +
					", picUrl='" + picUrl + '\'' +
					", itemUsed=" + itemUsed +
					'}';
		}
	}
}
