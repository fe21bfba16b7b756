package com.tencent.qqpicshow;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
