/*
 * Sends a request under the command "picshow.share" and decodes each response into a
 * T_ShareShowRsp that the task keeps in a field.
 */
package com.tencent.qqpicshow.task;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.qqpicshow.server.jce.PicShowApp.T_ShareShowRsp;
import com.tencent.snslib.connectivity.wns.WnsTask;

public class WnsShareTask extends WnsJceTask {

	private T_ShareShowRsp respStruct = null;

	public WnsShareTask(JceStruct req) {
		super("picshow.share", req);
		this.setWnsResponseProcessor(new WnsResponseProcessor<T_ShareShowRsp>() {

			@Override
			public T_ShareShowRsp processResponse(WnsTask task, byte[] respData) {
				JceInputStream inputStream = new JceInputStream(respData);
				// The same response object is reused across calls and is only recreated after a
				// failed decode.
				if (respStruct == null) {
					respStruct = new T_ShareShowRsp();
				}
				try {
					respStruct.readFrom(inputStream);
				} catch (Exception ex) {
					respStruct = null;
					return null;
				}
				return respStruct;
			}
		});
	}
}
