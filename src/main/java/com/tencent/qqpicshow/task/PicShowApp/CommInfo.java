/*
 * Header for interface calls, encoded as a JCE struct holding a length, an account string and an
 * optional TokenInfo. writeTo always emits tag 0 but emits tags 1 and 2 only for non-null fields.
 * readFrom mirrors this by requiring only tag 0. The nested TokenInfo goes in as a struct at tag
 * 2.
 */
package com.tencent.qqpicshow.task.PicShowApp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 *  Interface数据头
 */
public final class CommInfo extends JceStruct implements Cloneable
{
    public String className()
    {
        return "PicShowApp.CommInfo";
    }
    public String fullClassName()
    {
        return "com.tencent.qqpicshow.task.PicShowApp.CommInfo";
    }
    
    /**
     * Token starts null, so a default header sends no tag 2 until setToken is called.
     */
    public CommInfo()
    {
        this.iInterfaceReqLen = 0L;
        this.sUin = "";
        this.Token = null;
    }
    public CommInfo(long iInterfaceReqLen, String sUin, TokenInfo Token)
    {
        this.iInterfaceReqLen = iInterfaceReqLen;
        this.sUin = sUin;
        this.Token = Token;
    }
    
    public long getIInterfaceReqLen()
    {
        return iInterfaceReqLen;
    }
    public void setIInterfaceReqLen(long iInterfaceReqLen)
    {
        this.iInterfaceReqLen = iInterfaceReqLen;
    }
    
    public String getSUin()
    {
        return sUin;
    }
    public void setSUin(String sUin)
    {
        this.sUin = sUin;
    }
    
    public TokenInfo getToken()
    {
        return Token;
    }
    public void setToken(TokenInfo Token)
    {
        this.Token = Token;
    }
    
    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        CommInfo t = (CommInfo) o;
        // Equality also covers the nested Token, through JceUtil.equals.
        return (JceUtil.equals(iInterfaceReqLen, t.iInterfaceReqLen) && JceUtil.equals(sUin, t.sUin) && JceUtil.equals(Token, t.Token));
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
     * Because writing tags 1 and 2 depends on null checks, the encoded size varies with which
     * fields are set.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(iInterfaceReqLen, 0);
        if (null != sUin) {
            _os.write(sUin, 1);
        }
        if (null != Token) {
            _os.write(Token, 2);
        }
    }
    /**
     * This is created on the first readFrom and shared by every CommInfo. It is handed to read for
     * tag 2, and the result is cast to TokenInfo.
     */
    static TokenInfo cache_Token;
    
    public void readFrom(JceInputStream _is)
    {
        // The current value is passed to read, which selects the long overload for tag 0.
        this.iInterfaceReqLen = _is.read(this.iInterfaceReqLen, 0, true);
        this.sUin = _is.readString(1, false);
        if (cache_Token == null) {
            cache_Token = new TokenInfo();
        }
        this.Token = (TokenInfo) _is.read(cache_Token, 2, false);
    }
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(iInterfaceReqLen, "iInterfaceReqLen");
        _ds.display(sUin, "sUin");
        _ds.display(Token, "Token");
    }
    
    public void displaySimple(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(iInterfaceReqLen, true);
        _ds.displaySimple(sUin, true);
        _ds.displaySimple(Token, false);
    }
    
    public long iInterfaceReqLen; //Jce长度
    public String sUin; //QQ号码
    public TokenInfo Token; //非/login必须
}
