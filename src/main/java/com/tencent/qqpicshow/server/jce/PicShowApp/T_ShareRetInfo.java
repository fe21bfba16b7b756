/*
 * Describes one per-platform outcome of a share: an integer type, a return code and a message.
 * writeTo encodes these under tags 0 to 2 and readFrom decodes them in the same order. Accessors
 * wrap the public fields, and display prints them for debugging.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 分享返回信息
 */
public final class T_ShareRetInfo extends JceStruct implements
        Cloneable {

    static int cache_m_eType;

    public T_ShareRetInfo() {
    }
    /**
     * 分享类型。见E_ShareType定义。
     */
    public int m_eType = 0;

    /**
     * 返回码（错误码返回时，才有效）
     */
    public int m_iRetCode = 0;

    /**
     * 错误描述（错误码返回时，才有效）
     */
    public String m_strRetMsg = "";

    /**
     * Stores the three values as given, with no check of m_eType against any list of types.
     */
    public T_ShareRetInfo(int m_eType, int m_iRetCode, String m_strRetMsg) {
        this.m_eType = m_eType;
        this.m_iRetCode = m_iRetCode;
        this.m_strRetMsg = m_strRetMsg;
    }

    public String className() {
        return "PicShowApp.T_ShareRetInfo";
    }

    public String fullClassName() {
        return "com.tencent.qqpicshow.server.jce.PicShowApp.T_ShareRetInfo";
    }

    public int getM_eType() {
        return m_eType;
    }

    public void setM_eType(int m_eType) {
        this.m_eType = m_eType;
    }

    public int getM_iRetCode() {
        return m_iRetCode;
    }

    public void setM_iRetCode(int m_iRetCode) {
        this.m_iRetCode = m_iRetCode;
    }

    public String getM_strRetMsg() {
        return m_strRetMsg;
    }

    public void setM_strRetMsg(String m_strRetMsg) {
        this.m_strRetMsg = m_strRetMsg;
    }

    /**
     * True only when the argument is a T_ShareRetInfo whose type, return code and message all
     * match by JceUtil.equals.
     */
    public boolean equals(Object o) {
        if (!(o instanceof T_ShareRetInfo))
            return false;

        T_ShareRetInfo t = (T_ShareRetInfo) o;
        return (JceUtil.equals(this.m_eType, t.m_eType))
                && (JceUtil.equals(this.m_iRetCode, t.m_iRetCode))
                && (JceUtil.equals(this.m_strRetMsg, t.m_strRetMsg));
    }

    /**
     * Prints a stack trace and returns 0 on every call, so equal instances always share a hash.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public java.lang.Object clone() {
        java.lang.Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return o;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.m_eType, 0);
        _os.write(this.m_iRetCode, 1);
        _os.write(this.m_strRetMsg, 2);
    }

    /**
     * Each read is required. The two int reads pass the current field value as the type template,
     * so tag 0 must hold m_eType as writeTo wrote it.
     */
    public void readFrom(JceInputStream _is) {
        this.m_eType = _is.read(this.m_eType, 0, true);
        this.m_iRetCode = _is.read(this.m_iRetCode, 1, true);
        this.m_strRetMsg = _is.readString(2, true);
    }

    /**
     * Emits each field with its name at the indent level given by _level.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.m_eType, "m_eType");
        _ds.display(this.m_iRetCode, "m_iRetCode");
        _ds.display(this.m_strRetMsg, "m_strRetMsg");
    }
}
