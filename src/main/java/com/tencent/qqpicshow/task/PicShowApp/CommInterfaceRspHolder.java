/*
 * Wraps one CommInterfaceRsp in a public mutable field, so a callee can replace the value its
 * caller sees.
 */
package com.tencent.qqpicshow.task.PicShowApp;

public final class CommInterfaceRspHolder
{
    public CommInterfaceRspHolder()
    {
    }
    
    public CommInterfaceRspHolder(CommInterfaceRsp value)
    {
        this.value = value;
    }
    
    public CommInterfaceRsp value;
}
