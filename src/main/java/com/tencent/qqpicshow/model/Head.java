/*
 * Holds one head template: image names for its mask, display, thumbnail and focus pictures plus
 * facial landmark coordinates and a bounding rectangle, all filled in by HeadManager.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;

import com.tencent.qqpicshow.util.BitmapUtil;

public class Head {
  public int id;
  public String mask;
  public String display;
  public String thumb;
  public String focus;

  public float leftEyeX, leftEyeY;
  public float rightEyeX, rightEyeY;
  public float mouthX, mouthY;
  public int chinY;

  public int rectLeft, rectTop, rectRight, rectBottom;
  
  public Bitmap getMaskBitmap() {
    return getBitmap(mask);
  }
  
  public Bitmap getDisplayBitmap() {
    return getBitmap(display);
  }
  
  public Bitmap getThumbBitmap() {
    return getBitmap(thumb);
  }
  
  public Bitmap getFocusBitmap() {
    return getBitmap(focus);
  }
  
  /**
   * A null name gives null; otherwise the name is appended to a fixed head resource prefix and
   * loaded through BitmapUtil with its boolean option set.
   */
  private Bitmap getBitmap(String url) {
    return (url == null) ? 
        null 
      : BitmapUtil.getBitmapFromLocalWithUrl("http://res/head/" + url, true);
  }
  
  @Override
  public String toString() {
    return "id:" + id + ",eyeX:" + leftEyeX + ",eyeY:" + leftEyeY + ",mouthX:" + mouthX + ",mouthY:"
        + mouthY + ",url:" + display;
  }
}
