/*
 * Request envelope holding a command name, a parameter string, a gzip flag, a byte payload,
 * optional device info and a data-type code, serialized as a JCE struct at tags 0 to 5. The type
 * code is kept as a plain int taken from CommDataType, so CommDataType.convert turns it back into
 * a constant. writeTo and readFrom must agree on tags and on which fields may be absent.
 */
package com.tencent.qqpicshow.task.PicShowApp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class CommInterfaceReq extends JceStruct implements Cloneable
{
    public String className()
    {
        return "PicShowApp.CommInterfaceReq";
    }
    public String fullClassName()
    {
        return "com.tencent.qqpicshow.task.PicShowApp.CommInterfaceReq";
    }
    
    /**
     * The type code defaults to CommDataType.Binary's value, 0, while CommInterfaceRsp defaults to
     * Json, 1.
     */
    public CommInterfaceReq()
    {
        this.cmd = "";
        this.params = "";
        this.gzip = 0;
        this.data = null;
        this.devinfo = null;
        this.dataType = CommDataType.Binary.value();
    }
    public CommInterfaceReq(String cmd, String params, int gzip, byte[] data, CommDevInfo devinfo, int dataType)
    {
        this.cmd = cmd;
        this.params = params;
        this.gzip = gzip;
        this.data = data;
        this.devinfo = devinfo;
        this.dataType = dataType;
    }
    
    public String getCmd()
    {
        return cmd;
    }
    public void setCmd(String cmd)
    {
        this.cmd = cmd;
    }
    
    public String getParams()
    {
        return params;
    }
    public void setParams(String params)
    {
        this.params = params;
    }
    
    public int getGzip()
    {
        return gzip;
    }
    public void setGzip(int gzip)
    {
        this.gzip = gzip;
    }
    
    public byte[] getData()
    {
        return data;
    }
    public void setData(byte[] data)
    {
        this.data = data;
    }
    
    public CommDevInfo getDevinfo()
    {
        return devinfo;
    }
    public void setDevinfo(CommDevInfo devinfo)
    {
        this.devinfo = devinfo;
    }
    
    public int getDataType()
    {
        return dataType;
    }
    public void setDataType(int dataType)
    {
        this.dataType = dataType;
    }
    
    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        CommInterfaceReq t = (CommInterfaceReq) o;
        // All six fields take part, including the payload bytes and the nested devinfo.
        return (JceUtil.equals(cmd, t.cmd) && JceUtil.equals(params, t.params) && JceUtil.equals(gzip, t.gzip) && JceUtil.equals(data, t.data) && JceUtil.equals(devinfo, t.devinfo) && JceUtil.equals(dataType, t.dataType));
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
     * cmd, params, gzip and dataType are always written, while data and devinfo are omitted when
     * null. A default request therefore sends only tags 0, 1, 2 and 5.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(cmd, 0);
        _os.write(params, 1);
        _os.write(gzip, 2);
        if (null != data) {
            _os.write(data, 3);
        }
        if (null != devinfo) {
            _os.write(devinfo, 4);
        }
        _os.write(dataType, 5);
    }
    static byte[] cache_data;
    static CommDevInfo cache_devinfo;
    static int cache_dataType;
    
    /**
     * Only tags 0 and 1 are read as required. The others may be absent, matching writeTo, which
     * can skip tags 3 and 4.
     */
    public void readFrom(JceInputStream _is)
    {
        this.cmd = _is.readString(0, true);
        this.params = _is.readString(1, true);
        this.gzip = _is.read(this.gzip, 2, false);
        // This one-byte template is created once and shared by all instances. It is passed to read
        // for tag 3, and the result is cast back to byte[].
        if (cache_data == null) {
            cache_data = (byte[]) new byte[1];
            ((byte[]) cache_data)[0] = 0;
        }
        this.data = (byte[]) _is.read(cache_data, 3, false);
        // The shared CommDevInfo instance is handed to read for tag 4, and the result is cast to
        // CommDevInfo.
        if (cache_devinfo == null) {
            cache_devinfo = new CommDevInfo();
        }
        this.devinfo = (CommDevInfo) _is.read(cache_devinfo, 4, false);
        // Passing the current dataType selects the int overload of read for tag 5.
        this.dataType = _is.read(this.dataType, 5, false);
    }
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(cmd, "cmd");
        _ds.display(params, "params");
        _ds.display(gzip, "gzip");
        _ds.display(data, "data");
        _ds.display(devinfo, "devinfo");
        _ds.display(dataType, "dataType");
    }
    
    public void displaySimple(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(cmd, true);
        _ds.displaySimple(params, true);
        _ds.displaySimple(gzip, true);
        _ds.displaySimple(data, true);
        _ds.displaySimple(devinfo, true);
        _ds.displaySimple(dataType, false);
    }
    
    public String cmd;
    public String params;
    public int gzip;
    public byte[] data; //分块压缩数
    public CommDevInfo devinfo; //设备信息
    public int dataType; //0-Binary|1-Json
}
