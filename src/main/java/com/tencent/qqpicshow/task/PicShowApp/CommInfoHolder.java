/*
 * Wraps one CommInfo in a public mutable field for out-parameter style passing.
 */
package com.tencent.qqpicshow.task.PicShowApp;

public final class CommInfoHolder
{
    public CommInfoHolder()
    {
    }
    
    public CommInfoHolder(CommInfo value)
    {
        this.value = value;
    }
    
    public CommInfo value;
}
