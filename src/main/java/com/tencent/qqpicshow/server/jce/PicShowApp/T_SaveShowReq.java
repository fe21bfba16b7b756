/*
 * Represents a save-show request as a JCE struct with five fields: version, m_strQQuin, key type,
 * key and picture URL. writeTo emits them under tags 0 to 4 in declaration order, readFrom reads
 * the same tags back and marks each one required, and equals compares all five. Unlike
 * CommInterfaceReq, there are no optional tags, so writeTo puts every field on the wire.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class T_SaveShowReq extends JceStruct implements Cloneable {

	public T_SaveShowReq() {
	}

	/**
	 * Argument order matches tag order: version 0, m_strQQuin 1, key type 2, key 3, picture URL 4.
	 */
	public T_SaveShowReq(String m_strVersion, String m_strQQuin, int m_iKeyType,
			String m_strKey, String m_strPicUrl) {
		this.m_strVersion = m_strVersion;
		this.m_strQQuin = m_strQQuin;
		this.m_iKeyType = m_iKeyType;
		this.m_strKey = m_strKey;
		this.m_strPicUrl = m_strPicUrl;
	}

	public String className() {
		return "PicShowApp.T_SaveShowReq";
	}

	public String fullClassName() {
		return "com.tencent.qqpicshow.server.jce.PicShowApp.T_SaveShowReq";
	}

	/** 版本号 */
	public String m_strVersion = "";
	public String getM_strVersion() {
		return m_strVersion;
	}
	public void setM_strVersion(String m_strVersion) {
		this.m_strVersion = m_strVersion;
	}

	/** qq号 */
	public String m_strQQuin = "";
	public String getM_strQQuin() {
		return m_strQQuin;
	}
	public void setM_strQQuin(String m_strQQuin) {
		this.m_strQQuin = m_strQQuin;
	}

	/** key的类型 */
	public int m_iKeyType = 0;
	public int getM_iKeyType() {
		return m_iKeyType;
	}
	public void setM_iKeyType(int m_iKeyType) {
		this.m_iKeyType = m_iKeyType;
	}

	/** 秘钥 */
	public String m_strKey = "";
	public String getM_strKey() {
		return m_strKey;
	}
	public void setM_strKey(String m_strKey) {
		this.m_strKey = m_strKey;
		
	}

	/** 图片地址 */
	public String m_strPicUrl = "";
	public String getM_strPicUrl() {
		return m_strPicUrl;
	}
	public void setM_strPicUrl(String m_strPicUrl) {
		this.m_strPicUrl = m_strPicUrl;
	}


	@Override
	public boolean equals(Object o) {
		// Rejects null and other types before the cast, so comparing with any other object returns
		// false rather than throwing.
		if (!(o instanceof T_SaveShowReq))
			return false;
		T_SaveShowReq t = (T_SaveShowReq) o;
		return (
				JceUtil.equals(this.m_strVersion, t.m_strVersion) 
				&& JceUtil.equals(this.m_strQQuin, t.m_strQQuin) 
				&& JceUtil.equals(this.m_iKeyType, t.m_iKeyType) 
				&& JceUtil.equals(this.m_strKey, t.m_strKey)
				&& JceUtil.equals(this.m_strPicUrl, t.m_strPicUrl) 
				);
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
		// Every field is written unconditionally, which readFrom relies on since it requires all
		// five tags.
		_os.write(m_strVersion, 0);
		_os.write(m_strQQuin, 1);
		_os.write(m_iKeyType, 2);
		_os.write(m_strKey, 3);
		_os.write(m_strPicUrl, 4);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.m_strVersion = _is.readString(0, true);
		this.m_strQQuin = _is.readString(1, true);
		// The int read gets the current m_iKeyType as its default argument, but the tag is still
		// flagged as required.
		this.m_iKeyType = _is.read(m_iKeyType, 2, true);
		this.m_strKey = _is.readString(3, true);
		this.m_strPicUrl = _is.readString(4, true);
	}

	@Override
	public void display(StringBuilder _os, int _level) {
		// Prints the five fields by name at the given indent level, m_strKey included.
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(m_strVersion, "m_strVersion");
		_ds.display(m_strQQuin, "m_strQQuin");
		_ds.display(m_iKeyType, "m_iKeyType");
		_ds.display(m_strKey, "m_strKey");
		_ds.display(m_strPicUrl, "m_strPicUrl");
	}

}
