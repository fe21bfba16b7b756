/*
 * Carries two device strings, qua and imei, as a JCE struct. writeTo and readFrom move them under
 * tags 0 and 1, equals compares them field by field, and display prints them for debugging.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class CommDevInfo extends JceStruct implements Cloneable {

	public CommDevInfo() {
	}

	/**
	 * Stores the given strings as they are; the no-arg constructor leaves both as empty strings.
	 */
	public CommDevInfo(String qua, String imei) {
		this.qua = qua;
		this.imei = imei;
	}

	public String className() {
		return "PicShowApp.CommDevInfo";
	}

	public String fullClassName() {
		return "com.tencent.qqpicshow.server.jce.PicShowApp.CommDevInfo";
	}

	/** 本款APP的QUA */
	public String qua = "";
	public String getQua() {
		return qua;
	}
	public void setQua(String qua) {
		this.qua = qua;
	}

	/** IMEI号 */
	public String imei = "";
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}


	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		CommDevInfo t = (CommDevInfo) o;
		return (
				JceUtil.equals(this.qua, t.qua) 
				&& JceUtil.equals(this.imei, t.imei) 
				);
	}

	@Override
	public int hashCode() {
		try{
			throw new Exception("Need define key first!");
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public Object clone() {
		Object o = null;
		try{
			o = super.clone();
		}
		catch(CloneNotSupportedException e){
			assert false;
		}
		return o;
	}


	@Override
	public void writeTo(JceOutputStream _os) {
		// These tag numbers are the wire contract and must match the ones readFrom uses.
		_os.write(qua, 0);
		_os.write(imei, 1);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		// Both tags are read as required, with no fallback to the current field values.
		this.qua = _is.readString(0, true);
		this.imei = _is.readString(1, true);
	}

	@Override
	public void display(StringBuilder _os, int _level) {
		// Appends each field with its name to the builder at the given indent level.
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(qua, "qua");
		_ds.display(imei, "imei");
	}

}
