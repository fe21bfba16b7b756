/*
 * Wraps one mutable T_ShareShowRsp reference, null until assigned through the constructor or
 * field.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

public final class T_ShareShowRspHolder {

    public T_ShareShowRsp value;

    public T_ShareShowRspHolder() {
    }

    public T_ShareShowRspHolder(T_ShareShowRsp value) {
        this.value = value;
    }

}
