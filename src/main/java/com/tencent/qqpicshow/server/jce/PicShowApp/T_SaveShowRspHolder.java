/*
 * Wraps one mutable T_SaveShowRsp reference, null until assigned through the constructor or the
 * public field.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

/***
 * 保存秀饰，返回包
 */
public final class T_SaveShowRspHolder {

    public T_SaveShowRsp value;

    public T_SaveShowRspHolder() {
    }

    public T_SaveShowRspHolder(T_SaveShowRsp value) {
        this.value = value;
    }

}
