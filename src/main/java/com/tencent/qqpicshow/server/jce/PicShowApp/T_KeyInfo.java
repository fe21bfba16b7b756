/*
 * Holds a key record as a JCE struct: two ints, m_eType and m_iKeyType, and the string m_strKey,
 * written and read under tags 0, 1 and 2, all required on read. equals compares the three fields
 * and returns false for null or any other type.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class T_KeyInfo extends JceStruct implements Cloneable {

	public T_KeyInfo() {
	}

	/**
	 * Arguments fill tags 0, 1 and 2 in order.
	 */
	public T_KeyInfo(int m_eType, int m_iKeyType, String m_strKey) {
		this.m_eType = m_eType;
		this.m_iKeyType = m_iKeyType;
		this.m_strKey = m_strKey;
	}

	public String className() {
		return "PicShowApp.T_KeyInfo";
	}

	public String fullClassName() {
		return "com.tencent.qqpicshow.server.jce.PicShowApp.T_KeyInfo";
	}

	public int m_eType = 0;
	public int getM_eType() {
		return m_eType;
	}
	public void setM_eType(int m_eType) {
		this.m_eType = m_eType;
	}

	public int m_iKeyType = 0;
	public int getM_iKeyType() {
		return m_iKeyType;
	}
	public void setM_iKeyType(int m_iKeyType) {
		this.m_iKeyType = m_iKeyType;
	}

	public String m_strKey = "";
	public String getM_strKey() {
		return m_strKey;
	}
	public void setM_strKey(String m_strKey) {
		this.m_strKey = m_strKey;
	}


	@Override
	public boolean equals(Object o) {
		// The instanceof test makes null and other types compare unequal instead of reaching the
		// cast.
		if (!(o instanceof T_KeyInfo))
			return false;
		T_KeyInfo t = (T_KeyInfo) o;
		return (JceUtil.equals(this.m_eType, t.m_eType)
				&& JceUtil.equals(this.m_iKeyType, t.m_iKeyType) 
				&& JceUtil.equals(this.m_strKey, t.m_strKey));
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
		// This tag order must stay in step with readFrom.
		_os.write(m_eType, 0);
		_os.write(m_iKeyType, 1);
		_os.write(m_strKey, 2);
	}

	static int cache_m_eType;

	@Override
	public void readFrom(JceInputStream _is) {
		// The current field values are passed as read defaults, while each tag is also flagged as
		// required.
		this.m_eType = _is.read(m_eType, 0, true);
		this.m_iKeyType = _is.read(m_iKeyType, 1, true);
		this.m_strKey = _is.readString(2, true);
	}

	@Override
	public void display(StringBuilder _os, int _level) {
		// Prints the three fields by name at the given indent level.
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(m_eType, "m_eType");
		_ds.display(m_iKeyType, "m_iKeyType");
		_ds.display(m_strKey, "m_strKey");
	}

}
