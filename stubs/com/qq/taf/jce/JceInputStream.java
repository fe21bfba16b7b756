/* Stand-in for the JCE (TAF) codec: reads the tagged encoding described in JceStruct. Fields are
 * looked up by tag in ascending order; unknown fields are skipped. An absent optional int keeps the
 * given value, an absent optional object reads as null; an absent required field throws. */
package com.qq.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
    private final ByteBuffer in;
    private String encoding = "UTF-8";

    public JceInputStream(byte[] data) {
        in = ByteBuffer.wrap(data);
    }

    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    /** Moves past the head of the field with this tag and returns its type; -1 if absent. */
    private int seek(int tag, boolean required) {
        while (in.hasRemaining()) {
            int start = in.position();
            int b = in.get() & 0xFF;
            int type = b & 0x0F;
            int t = b >> 4;
            if (t == 15) {
                t = in.get() & 0xFF;
            }
            if (type == JceStruct.STRUCT_END || t > tag) {
                in.position(start);
                break;
            }
            if (t == tag) {
                return type;
            }
            skip(type);
        }
        if (required) {
            throw new IllegalStateException("jce: required tag " + tag + " missing");
        }
        return -1;
    }

    private void skip(int type) {
        switch (type) {
        case JceStruct.BYTE: in.get(); break;
        case JceStruct.SHORT: in.getShort(); break;
        case JceStruct.INT: in.getInt(); break;
        case JceStruct.LONG: in.getLong(); break;
        case JceStruct.STRING1: { int n = in.get() & 0xFF; in.position(in.position() + n); break; }
        case JceStruct.STRING4: { int n = in.getInt(); in.position(in.position() + n); break; }
        // BYTES here is an int length followed by the raw bytes. The library's type 13
        // (SIMPLE_LIST) puts a BYTE head at tag 0 before the length, so bytes written by the
        // library are misread here.
        case JceStruct.BYTES: int n = read(0, 0, true); in.position(in.position() + n); break;
        case JceStruct.LIST:
        case JceStruct.MAP:
            int count = read(0, 0, true) * (type == JceStruct.MAP ? 2 : 1);
            for (int i = 0; i < count; i++) {
                skip(nextHead());
            }
            break;
        case JceStruct.STRUCT_BEGIN: skipToStructEnd(); break;
        case JceStruct.ZERO: break;
        // Types 4 and 5 (float and double) end up here and throw. The library reads and skips
        // them.
        default: throw new IllegalStateException("jce: bad type " + type);
        }
    }

    private int nextHead() {
        int b = in.get() & 0xFF;
        if (b >> 4 == 15) {
            in.get();
        }
        return b & 0x0F;
    }

    private void skipToStructEnd() {
        for (int type = nextHead(); type != JceStruct.STRUCT_END; type = nextHead()) {
            skip(type);
        }
    }

    private static IllegalStateException mismatch(int tag, int type) {
        return new IllegalStateException("jce: tag " + tag + " has unexpected type " + type);
    }

    public long read(long v, int tag, boolean required) {
        int type = seek(tag, required);
        switch (type) {
        case -1: return v;
        case JceStruct.ZERO: return 0;
        case JceStruct.BYTE: return in.get();
        case JceStruct.SHORT: return in.getShort();
        case JceStruct.INT: return in.getInt();
        case JceStruct.LONG: return in.getLong();
        default: throw mismatch(tag, type);
        }
    }

    public int read(int v, int tag, boolean required) {
        return (int) read((long) v, tag, required);
    }

    public String readString(int tag, boolean required) {
        int type = seek(tag, required);
        if (type == -1) {
            return null;
        }
        if (type != JceStruct.STRING1 && type != JceStruct.STRING4) {
            throw mismatch(tag, type);
        }
        byte[] b = new byte[type == JceStruct.STRING1 ? in.get() & 0xFF : in.getInt()];
        in.get(b);
        return new String(b, Charset.forName(encoding));
    }

    public byte[] read(byte[] proto, int tag, boolean required) {
        int type = seek(tag, required);
        if (type == -1) {
            return null;
        }
        if (type != JceStruct.BYTES) {
            throw mismatch(tag, type);
        }
        byte[] b = new byte[read(0, 0, true)];
        in.get(b);
        return b;
    }

    public JceStruct read(JceStruct proto, int tag, boolean required) {
        int type = seek(tag, required);
        if (type == -1) {
            return null;
        }
        if (type != JceStruct.STRUCT_BEGIN) {
            throw mismatch(tag, type);
        }
        JceStruct s;
        try {
            s = proto.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        s.readFrom(this);
        skipToStructEnd();
        return s;
    }

    /** The first element of proto gives the element type. */
    @SuppressWarnings("unchecked")
    public <T> List<T> read(List<T> proto, int tag, boolean required) {
        int type = seek(tag, required);
        if (type == -1) {
            return null;
        }
        if (type != JceStruct.LIST) {
            throw mismatch(tag, type);
        }
        int n = read(0, 0, true);
        List<T> list = new ArrayList<T>(n);
        for (int i = 0; i < n; i++) {
            list.add((T) readObject(proto.get(0), 0));
        }
        return list;
    }

    /** The first entry of proto gives the key and value types. */
    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> read(Map<K, V> proto, int tag, boolean required) {
        int type = seek(tag, required);
        if (type == -1) {
            return null;
        }
        if (type != JceStruct.MAP) {
            throw mismatch(tag, type);
        }
        Map.Entry<K, V> sample = proto.entrySet().iterator().next();
        int n = read(0, 0, true);
        Map<K, V> map = new HashMap<K, V>();
        for (int i = 0; i < n; i++) {
            K k = (K) readObject(sample.getKey(), 0);
            map.put(k, (V) readObject(sample.getValue(), 1));
        }
        return map;
    }

    private Object readObject(Object proto, int tag) {
        if (proto instanceof Integer) {
            return read(0, tag, true);
        } else if (proto instanceof Long) {
            return read(0L, tag, true);
        } else if (proto instanceof String) {
            return readString(tag, true);
        } else if (proto instanceof byte[]) {
            return read((byte[]) proto, tag, true);
        } else if (proto instanceof JceStruct) {
            return read((JceStruct) proto, tag, true);
        } else if (proto instanceof List) {
            return read((List<?>) proto, tag, true);
        } else if (proto instanceof Map) {
            return read((Map<?, ?>) proto, tag, true);
        }
        throw new IllegalArgumentException("jce: cannot read " + proto);
    }
}
