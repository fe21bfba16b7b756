/*
 * Sends a request under the command "picshow.save" and turns the raw response bytes into a
 * T_SaveShowRsp through the processor set in the constructor.
 */
package com.tencent.qqpicshow.task;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.qqpicshow.server.jce.PicShowApp.T_SaveShowRsp;
import com.tencent.snslib.connectivity.wns.WnsTask;
import com.tencent.snslib.statistics.TSLog;

public class WnsSaveTask extends WnsJceTask {

	public WnsSaveTask(JceStruct request) {
		super("picshow.save", request);

		setWnsResponseProcessor(new WnsResponseProcessor<T_SaveShowRsp>() {

			@Override
			public T_SaveShowRsp processResponse(WnsTask task,
					byte[] responsePack) {
				T_SaveShowRsp resp = null;
				// A fresh response object is built on each call; any decoding exception is logged,
				// and the processor returns null instead of a partly filled object.
				try {
					JceInputStream input = new JceInputStream(responsePack);
					resp = new T_SaveShowRsp();
					resp.readFrom(input);
				} catch (Exception e) {
					TSLog.d("exception:decode jce task fail");
					e.printStackTrace();
					resp = null;
				}
				
				return resp;
			}
		});
	}
}
