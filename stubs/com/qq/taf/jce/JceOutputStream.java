/* Stand-in for the JCE (TAF) codec: writes the tagged encoding described in JceStruct. */
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void head(int type, int tag) {
        if (tag < 15) {
            out.write(tag << 4 | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    private void raw(long v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (v >>> (i * 8)));
        }
    }

    public void write(long v, int tag) {
        if (v == 0) {
            head(JceStruct.ZERO, tag);
        } else if (v == (byte) v) {
            head(JceStruct.BYTE, tag);
            raw(v, 1);
        } else if (v == (short) v) {
            head(JceStruct.SHORT, tag);
            raw(v, 2);
        } else if (v == (int) v) {
            head(JceStruct.INT, tag);
            raw(v, 4);
        } else {
            head(JceStruct.LONG, tag);
            raw(v, 8);
        }
    }

    public void write(int v, int tag) {
        write((long) v, tag);
    }

    public void write(String s, int tag) {
        byte[] b = s.getBytes(Charset.forName("UTF-8"));
        if (b.length <= 0xFF) {
            head(JceStruct.STRING1, tag);
            raw(b.length, 1);
        } else {
            head(JceStruct.STRING4, tag);
            raw(b.length, 4);
        }
        out.write(b, 0, b.length);
    }

    /**
     * Writes the length and raw bytes straight after the head. The library writes an extra BYTE
     * head at tag 0 before the length.
     */
    public void write(byte[] b, int tag) {
        head(JceStruct.BYTES, tag);
        write(b.length, 0);
        out.write(b, 0, b.length);
    }

    public void write(JceStruct s, int tag) {
        head(JceStruct.STRUCT_BEGIN, tag);
        s.writeTo(this);
        head(JceStruct.STRUCT_END, 0);
    }

    public void write(Collection<?> list, int tag) {
        head(JceStruct.LIST, tag);
        write(list.size(), 0);
        for (Object o : list) {
            writeObject(o, 0);
        }
    }

    public void write(Map<?, ?> map, int tag) {
        head(JceStruct.MAP, tag);
        write(map.size(), 0);
        for (Map.Entry<?, ?> e : map.entrySet()) {
            writeObject(e.getKey(), 0);
            writeObject(e.getValue(), 1);
        }
    }

    private void writeObject(Object o, int tag) {
        if (o instanceof Integer || o instanceof Long) {
            write(((Number) o).longValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else {
            // Boolean, Byte, Short, Float, Double and arrays other than byte[] throw here. The
            // library's generic write encodes them.
            throw new IllegalArgumentException("jce: cannot write " + o);
        }
    }
}
