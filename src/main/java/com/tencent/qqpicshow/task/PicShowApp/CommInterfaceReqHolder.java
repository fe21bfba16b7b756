/*
 * Wraps one CommInterfaceReq in a public mutable field, so a callee can replace the value its
 * caller sees.
 */
package com.tencent.qqpicshow.task.PicShowApp;

public final class CommInterfaceReqHolder
{
    public CommInterfaceReqHolder()
    {
    }
    
    public CommInterfaceReqHolder(CommInterfaceReq value)
    {
        this.value = value;
    }
    
    public CommInterfaceReq value;
}
