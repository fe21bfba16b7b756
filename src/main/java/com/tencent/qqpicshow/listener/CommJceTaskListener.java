/*
 * Decodes a CommInterfaceRsp into a JSON object for onSuccess, or routes it to onError. A null
 * response reports Integer.MAX_VALUE, and a nonzero code reports that code with the server
 * message. With a zero code, the payload is decompressed when the gzip flag is set, logged at
 * verbose level, and parsed as UTF-8 JSON.
 */
package com.tencent.qqpicshow.listener;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qq.taf.jce.HexUtil;
import com.tencent.qqpicshow.task.PicShowApp.CommInterfaceRsp;
import com.tencent.qqpicshow.util.CompressUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.nio.charset.Charset;

public abstract class CommJceTaskListener extends BaseJceTaskListener<CommInterfaceRsp> {

	@Override
	public void onTaskFinished(CommInterfaceRsp object) {
		if(object == null) {
			onError(Integer.MAX_VALUE, "");
		} else {
			int code =  object.getCode();
			TSLog.d("code:" + object.getCode());
			TSLog.d("gzip:" + object.getGzip());
			if(code == 0) {
				byte[] data = object.getData();
				if(object.getGzip() != 0) {
					data = CompressUtil.decompress(data);
				}
				
				// The hex dump is built only at verbose level, and an OutOfMemoryError from it is
				// caught so the payload still reaches parsing.
				try {
					if (TSLog.LEVEL <= Log.VERBOSE) {
						TSLog.v("data:" + HexUtil.bytes2HexStr(data));
					}
				} catch (OutOfMemoryError err) {
					err.printStackTrace();
				}

				// An empty payload counts as success with a null object, which callers must
				// handle.
				if(Checker.isEmpty(data)) {
					onSuccess(null);
				} else {
					try {
						String ss = new String(data, "UTF-8");
						// The chunk count is a ceiling division: 2500 chars gives 2499/1000 + 1 =
						// 3 slices, 0-1000, 1000-2000 and 2000-2500.
						int cnt = (ss.length() - 1) / 1000 + 1;
						if (TSLog.LEVEL <= Log.VERBOSE) {
							// 每1000个字符为一组分段打印
							for (int i = 0; i < cnt; i++) {
								TSLog.v("receive string" + ss.length() + ":" + i
										+ ":"
										+ ss.substring(i * 1000, Math.min(i * 1000 + 1000, ss.length())));
							}

							TSLog.v("receive string:"
									+ new String(data, "UTF-8"));
						}
					} catch (OutOfMemoryError err) {
						err.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					JsonElement je = null;
					try {
						JsonParser parser = new JsonParser();
						je = parser.parse(new String(data, "UTF-8"));
					} catch (Exception e) {
						TSLog.e("parse json error");
						e.printStackTrace();
					}

					// A parse failure reports ERROR_PARSE_JSON_ERROR with the raw body decoded in
					// the platform charset.
					if (je != null) {
						JsonObject rspJo = je.getAsJsonObject();
						onSuccess(rspJo);
					} else {
						// 解析JSON数据失败
						onError(ERROR_PARSE_JSON_ERROR, "parse json error:"
								+ new String(data, Charset.defaultCharset()));
					}
				}
			} else {
				onError(code, object.getMsg());
			}
		}
	}

	

	public abstract void onSuccess(final JsonObject result);
	

}
