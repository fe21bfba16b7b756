/* Stand-in for the WNS client SDK's logger: writes to logcat while its logcat tracer is enabled. */
package com.tencent.wns.client;

import android.util.Log;

public class WnsClientLog {
    private static final WnsClientLog sInstance = new WnsClientLog();
    private volatile boolean logcat = true;

    public static WnsClientLog getInstance() {
        return sInstance;
    }

    public void setLogcatTracerEnabled(boolean enabled) {
        logcat = enabled;
    }

    private static void log(int priority, String tag, String msg, Throwable t) {
        if (sInstance.logcat) {
            Log.println(priority, tag, t == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(t));
        }
    }

    public static void v(String tag, String msg) { log(Log.VERBOSE, tag, msg, null); }
    public static void v(String tag, String msg, Throwable t) { log(Log.VERBOSE, tag, msg, t); }
    public static void d(String tag, String msg) { log(Log.DEBUG, tag, msg, null); }
    public static void d(String tag, String msg, Throwable t) { log(Log.DEBUG, tag, msg, t); }
    public static void i(String tag, String msg) { log(Log.INFO, tag, msg, null); }
    public static void i(String tag, String msg, Throwable t) { log(Log.INFO, tag, msg, t); }
    public static void w(String tag, String msg) { log(Log.WARN, tag, msg, null); }
    public static void w(String tag, String msg, Throwable t) { log(Log.WARN, tag, msg, t); }
    public static void e(String tag, String msg) { log(Log.ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable t) { log(Log.ERROR, tag, msg, t); }
}
