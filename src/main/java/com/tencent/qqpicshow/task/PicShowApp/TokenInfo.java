/*
 * Token bundle carried inside CommInfo: a type code, a raw byte key and an optional map from int
 * ids to further byte keys, serialized as a JCE struct at tags 0 to 2. writeTo and readFrom agree
 * that Type and Key are required and ext_key is optional. readFrom relies on static templates,
 * built once and shared by all instances, to describe the byte-array and map shapes to the reader.
 */
package com.tencent.qqpicshow.task.PicShowApp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *  非/login协议，所有Token信息
 */
public final class TokenInfo extends JceStruct implements Cloneable
{
    public String className()
    {
        return "PicShowApp.TokenInfo";
    }
    public String fullClassName()
    {
        return "com.tencent.qqpicshow.task.PicShowApp.TokenInfo";
    }
    
    /**
     * Both byte fields start null. Only ext_key is skipped by writeTo when null.
     */
    public TokenInfo()
    {
        this.Type = 0;
        this.Key = null;
        this.ext_key = null;
    }
    public TokenInfo(int Type, byte[] Key, Map<Integer, byte[]> ext_key)
    {
        this.Type = Type;
        this.Key = Key;
        this.ext_key = ext_key;
    }
    
    public int getType()
    {
        return Type;
    }
    public void setType(int Type)
    {
        this.Type = Type;
    }
    
    public byte[] getKey()
    {
        return Key;
    }
    public void setKey(byte[] Key)
    {
        this.Key = Key;
    }
    
    public Map<Integer, byte[]> getExt_key()
    {
        return ext_key;
    }
    public void setExt_key(Map<Integer, byte[]> ext_key)
    {
        this.ext_key = ext_key;
    }
    
    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        TokenInfo t = (TokenInfo) o;
        // Compares Type, the Key bytes and the ext_key map through JceUtil.equals.
        return (JceUtil.equals(Type, t.Type) && JceUtil.equals(Key, t.Key) && JceUtil.equals(ext_key, t.ext_key));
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
     * Type and Key are always written at tags 0 and 1. ext_key goes to tag 2 only when it is
     * non-null.
     */
    public void writeTo(JceOutputStream _os)
    {
        _os.write(Type, 0);
        _os.write(Key, 1);
        if (null != ext_key) {
            _os.write(ext_key, 2);
        }
    }
    static byte[] cache_Key;
    static Map<Integer, byte[]> cache_ext_key;
    
    /**
     * Reads in tag order. Tags 0 and 1 are required and tag 2 may be absent.
     */
    public void readFrom(JceInputStream _is)
    {
        this.Type = _is.read(this.Type, 0, true);
        if (cache_Key == null) {
            cache_Key = (byte[]) new byte[1];
            ((byte[]) cache_Key)[0] = 0;
        }
        this.Key = (byte[]) _is.read(cache_Key, 1, true);
        // Generic types are erased at run time. The single sample entry, key 0 mapped to a
        // one-byte array, is therefore the only run-time sign that keys are Integer and values are
        // byte[]. It is built once and shared.
        if (cache_ext_key == null) {
            cache_ext_key = new HashMap<Integer, byte[]>();
            Integer sampleKey = 0;
            byte[] sampleValue = (byte[]) new byte[1];
            ((byte[]) sampleValue)[0] = 0;
            cache_ext_key.put(sampleKey, sampleValue);
        }
        // The cast to Map<Integer, byte[]> is unchecked, so the element types come only from the
        // template above.
        this.ext_key = (Map<Integer, byte[]>) _is.read(cache_ext_key, 2, false);
    }
    public void display(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(Type, "Type");
        _ds.display(Key, "Key");
        _ds.display(ext_key, "ext_key");
    }
    
    public void displaySimple(StringBuilder _os, int _level)
    {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(Type, true);
        _ds.displaySimple(Key, true);
        _ds.displaySimple(ext_key, false);
    }
    
    public int Type;
    public byte[] Key;
    public Map<Integer, byte[]> ext_key;
}
