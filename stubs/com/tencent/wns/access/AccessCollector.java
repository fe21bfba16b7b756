/* Stand-in for the WNS client SDK's access statistics collector: collected records go to the client log. */
package com.tencent.wns.access;

import com.tencent.wns.client.WnsClientLog;

public class AccessCollector {
    private static final AccessCollector sInstance = new AccessCollector();

    public static AccessCollector getInstance() {
        return sInstance;
    }

    public Statistic create() {
        return new Statistic();
    }

    public void collect(Statistic record) {
        WnsClientLog.i("AccessCollector", "access " + record.values);
    }
}
