/*
 * Encodes and decodes the generic response as a JCE struct: result code, message, gzip flag and
 * returned bytes under tags 0 to 3. Unlike the request, writeTo writes the payload without a null
 * check, and readFrom marks all four tags as required.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class CommInterfaceRsp extends JceStruct implements Cloneable {

	public CommInterfaceRsp() {
	}

	/**
	 * Arguments follow tag order 0 to 3.
	 */
	public CommInterfaceRsp(int code, String msg, int gzip, byte[] data) {
		this.code = code;
		this.msg = msg;
		this.gzip = gzip;
		this.data = data;
	}

	public String className() {
		return "PicShowApp.CommInterfaceRsp";
	}

	public String fullClassName() {
		return "com.tencent.qqpicshow.server.jce.PicShowApp.CommInterfaceRsp";
	}

	/** 业务错误码，0为成功，其他为错误 */
	public int code = 0;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}

	/** 错误消息，业务错误时文本描述 */
	public String msg = "";
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/** 是否需要gzip解压缩，1压缩，0非压缩 */
	public int gzip = 0;
	public int getGzip() {
		return gzip;
	}
	public void setGzip(int gzip) {
		this.gzip = gzip;
	}

	/** 下行的返回数据，由请求相应协议应答 */
	public byte[] data = null;
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}


	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		CommInterfaceRsp t = (CommInterfaceRsp) o;
		return (JceUtil.equals(this.code, t.code)
				&& JceUtil.equals(this.msg, t.msg)
				&& JceUtil.equals(this.gzip, t.gzip)
				&& JceUtil.equals(this.data, t.data));
	}

	@Override
	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			assert false;
		}
		return o;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(code, 0);
		_os.write(msg, 1);
		_os.write(gzip, 2);
		// Written without the null check that CommInterfaceReq uses, matching the required read of
		// tag 3 in readFrom.
		_os.write(data, 3);
	}

	/**
	 * Static prototype, made on the first readFrom and shared by all instances, that tells the
	 * stream tag 3 holds a byte array.
	 */
	static byte[] cache_data;

	@Override
	public void readFrom(JceInputStream _is) {
		// Reads go in tag order 0 to 3, the same order writeTo uses.
		this.code = _is.read(this.code, 0, true);
		this.msg = _is.readString(1, true);
		this.gzip = _is.read(this.gzip, 2, true);
		if (cache_data == null) {
			cache_data = new byte[] { 0 };
		}
		this.data = _is.read(cache_data, 3, true);
	}

	@Override
	public void display(StringBuilder _os, int _level) {
		// Prints all four fields, data included, at the given indent level for debugging.
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(code, "code");
		_ds.display(msg, "msg");
		_ds.display(gzip, "gzip");
		_ds.display(data, "data");
	}

}
