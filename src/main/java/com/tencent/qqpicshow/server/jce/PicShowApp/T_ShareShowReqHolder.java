/*
 * Wraps one mutable T_ShareShowReq reference, null until assigned through the constructor or
 * field.
 */
package com.tencent.qqpicshow.server.jce.PicShowApp;

public final class T_ShareShowReqHolder {

    public T_ShareShowReq value;

    public T_ShareShowReqHolder() {
    }

    public T_ShareShowReqHolder(T_ShareShowReq value) {
        this.value = value;
    }

}
