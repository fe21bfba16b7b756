/*
 * Wraps one TokenInfo in a public mutable field for out-parameter style passing.
 */
package com.tencent.qqpicshow.task.PicShowApp;

public final class TokenInfoHolder
{
    public TokenInfoHolder()
    {
    }
    
    public TokenInfoHolder(TokenInfo value)
    {
        this.value = value;
    }
    
    public TokenInfo value;
}
