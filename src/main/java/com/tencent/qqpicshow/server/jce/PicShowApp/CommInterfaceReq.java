/*
 * Encodes a generic request as a JCE struct: a command string, GET-style params, a gzip flag, an
 * optional POST byte payload and optional device info. writeTo puts them under tags 0 to 4 and
 * skips data and devinfo when they are null. readFrom mirrors this by requiring only tags 0 and 1
 * and reading the rest as optional. Static prototypes tell the stream which types to decode for
 * tags 3 and 4.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class CommInterfaceReq extends JceStruct implements Cloneable {

	public CommInterfaceReq() {
	}

	/**
	 * Arguments map to tags 0 to 4 in order; a null data or devinfo means that tag is left out on
	 * write.
	 */
	public CommInterfaceReq(String cmd, String params, int gzip, byte[] data,
			CommDevInfo devinfo) {
		this.cmd = cmd;
		this.params = params;
		this.gzip = gzip;
		this.data = data;
		this.devinfo = devinfo;
	}

	public String className() {
		return "PicShowApp.CommInterfaceReq";
	}

	public String fullClassName() {
		return "com.tencent.qqpicshow.server.jce.PicShowApp.CommInterfaceReq";
	}

	/** 协议，常量 */
	public String cmd = "";
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	/** get参数 */
	public String params = "";
	public String getParams() {
		return params;
	}
	public void setParams(String params) {
		this.params = params;
	}

	/** 是否需要gzip解压缩，1压缩，0非压缩 */
	public int gzip = 0;
	public int getGzip() {
		return gzip;
	}
	public void setGzip(int gzip) {
		this.gzip = gzip;
	}

	/** post数据 */
	public byte[] data = null;
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}

	/** 设备信息 */
	public CommDevInfo devinfo = null;
	public CommDevInfo getDevinfo() {
		return devinfo;
	}
	public void setDevinfo(CommDevInfo devinfo) {
		this.devinfo = devinfo;
	}


	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		CommInterfaceReq t = (CommInterfaceReq) o;
		return (JceUtil.equals(this.cmd, t.cmd)
				&& JceUtil.equals(this.params, t.params)
				&& JceUtil.equals(this.gzip, t.gzip)
				&& JceUtil.equals(this.data, t.data) 
				&& JceUtil.equals(this.devinfo, t.devinfo));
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
		_os.write(cmd, 0);
		_os.write(params, 1);
		_os.write(gzip, 2);
		// Null payloads are omitted rather than written, which is why readFrom reads tags 3 and 4
		// as optional.
		if (null != data) {
			_os.write(data, 3);
		}
		if (null != devinfo) {
			_os.write(devinfo, 4);
		}
	}

	/**
	 * Static prototypes shared by all instances, created on the first readFrom, that only tell the
	 * stream what type tags 3 and 4 hold.
	 */
	static byte[] cache_data;
	static CommDevInfo cache_devinfo;

	@Override
	public void readFrom(JceInputStream _is) {
		this.cmd = _is.readString(0, true);
		this.params = _is.readString(1, true);
		// Optional tag; if it is absent, the stream hands back the current gzip value, so a fresh
		// object keeps 0.
		this.gzip = _is.read(this.gzip, 2, false);
		if (cache_data == null) {
			cache_data = new byte[] { 0 };
		}
		this.data = _is.read(cache_data, 3, false);
		if (cache_devinfo == null) {
			cache_devinfo = new CommDevInfo();
		}
		this.devinfo = (CommDevInfo) _is.read(cache_devinfo, 4, false);
	}

	@Override
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(cmd, "cmd");
		_ds.display(params, "params");
		_ds.display(gzip, "gzip");
		_ds.display(data, "data");
		_ds.display(devinfo, "devinfo");
	}

}
