/*
 * Wraps one CommDevInfo in a public mutable field, so a callee can replace the value its caller
 * sees.
 */
package com.tencent.qqpicshow.task.PicShowApp;

public final class CommDevInfoHolder
{
    public CommDevInfoHolder()
    {
    }
    
    public CommDevInfoHolder(CommDevInfo value)
    {
        this.value = value;
    }
    
    public CommDevInfo value;
}
