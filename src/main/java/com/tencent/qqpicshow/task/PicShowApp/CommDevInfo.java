/*
 * Carries three device strings as a JCE struct that can be written to and read back from a tagged
 * binary stream. writeTo and readFrom must use the same tags: 0 for qua, 1 for imei and 2 for
 * osver. The remaining methods compare, copy and print those fields.
 */
package com.tencent.qqpicshow.task.PicShowApp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class CommDevInfo extends JceStruct implements Cloneable
{
    public String className()
    {
        return "PicShowApp.CommDevInfo";
    }
    public String fullClassName()
    {
        return "com.tencent.qqpicshow.task.PicShowApp.CommDevInfo";
    }
    
    public CommDevInfo()
    {
        this.qua = "";
        this.imei = "";
        this.osver = "";
    }
    public CommDevInfo(String qua, String imei, String osver)
    {
        this.qua = qua;
        this.imei = imei;
        this.osver = osver;
    }
    
    public String getQua()
    {
        return qua;
    }
    public void setQua(String qua)
    {
        this.qua = qua;
    }
    
    public String getImei()
    {
        return imei;
    }
    public void setImei(String imei)
    {
        this.imei = imei;
    }
    
    public String getOsver()
    {
        return osver;
    }
    public void setOsver(String osver)
    {
        this.osver = osver;
    }
    
    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        CommDevInfo t = (CommDevInfo) o;
        // Compares the three strings pairwise through JceUtil.equals.
        return (JceUtil.equals(qua, t.qua) && JceUtil.equals(imei, t.imei) && JceUtil.equals(osver, t.osver));
    }
    
    public int hashCode()
    {
        try
        {
            throw new Exception("Need define key first!");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Object.clone gives a shallow copy, so the copy shares the same String references.
     */
    public Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            assert false;
        }
        return o;
    }
    
    /**
     * qua and imei are written without a null check, while osver is skipped when null. This
     * matches readFrom, which requires tags 0 and 1 and treats tag 2 as optional.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(qua, 0);
        _os.write(imei, 1);
        if (null != osver) {
            _os.write(osver, 2);
        }
    }
    
    /**
     * Overwrites all three fields in tag order. The reads for tags 0 and 1 are required; the read
     * for tag 2 is not.
     */
    public void readFrom(JceInputStream _is)
    {
        this.qua = _is.readString(0, true);
        this.imei = _is.readString(1, true);
        this.osver = _is.readString(2, false);
    }
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(qua, "qua");
        _ds.display(imei, "imei");
        _ds.display(osver, "osver");
    }
    
    /**
     * The flag is true for every field except the last. A field added at the end should take over
     * the false.
     */
    public void displaySimple(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(qua, true);
        _ds.displaySimple(imei, true);
        _ds.displaySimple(osver, false);
    }
    
    public String qua;
    public String imei;
    public String osver;
}
