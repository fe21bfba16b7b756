/* Stand-in for the JCE (TAF) codec's helpers: field equality as the generated structs use it. */
package com.qq.taf.jce;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JceUtil {
    /** byte arrays, lists and maps compare by content. */
    public static boolean equals(Object a, Object b) {
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        if (a instanceof List && b instanceof List) {
            List<?> la = (List<?>) a, lb = (List<?>) b;
            if (la.size() != lb.size()) {
                return false;
            }
            for (Iterator<?> i = la.iterator(), j = lb.iterator(); i.hasNext();) {
                if (!equals(i.next(), j.next())) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> ma = (Map<?, ?>) a, mb = (Map<?, ?>) b;
            if (ma.size() != mb.size()) {
                return false;
            }
            for (Map.Entry<?, ?> e : ma.entrySet()) {
                if (!mb.containsKey(e.getKey()) || !equals(e.getValue(), mb.get(e.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        return a == null ? b == null : a.equals(b);
    }
}
