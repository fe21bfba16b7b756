/*
 * Carries the reply to a share request: version and uin strings, an overall return code and a list
 * of per-platform T_ShareRetInfo results. writeTo writes tags 0 to 3, and readFrom reads them in
 * the same order. The list is decoded through a static prototype built on the first read.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class T_ShareShowRsp extends JceStruct implements
        Cloneable {

    /**
     * Leaves the strings empty, the return code 0 and m_vecRetInfo null.
     */
    public T_ShareShowRsp() {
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
     * 返回码
     */
    public int m_iRetCode = 0;

    /**
     * 各分享平台的返回信息
     */
    public ArrayList<T_ShareRetInfo> m_vecRetInfo = null;

    /**
     * Keeps the given list by reference rather than copying it.
     */
    public T_ShareShowRsp(String m_strVersion, String m_strQQuin,
            int m_iRetCode, ArrayList<T_ShareRetInfo> m_vecRetInfo) {
        this.m_strVersion = m_strVersion;
        this.m_strQQuin = m_strQQuin;
        this.m_iRetCode = m_iRetCode;
        this.m_vecRetInfo = m_vecRetInfo;
    }

    public String className() {
        return "PicShowApp.T_ShareShowRsp";
    }

    public String fullClassName() {
        return "com.tencent.qqpicshow.server.jce.PicShowApp.T_ShareShowRsp";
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

    public ArrayList<T_ShareRetInfo> getM_vecRetInfo() {
        return m_vecRetInfo;
    }

    public void setM_vecRetInfo(ArrayList<T_ShareRetInfo> m_vecRetInfo) {
        this.m_vecRetInfo = m_vecRetInfo;
    }

    /**
     * True only for another T_ShareShowRsp whose four fields match by JceUtil.equals, with the
     * result list compared as a whole.
     */
    public boolean equals(Object o) {
        if (!(o instanceof T_ShareShowRsp))
            return false;

        T_ShareShowRsp t = (T_ShareShowRsp) o;
        return (JceUtil.equals(this.m_strVersion, t.m_strVersion))
                && (JceUtil.equals(this.m_strQQuin, t.m_strQQuin))
                && (JceUtil.equals(this.m_iRetCode, t.m_iRetCode))
                && (JceUtil.equals(this.m_vecRetInfo, t.m_vecRetInfo));
    }

    /**
     * Returns 0 after printing a stack trace, for every instance.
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

    /**
     * The result list goes last, under tag 3; readFrom expects the same tag order.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.m_strVersion, 0);
        _os.write(this.m_strQQuin, 1);
        _os.write(this.m_iRetCode, 2);
        _os.write(this.m_vecRetInfo, 3);
    }

    /**
     * Shared by all instances; null until the first readFrom creates it.
     */
    static ArrayList<T_ShareRetInfo> cache_m_vecRetInfo = null;

    public void readFrom(JceInputStream _is) {
        this.m_strVersion = _is.readString(0, true);
        this.m_strQQuin = _is.readString(1, true);
        // Passing the current m_iRetCode tells the stream to read an int at tag 2.
        this.m_iRetCode = _is.read(this.m_iRetCode, 2, true);

        // the prototype element tells the stream which element type to read
        if (null == cache_m_vecRetInfo) {
            // One default T_ShareRetInfo is enough to mark the element type for every later read.
            cache_m_vecRetInfo = new ArrayList<T_ShareRetInfo>();
            T_ShareRetInfo retInfo = new T_ShareRetInfo();
            cache_m_vecRetInfo.add(retInfo);
        }
        // Required read of tag 3; the cast to ArrayList<T_ShareRetInfo> is unchecked.
        this.m_vecRetInfo = (ArrayList<T_ShareRetInfo>) _is.read(
                cache_m_vecRetInfo, 3, true);
    }

    /**
     * Prints the four fields by name at indent level _level, the list included.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.m_strVersion, "m_strVersion");
        _ds.display(this.m_strQQuin, "m_strQQuin");
        _ds.display(this.m_iRetCode, "m_iRetCode");
        _ds.display(this.m_vecRetInfo, "m_vecRetInfo");
    }
}
