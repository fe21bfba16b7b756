/* Stand-in for the WUP attribute map: named values in the JCE encoding. Its bytes hold, at tag 0, a
 * JCE map from each name to the JCE bytes of its value (a string at tag 0). */
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UniAttribute {
    private Map<String, byte[]> values = new HashMap<String, byte[]>();

    public void decode(byte[] data) {
        Map<String, byte[]> proto = new HashMap<String, byte[]>();
        proto.put("", new byte[0]);
        values = new JceInputStream(data).read(proto, 0, true);
    }

    public Set<String> getKeySet() {
        return values.keySet();
    }

    /** The value of name, or null; a value that is not a string throws. */
    public Object get(String name) {
        byte[] b = values.get(name);
        return b == null ? null : new JceInputStream(b).readString(0, true);
    }
}
