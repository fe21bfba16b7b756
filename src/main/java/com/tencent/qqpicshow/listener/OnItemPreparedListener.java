/*
 * Notification without arguments that an item is ready.
 */
package com.tencent.qqpicshow.listener;

public interface OnItemPreparedListener {

    void onItemPrepared();
}
