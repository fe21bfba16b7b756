/*
 * Wraps one mutable T_ShareRetInfo reference, null until assigned through the constructor or the
 * public field.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

/***
 * 分享返回信息
 */
public final class T_ShareRetInfoHolder {

    public T_ShareRetInfo value;

    public T_ShareRetInfoHolder() {
    }

    public T_ShareRetInfoHolder(T_ShareRetInfo value) {
        this.value = value;
    }

}
