/*
 * Carries the reply to a save request as a Jce struct: a protocol version string, a uin string, an
 * integer return code and a message. The fields are public and are also wrapped by getters and
 * setters. writeTo and readFrom encode and decode the fields under tags 0 to 3 in the same order,
 * so a new field needs a new tag added to both methods. display renders the fields as text for
 * debugging output.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 保存秀饰，返回包
 */
public final class T_SaveShowRsp extends JceStruct implements
        Cloneable {

    /**
     * Leaves every field at its declared default: empty strings and a return code of 0.
     */
    public T_SaveShowRsp() {
    }
    /**
     * 协议版本号，实现版本兼容
     */
    public String m_strVersion = "";

    /**
     * QQ uin
     */
    public String m_strQQuin = "";

    /**
     * 返回码（错误码返回时，才有效）
     */
    public int m_iRetCode = 0;

    /**
     * 错误描述（错误码返回时，才有效）
     */
    public String m_strRetMsg = "";

    public T_SaveShowRsp(String m_strVersion, String m_strQQuin,
            int m_iRetCode, String m_strRetMsg) {
        this.m_strVersion = m_strVersion;
        this.m_strQQuin = m_strQQuin;
        this.m_iRetCode = m_iRetCode;
        this.m_strRetMsg = m_strRetMsg;
    }

    public String className() {
        return "PicShowApp.T_SaveShowRsp";
    }

    public String fullClassName() {
        return "com.tencent.qqpicshow.server.jce.PicShowApp.T_SaveShowRsp";
    }

    public String getM_strVersion() {
        return m_strVersion;
    }

    public void setM_strVersion(String m_strVersion) {
        this.m_strVersion = m_strVersion;
    }

    public String getM_strQQuin() {
        return m_strQQuin;
    }

    public void setM_strQQuin(String m_strQQuin) {
        this.m_strQQuin = m_strQQuin;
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
     * Compares all four fields through JceUtil.equals; a null or non-T_SaveShowRsp argument fails
     * the instanceof test and yields false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof T_SaveShowRsp))
            return false;

        T_SaveShowRsp t = (T_SaveShowRsp) o;
        return (JceUtil.equals(this.m_strVersion, t.m_strVersion))
                && (JceUtil.equals(this.m_strQQuin, t.m_strQQuin))
                && (JceUtil.equals(this.m_iRetCode, t.m_iRetCode))
                && (JceUtil.equals(this.m_strRetMsg, t.m_strRetMsg));
    }

    /**
     * Returns 0 for every instance after printing a stack trace, which stays consistent with
     * equals whatever the fields hold.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Delegates to super.clone(); the catch branch leaves the result null when assertions are
     * disabled.
     */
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
        _os.write(this.m_strVersion, 0);
        _os.write(this.m_strQQuin, 1);
        _os.write(this.m_iRetCode, 2);
        _os.write(this.m_strRetMsg, 3);
    }

    /**
     * Tags and types mirror writeTo. Every field is read with the required flag set, and the int
     * read takes the current m_iRetCode as its type template.
     */
    public void readFrom(JceInputStream _is) {
        this.m_strVersion = _is.readString(0, true);
        this.m_strQQuin = _is.readString(1, true);
        this.m_iRetCode = _is.read(this.m_iRetCode, 2, true);
        this.m_strRetMsg = _is.readString(3, true);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.m_strVersion, "m_strVersion");
        _ds.display(this.m_strQQuin, "m_strQQuin");
        _ds.display(this.m_iRetCode, "m_iRetCode");
        _ds.display(this.m_strRetMsg, "m_strRetMsg");
    }
}
