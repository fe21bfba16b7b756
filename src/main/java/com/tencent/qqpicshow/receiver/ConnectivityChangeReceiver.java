/*
 * Shows a no-network toast when a broadcast arrives and the network is down, throttled by a static
 * timestamp shared by all instances.
 */
package com.tencent.qqpicshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.snslib.util.NetworkUtil;

import java.util.Calendar;

/**
 * 网络状态变化receiver，网络不可用时提示（5秒内最多提示一次）
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver{
    private static long lastToastTime = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        long nowTime = Calendar.getInstance().getTimeInMillis();

        // Math.abs also lets a toast through if the clock moved backwards. For example, a last
        // toast at 10000 ms and now 13000 ms gives 3000, which is not over 5000, so nothing is
        // shown.
        if(!NetworkUtil.isNetworkAvailable() && Math.abs(nowTime-lastToastTime)>5000) {
            Toast.makeText(context, "您当前网络不可用", 2000).show();
            lastToastTime = nowTime;
        }
	}
}
