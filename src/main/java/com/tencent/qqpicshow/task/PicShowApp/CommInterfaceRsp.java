/*
 * Response envelope paired with CommInterfaceReq: a result code, a message, a gzip flag, a byte
 * payload and a data-type code, serialized as a JCE struct at tags 0 to 4. Unlike the request, it
 * has no device info, and writeTo writes every field with no null checks. readFrom requires tags 0
 * to 3 and treats only the type code at tag 4 as optional.
 */
package com.tencent.qqpicshow.task.PicShowApp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class CommInterfaceRsp extends JceStruct implements Cloneable
{
    public String className()
    {
        return "PicShowApp.CommInterfaceRsp";
    }
    public String fullClassName()
    {
        return "com.tencent.qqpicshow.task.PicShowApp.CommInterfaceRsp";
    }
    
    /**
     * The type code defaults to CommDataType.Json's value, 1, not Binary as in the request.
     */
    public CommInterfaceRsp()
    {
        this.code = 0;
        this.msg = "";
        this.gzip = 0;
        this.data = null;
        this.dataType = CommDataType.Json.value();
    }
    public CommInterfaceRsp(int code, String msg, int gzip, byte[] data, int dataType)
    {
        this.code = code;
        this.msg = msg;
        this.gzip = gzip;
        this.data = data;
        this.dataType = dataType;
    }
    
    public int getCode()
    {
        return code;
    }
    public void setCode(int code)
    {
        this.code = code;
    }
    
    public String getMsg()
    {
        return msg;
    }
    public void setMsg(String msg)
    {
        this.msg = msg;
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
        CommInterfaceRsp t = (CommInterfaceRsp) o;
        return (JceUtil.equals(code, t.code) && JceUtil.equals(msg, t.msg) && JceUtil.equals(gzip, t.gzip) && JceUtil.equals(data, t.data) && JceUtil.equals(dataType, t.dataType));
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
     * The tags differ from the request: dataType is tag 4 here, not 5, because there is no devinfo
     * field. Reading a response with the request's layout would misplace it.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(code, 0);
        _os.write(msg, 1);
        _os.write(gzip, 2);
        _os.write(data, 3);
        _os.write(dataType, 4);
    }
    static byte[] cache_data;
    static int cache_dataType;
    
    /**
     * Tags 0 to 3 are all read as required, so a stream without a payload at tag 3 fails here. The
     * request, by contrast, treats its payload as optional.
     */
    public void readFrom(JceInputStream _is)
    {
        this.code = _is.read(this.code, 0, true);
        this.msg = _is.readString(1, true);
        this.gzip = _is.read(this.gzip, 2, true);
        // Uses the same shared one-byte template as the request. It is created once, passed to
        // read for tag 3, and the result is cast to byte[].
        if (cache_data == null) {
            cache_data = (byte[]) new byte[1];
            ((byte[]) cache_data)[0] = 0;
        }
        this.data = (byte[]) _is.read(cache_data, 3, true);
        // dataType is the only optional read, and the current value picks the int overload.
        this.dataType = _is.read(this.dataType, 4, false);
    }
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(code, "code");
        _ds.display(msg, "msg");
        _ds.display(gzip, "gzip");
        _ds.display(data, "data");
        _ds.display(dataType, "dataType");
    }
    
    public void displaySimple(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(code, true);
        _ds.displaySimple(msg, true);
        _ds.displaySimple(gzip, true);
        _ds.displaySimple(data, true);
        _ds.displaySimple(dataType, false);
    }
    
    public int code;
    public String msg;
    public int gzip;
    public byte[] data; //分块压缩数
    public int dataType; //0-Binary|1-Json
}
