/*
 * Callback that AdsTimer runs each time its scheduled interval elapses.
 */
package com.tencent.qqpicshow.ads;

public interface OnAdTimerArrivedListener {

    public void onAdTimerArrived(); 
    
}
