/* Stand-in for the JCE (TAF) codec: base of the generated structs.
 * Wire layout: each field is a head byte (tag << 4 | type; tag >= 15 puts 0xF0|type then a tag byte)
 * followed by its value, big-endian. Ints take the smallest width (ZERO has no value), strings a 1- or
 * 4-byte length, BYTES/LIST/MAP an int length at tag 0 then raw bytes / elements at tag 0 / keys at
 * tag 0 and values at tag 1; a nested struct sits between STRUCT_BEGIN and STRUCT_END. */
package com.qq.taf.jce;

public abstract class JceStruct {
    static final int BYTE = 0, SHORT = 1, INT = 2, LONG = 3, STRING1 = 6, STRING4 = 7, MAP = 8, LIST = 9,
            STRUCT_BEGIN = 10, STRUCT_END = 11, ZERO = 12, BYTES = 13;

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    public abstract void display(StringBuilder sb, int level);

    /** One-line form; structs without their own fall back to the full form. */
    public void displaySimple(StringBuilder sb, int level) {
        display(sb, level);
    }

    public byte[] toByteArray() {
        JceOutputStream os = new JceOutputStream();
        writeTo(os);
        return os.toByteArray();
    }
}
