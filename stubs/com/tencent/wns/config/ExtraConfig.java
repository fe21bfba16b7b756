/* Stand-in for the WNS client SDK's extra config: the network operator (MCC and MNC) of the device. */
package com.tencent.wns.config;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tencent.wns.client.WnsClient;

public class ExtraConfig {
    public static String readOperator() {
        TelephonyManager tm = (TelephonyManager) WnsClient.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getNetworkOperator();
    }
}
