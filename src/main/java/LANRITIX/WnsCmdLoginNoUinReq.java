/*
 * Carries a request with two optional fields, a client public key as bytes and a string id,
 * encoded in the JCE tagged format. writeTo puts the key under tag 0 and the id under tag 1, and
 * readFrom reads the same tags back, so the two methods must change together. display and
 * displaySimple render the same two fields for logs.
 */
package LANRITIX;

public final class WnsCmdLoginNoUinReq extends com.qq.taf.jce.JceStruct implements Cloneable {

    /**
     * Prototype array handed to the input stream so it decodes tag 0 as a byte array. It is shared
     * by all instances and built on the first readFrom.
     */
    static byte[] cache_public_clientkey;
    public byte[] public_clientkey = null;

    public String nouin_id = "";

    public String className() {
        return "LANRITIX.WnsCmdLoginNoUinReq";
    }

    public String fullClassName() {
        // Unlike className, this name does not follow the Java package of the class.
        return "com.tencent.wns.jce.LANRITIX.WnsCmdLoginNoUinReq";
    }

    public WnsCmdLoginNoUinReq() {


    }

    public WnsCmdLoginNoUinReq(byte[] public_clientkey, String nouin_id) {
        this.public_clientkey = public_clientkey;
        this.nouin_id = nouin_id;
    }

    public byte[] getPublic_clientkey() {
        return public_clientkey;
    }

    public void setPublic_clientkey(byte[] public_clientkey) {
        this.public_clientkey = public_clientkey;
    }

    public String getNouin_id() {
        return nouin_id;
    }

    public void setNouin_id(String nouin_id) {
        this.nouin_id = nouin_id;
    }

    public boolean equals(Object o) {
        if (null != o) {
            WnsCmdLoginNoUinReq t = (WnsCmdLoginNoUinReq) o;
            return (
                com.qq.taf.jce.JceUtil.equals(public_clientkey, t.public_clientkey)
                    && com.qq.taf.jce.JceUtil.equals(nouin_id, t.nouin_id)
            );
        } else {
            return false;
        }
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public java.lang.Object clone() {
        Object o = null;
        try {
            // Object.clone makes a shallow copy, so the clone and the original share the same
            // public_clientkey array.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false; // impossible
        }
        return o;
    }

    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        // A null field is left out of the stream, so a reader finds tag 0 absent rather than an
        // empty array.
        if (null != public_clientkey) {
            _os.write(public_clientkey, 0);
        }
        if (null != nouin_id) {
            _os.write(nouin_id, 1);
        }
    }

    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (cache_public_clientkey == null) {
            cache_public_clientkey = (byte[]) new byte[1];
            ((byte[]) cache_public_clientkey)[0] = (byte) 0;
        }
        // Both reads pass false for required, so a missing tag does not make decoding fail.
        this.public_clientkey = (byte[]) _is.read(cache_public_clientkey, 0, false);

        this.nouin_id = _is.readString(1, false);
    }

    public void display(java.lang.StringBuilder _os, int _level) {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(public_clientkey, "public_clientkey");
        _ds.display(nouin_id, "nouin_id");
    }

    public void displaySimple(java.lang.StringBuilder _os, int _level) {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        // The flag is true for every field but the last, marking where a separator follows.
        _ds.displaySimple(public_clientkey, true);
        _ds.displaySimple(nouin_id, false);
    }

}
