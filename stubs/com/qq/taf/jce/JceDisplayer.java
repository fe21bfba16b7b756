/* Stand-in for the JCE (TAF) codec's struct printer: display() puts one "name: value" line per field,
 * displaySimple() the values on one line split by '|'. */
package com.qq.taf.jce;

import java.util.Collection;
import java.util.Map;

public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    public void display(Object value, String name) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        sb.append(name).append(": ");
        append(value, true);
        sb.append('\n');
    }

    public void displaySimple(Object value, boolean separator) {
        append(value, false);
        if (separator) {
            sb.append('|');
        }
    }

    private void append(Object value, boolean full) {
        if (value instanceof byte[]) {
            sb.append(HexUtil.bytes2HexStr((byte[]) value));
        } else if (value instanceof JceStruct) {
            sb.append(full ? "{\n" : "{");
            if (full) {
                ((JceStruct) value).display(sb, level + 1);
            } else {
                ((JceStruct) value).displaySimple(sb, level + 1);
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            for (Object o : (Collection<?>) value) {
                append(o, full);
                sb.append(',');
            }
            sb.append(']');
        } else if (value instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                append(e.getKey(), full);
                sb.append('=');
                append(e.getValue(), full);
                sb.append(',');
            }
            sb.append('}');
        } else {
            sb.append(value);
        }
    }
}
