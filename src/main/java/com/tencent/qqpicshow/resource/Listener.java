package com.tencent.qqpicshow.resource;

/**
 * Callback that receives updates of type T.
 */
public interface Listener<T> {
    void onUpdate(T t);
}
