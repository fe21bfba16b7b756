/*
 * Carries the reply of an upload call as a JCE struct, holding a result code and two strings named
 * sURL and sShareURL. Encoding and decoding use tags 0, 1 and 2 in that order.
 */
package ObriVel;

/**
 * 后台上传接口的返回包
 */
public final class UploadPicRsp extends com.qq.taf.jce.JceStruct implements Cloneable {

    public int iCode = 0;

    public String sURL = "";

    public String sShareURL = "";

    public String className() {
        return "ObriVel.UploadPicRsp";
    }

    public String fullClassName() {
        return "ObriVel.UploadPicRsp";
    }

    public UploadPicRsp() {

    }

    public UploadPicRsp(int iCode, String sURL, String sShareURL) {
       this.iCode = iCode;
       this.sURL = sURL;
        this.sShareURL = sShareURL;
    }
    public int getICode() {
        return iCode;
    }

    public void setICode(int iCode) {
        this.iCode = iCode;
    }

    public String getSURL() {
        return sURL;
    }

    public void setSURL(String sURL) {
        this.sURL = sURL;
    }

    public boolean equals(Object o) {
        if (null != o) {
            UploadPicRsp t = (UploadPicRsp) o;
            return (
                com.qq.taf.jce.JceUtil.equals(iCode, t.iCode)
                    && com.qq.taf.jce.JceUtil.equals(sURL, t.sURL)
                    && com.qq.taf.jce.JceUtil.equals(sShareURL, t.sShareURL)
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
            // Shallow copy, but with an int and immutable strings the clone shares nothing that
            // can change.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false; // impossible
        }
        return o;
    }

    /**
     * The tags here must agree with readFrom: iCode is 0, sURL is 1 and sShareURL is 2. A null
     * string is left out.
     */
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(iCode, 0);
        if (null != sURL) {
            _os.write(sURL, 1);
        }
        if (null != sShareURL) {
            _os.write(sShareURL, 2);
        }
    }

    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // Passes the current iCode as the default and false for required, so a reply lacking tag 0
        // still decodes.
        this.iCode = _is.read(iCode, 0, false);
        // Strings are read with required false, which matches writeTo dropping them when null.
        this.sURL = _is.readString(1, false);
        this.sShareURL = _is.readString(2, false);
    }

    /**
     * Writes iCode and sURL with their names at the given indent level.
     */
    public void display(java.lang.StringBuilder _os, int _level) {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(iCode, "iCode");
        _ds.display(sURL, "sURL");
    }

}
