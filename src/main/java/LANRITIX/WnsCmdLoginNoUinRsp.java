/*
 * Holds the reply, with an optional server public key under JCE tag 0 and an int id under tag 1,
 * and writeTo and readFrom must keep these tags matched. The int is written on every call, since
 * it cannot be null.
 */
package LANRITIX;

public final class WnsCmdLoginNoUinRsp extends com.qq.taf.jce.JceStruct implements Cloneable {

    /**
     * Shared prototype that tells the stream to decode tag 0 as bytes. It is built once, on the
     * first readFrom.
     */
    static byte[] cache_public_serverkey;
    public byte[] public_serverkey = null;

    public int uin_id = 0;

    public String className() {
        return "LANRITIX.WnsCmdLoginNoUinRsp";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.LANRITIX.WnsCmdLoginNoUinRsp";
    }

    public WnsCmdLoginNoUinRsp() {


    }

    public WnsCmdLoginNoUinRsp(byte[] public_serverkey, int uin_id) {
        this.public_serverkey = public_serverkey;
        this.uin_id = uin_id;
    }

    public byte[] getPublic_serverkey() {
        return public_serverkey;
    }

    public void setPublic_serverkey(byte[] public_serverkey) {
        this.public_serverkey = public_serverkey;
    }

    public int getUin_id() {
        return uin_id;
    }

    public void setUin_id(int uin_id) {
        this.uin_id = uin_id;
    }

    public boolean equals(Object o) {
        if (null != o) {
            WnsCmdLoginNoUinRsp t = (WnsCmdLoginNoUinRsp) o;
            return (
                com.qq.taf.jce.JceUtil.equals(public_serverkey, t.public_serverkey)
                    && com.qq.taf.jce.JceUtil.equals(uin_id, t.uin_id)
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
            // Shallow copy, so the clone shares the public_serverkey array with the original.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false; // impossible
        }
        return o;
    }

    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        if (null != public_serverkey) {
            _os.write(public_serverkey, 0);
        }
        // Written with no null check, so a zero id is still sent as tag 1.
        _os.write(uin_id, 1);
    }

    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (cache_public_serverkey == null) {
            cache_public_serverkey = (byte[]) new byte[1];
            ((byte[]) cache_public_serverkey)[0] = (byte) 0;
        }
        this.public_serverkey = (byte[]) _is.read(cache_public_serverkey, 0, false);

        // The current uin_id is passed as the default value, and false for required lets a reply
        // without tag 1 decode.
        this.uin_id = _is.read(uin_id, 1, false);
    }

    public void display(java.lang.StringBuilder _os, int _level) {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(public_serverkey, "public_serverkey");
        _ds.display(uin_id, "uin_id");
    }

    public void displaySimple(java.lang.StringBuilder _os, int _level) {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        // True marks that a separator follows the key, and the id is the last field.
        _ds.displaySimple(public_serverkey, true);
        _ds.displaySimple(uin_id, false);
    }

}
