// Stands in for the upload SDK's ProtocolUtil: packs a request as JCE, its name at tag 0, the struct at tag 1.
package com.tencent.upload.protocol.utils;

import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class ProtocolUtil {
	public static byte[] pack(String name, JceStruct body) {
		JceOutputStream out = new JceOutputStream();
		out.write(name, 0);
		out.write(body, 1);
		return out.toByteArray();
	}
}
