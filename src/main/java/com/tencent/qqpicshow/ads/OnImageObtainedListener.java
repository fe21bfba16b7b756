/*
 * Reports whether one image download from JsonDownloader succeeded.
 */
package com.tencent.qqpicshow.ads;

public interface OnImageObtainedListener {

    public void onImageObtained(boolean success);
}
