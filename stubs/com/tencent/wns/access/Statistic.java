/* Stand-in for the WNS client SDK's access statistics: one record of numbered fields. */
package com.tencent.wns.access;

import java.util.TreeMap;

public class Statistic {
    final TreeMap<Integer, Object> values = new TreeMap<Integer, Object>();

    public void setValue(int key, Object value) {
        values.put(key, value);
    }
}
