/*
 * Carries a share request as a Jce struct: version and uin strings, a list of T_KeyInfo entries,
 * and strings for picture URLs, description, title, summary and client IP. writeTo emits the nine
 * fields under tags 0 to 8, and readFrom reads them back in the same order, so the two methods
 * must change together. Decoding the list relies on a class-wide prototype list, built on the
 * first readFrom and shared by every instance afterwards.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class T_ShareShowReq extends JceStruct implements
        Cloneable {

    /**
     * Leaves every string empty and m_vecKeyInfo null until a setter or the public field assigns
     * it.
     */
    public T_ShareShowReq() {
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
     * 保存结果返回的key值
     */
    public ArrayList<T_KeyInfo> m_vecKeyInfo = null;

    /**
     * 图片URL
     */
    public String m_strPicUrl = "";

    /**
     * 原始图片URL
     */
    public String m_strSrcUrl = "";

    /**
     * QQ空间推荐描述 / 日志描述
     */
    public String m_strDesc = "";

    /**
     * QQ空间：推荐频道; 微信：消息标题
     */
    public String m_strTitle = "";

    /**
     * QQ空间页面摘要,customShareInfo
     */
    public String m_strSummary = "";
    
    /**
     * 客户端IP
     */

    public String m_strClientIp = "";

    /**
     * Stores each argument as given. The key list is kept by reference, so later changes to the
     * caller's list show through this request.
     */
    public T_ShareShowReq(String m_strVersion, String m_strQQuin,
            ArrayList<T_KeyInfo> m_vecKeyInfo, String m_strPicUrl,
            String m_strSrcUrl, String m_strDesc, String m_strTitle,
            String m_strSummary, String m_strClientIp) {
        this.m_strVersion = m_strVersion;
        this.m_strQQuin = m_strQQuin;
        this.m_vecKeyInfo = m_vecKeyInfo;
        this.m_strPicUrl = m_strPicUrl;
        this.m_strSrcUrl = m_strSrcUrl;
        this.m_strDesc = m_strDesc;
        this.m_strTitle = m_strTitle;
        this.m_strSummary = m_strSummary;
        this.m_strClientIp = m_strClientIp;
    }

    public String className() {
        return "PicShowApp.T_ShareShowReq";
    }

    public String fullClassName() {
        return "com.tencent.qqpicshow.server.jce.PicShowApp.T_ShareShowReq";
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

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<T_KeyInfo> getM_vecKeyInfo() {
        return m_vecKeyInfo;
    }

    public void setM_vecKeyInfo(ArrayList<T_KeyInfo> m_vecKeyInfo) {
        this.m_vecKeyInfo = m_vecKeyInfo;
    }

    public String getM_strPicUrl() {
        return m_strPicUrl;
    }

    public void setM_strPicUrl(String m_strPicUrl) {
        this.m_strPicUrl = m_strPicUrl;
    }

    public String getM_strSrcUrl() {
        return m_strSrcUrl;
    }

    public void setM_strSrcUrl(String m_strSrcUrl) {
        this.m_strSrcUrl = m_strSrcUrl;
    }

    public String getM_strDesc() {
        return m_strDesc;
    }

    public void setM_strDesc(String m_strDesc) {
        this.m_strDesc = m_strDesc;
    }

    public String getM_strTitle() {
        return m_strTitle;
    }

    public void setM_strTitle(String m_strTitle) {
        this.m_strTitle = m_strTitle;
    }

    public String getM_strSummary() {
        return m_strSummary;
    }

    public void setM_strSummary(String m_strSummary) {
        this.m_strSummary = m_strSummary;
    }

    public String getM_strClientIp() {
        return m_strClientIp;
    }

    public void setM_strClientIp(String m_strClientIp) {
        this.m_strClientIp = m_strClientIp;
    }

    /**
     * Compares all nine fields with JceUtil.equals in declaration order, the key list included; a
     * null argument fails the instanceof test.
     */
    public boolean equals(Object o) {
        if (!(o instanceof T_ShareShowReq))
            return false;

        T_ShareShowReq t = (T_ShareShowReq) o;
        return (JceUtil.equals(this.m_strVersion, t.m_strVersion))
                && (JceUtil.equals(this.m_strQQuin, t.m_strQQuin))
                && (JceUtil.equals(this.m_vecKeyInfo, t.m_vecKeyInfo))
                && (JceUtil.equals(this.m_strPicUrl, t.m_strPicUrl))
                && (JceUtil.equals(this.m_strSrcUrl, t.m_strSrcUrl))
                && (JceUtil.equals(this.m_strDesc, t.m_strDesc))
                && (JceUtil.equals(this.m_strTitle, t.m_strTitle))
                && (JceUtil.equals(this.m_strSummary, t.m_strSummary))
                && (JceUtil.equals(this.m_strClientIp, t.m_strClientIp));
    }

    /**
     * Prints a stack trace and returns 0 for every request, whatever its fields.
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
     * These tag numbers are the wire contract: readFrom must use the same tag for each field, and
     * the list goes under tag 2.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.m_strVersion, 0);
        _os.write(this.m_strQQuin, 1);
        _os.write(this.m_vecKeyInfo, 2);
        _os.write(this.m_strPicUrl, 3);
        _os.write(this.m_strSrcUrl, 4);
        _os.write(this.m_strDesc, 5);
        _os.write(this.m_strTitle, 6);
        _os.write(this.m_strSummary, 7);
        _os.write(this.m_strClientIp, 8);
    }

    /**
     * Static, so one prototype list serves every T_ShareShowReq instance once the first readFrom
     * has built it.
     */
    static ArrayList<T_KeyInfo> cache_m_vecKeyInfo = null;

    public void readFrom(JceInputStream _is) {
        this.m_strVersion = _is.readString(0, true);
        this.m_strQQuin = _is.readString(1, true);

        // the prototype element tells the stream which element type to read
        if (null == cache_m_vecKeyInfo) {
            // Holds a single default T_KeyInfo; only its element type matters to the read below.
            cache_m_vecKeyInfo = new ArrayList<T_KeyInfo>();
            T_KeyInfo keyInfo = new T_KeyInfo();
            cache_m_vecKeyInfo.add(keyInfo);
        }
        // Reads tag 2 as a required list; the unchecked cast matches the T_KeyInfo prototype
        // element.
        this.m_vecKeyInfo = (ArrayList<T_KeyInfo>) _is.read(
                cache_m_vecKeyInfo, 2, true);
        // Tags 3 to 8 follow the order used in writeTo, and each is read as a required string.
        this.m_strPicUrl = _is.readString(3, true);
        this.m_strSrcUrl = _is.readString(4, true);
        this.m_strDesc = _is.readString(5, true);
        this.m_strTitle = _is.readString(6, true);
        this.m_strSummary = _is.readString(7, true);
        this.m_strClientIp = _is.readString(8, true);
    }

    /**
     * Prints each field by name, the key list included, at the given indent level.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.m_strVersion, "m_strVersion");
        _ds.display(this.m_strQQuin, "m_strQQuin");
        _ds.display(this.m_vecKeyInfo, "m_vecKeyInfo");
        _ds.display(this.m_strPicUrl, "m_strPicUrl");
        _ds.display(this.m_strSrcUrl, "m_strSrcUrl");
        _ds.display(this.m_strDesc, "m_strDesc");
        _ds.display(this.m_strTitle, "m_strTitle");
        _ds.display(this.m_strSummary, "m_strSummary");
        _ds.display(this.m_strClientIp, "m_strClientIp");
    }
}
