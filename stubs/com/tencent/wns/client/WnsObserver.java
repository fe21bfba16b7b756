/* Stand-in for the WNS client SDK: the callbacks an observer of the client's events implements. */
package com.tencent.wns.client;

import android.os.Message;

import java.util.Map;

public abstract class WnsObserver {
    public abstract void onWnsHeartbeat(int eventCode, long timeCost);

    public abstract void onServiceConnected(long uin);

    public abstract void onServerLoginFailed(long event, int result);

    public abstract void onAuthFailed(String serverReason, int actionOnFail);

    public abstract void onOtherEvent(Message msg);

    public abstract void onServerStateUpdate(int state, int subCode);

    public abstract void onSuicideTime(int delay);

    public abstract void onInternalError(int code);

    public abstract void onExpVersionLimit(int errorCode, String versionTips, String url);

    /** Config pushed by the server: each main key maps to a UniAttribute of named values. */
    public abstract void onConfigUpdate(Map<String, byte[]> configDatas);
}
