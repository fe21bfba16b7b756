/*
 * Requests a server-generated subtitle image over WNS and hands the result to one Listener as a
 * Bitmap. sendRequest sends screen, mode, title and an optional pattern, and cancels any earlier
 * task first, so each instance has at most one live request. taskListener reads the reply's msg
 * for "pattern=" and "type=" fields: type 0 means the data bytes are the image, and type 1 means
 * they hold a URL that download fetches to a file before decoding. size carries the reply's byte
 * length, or the downloaded file's length, back with the bitmap. Local failures are reported as
 * Integer.MAX_VALUE.
 */
package com.tencent.qqpicshow.model.jce;

import android.graphics.Bitmap;

import com.tencent.qqpicshow.listener.BaseJceTaskListener;
import com.tencent.qqpicshow.listener.DownloadFileListener;
import com.tencent.qqpicshow.task.DownloadFileTask;
import com.tencent.qqpicshow.task.PicShowApp.CommInterfaceRsp;
import com.tencent.qqpicshow.task.WnsCommonTask;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.CompressUtil;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

public class CloudSubtitle {
	public static final String MODE_H = "0";
	public static final String MODE_V = "1";
	
	WnsCommonTask task;
	private Listener listener;

	public String mode;
	public int screen;
	public String title;
	/**
	 * Sent as the "pattern" parameter only when it is non-null and non-empty.
	 */
	public String reqPatten; // 可以为空
	
	/**
	 * Set from the reply's URL-decoded "pattern=" field and not cleared between replies, so a
	 * reply without that field reports the value from an earlier one.
	 */
	private String pattern;
	private String type;
	private int size;
	
	public void sendRequest(Listener listener) {
		// Dropping the old task's listeners and clearing listener first keeps a late reply to an
		// earlier request from reaching the new listener.
		cancelRequest();
		
		this.listener = listener;

		task = new WnsCommonTask("picshow.cloudsubtitle", null).anonymous();
		// The int is sent as its decimal string, e.g. screen 2 becomes "2".
		task.addParams("screen", new Integer(screen).toString());
		task.addParams("mode", mode);
		task.addParams("title", title);
		if (reqPatten != null && !"".equals(reqPatten)){
			task.addParams("pattern", reqPatten);
		}
		// The field initializer assigns taskListener when the object is built, so it is already
		// set here.
		if (taskListener != null) {
			task.addTaskListener(taskListener);
		}
		WnsDelegate.execute(task);
	}

	public void cancelRequest() {
		if (task != null) {
			// Listeners are removed before cancelling so the cancelled task cannot call back.
			task.removeAllTaskListeners();
			task.cancel();
			task = null;
			listener = null;
		}
	}

	private BaseJceTaskListener<CommInterfaceRsp> taskListener = new BaseJceTaskListener<CommInterfaceRsp>() {

		@Override
		public void onTaskFinished(CommInterfaceRsp result) {
			// Checks whichever task the field holds now and ignores the reply if that task was
			// cancelled.
			if (task.isCancelled())
				return;
			if (listener != null) {
				if (result == null || result.getData() == null) {
					listener.onResponse(Integer.MAX_VALUE, null, null, 0);
				} else {
					int code = result.getCode();
					if (code != 0) {
						listener.onResponse(code,null, null, 0);
					} else {
						byte[] data = result.getData();
						if (data == null) {
							TSLog.e("data is null.");
						} else {
							// Recorded before any gunzip, so this is the size received rather than
							// the decompressed size.
							size = data.length;
							if (result.getGzip() != 0) {
								data = CompressUtil.decompress(data);
							}
							// A null from CompressUtil.decompress is treated like missing data and
							// reported as Integer.MAX_VALUE.
							if (data == null) {
								TSLog.e("data is null.");
								listener.onResponse(Integer.MAX_VALUE, null, null, 0);
							} else {
								// getMsg() must be non-null. It is read as &-separated key=value
								// pairs, e.g. "type=0&pattern=a%20b" gives type "0" and pattern "a
								// b".
								String[] msg = result.getMsg().split("&");
								// Reset for each reply so that a reply without a type= field falls
								// through to the unsupported branch.
								type = "";
								for (String m : msg) {
									m = m.trim();
									// indexOf == 0 is a prefix test, so a key only counts when it
									// starts the trimmed segment.
									if(m.indexOf("pattern=")==0){
										pattern= m.substring("pattern=".length());
										try {
											pattern = URLDecoder.decode(pattern,"utf-8");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}
									if(m.indexOf("type=")==0){
										type = m.substring("type=".length());
									} 
								}
								if( type.equals("0")){ // mode for byte[]
									Bitmap bitmap = BitmapUtil.decodeByteArray(
											data, 0, data.length);
									if (bitmap == null) {
										listener.onResponse(Integer.MAX_VALUE, null, null, 0);
									}else{
										listener.onResponse(code, pattern, bitmap, size);
									}
								}else if(type.equals("1")){ //mode for url
									// The reply is delivered later from download's callbacks, not
									// from this method.
									download(data);
								}else // 其余类型不支持
									listener.onResponse(Integer.MAX_VALUE, null, null, 0);

							}
							
						}

					}
				}
			}
		}

		@Override
		public void onError(int retCode, String msg) {
			if (listener != null) {
				// The service's own return code is passed through unchanged, with no pattern or
				// bitmap.
				listener.onResponse(retCode,null, null, 0);
			}
		}
	};
	
    private void download( byte[] data ) {
    	// The bytes are read as the URL text using the platform default charset.
    	String url = new String(data, Charset.defaultCharset() );
    	DownloadFileTask task = new DownloadFileTask(url);
    	task.addTaskListener(new DownloadFileListener(){
    		@Override
    		public void onSuccess(File f) {
    			if(listener != null) {
    				// Replaces the reply size with the downloaded file's length.
    				size = (int)f.length();
    				Bitmap bitmap = BitmapUtil.getBitmapFromFileForDisplay(f.getAbsolutePath());
					if (bitmap == null) {
						listener.onResponse(Integer.MAX_VALUE, null, null, 0);
					}else{
						listener.onResponse(0, pattern, bitmap, size);
					}
    			}
    			// The downloaded file is deleted after decoding, even when no listener remains.
    			f.delete();
    		}
			@Override
			public void onError(int code,String errorMsg) {
				if(listener != null) {
					listener.onResponse(code, null, null, 0);
				}
			}
    	});
    	task.execute();
    }

	public static interface Listener {
		
		/**
		 * 请求返回时回调
		 * 
		 * @param errCode
		 *            错误码，0代表成功
		 * @param pattern
		 *            pattern
		 * @param bitmap
		 * @param size
		 *            数据大小
		 */
		public void onResponse(int errCode, String pattern, Bitmap bitmap, int size);

	}
}
