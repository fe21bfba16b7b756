/*
 * Encodes the arguments of an upload call as a JCE struct, with the use type under tag 0, the file
 * type under tag 1 and a client IP string under tag 2. writeTo and readFrom follow the same tag
 * order. The two ints are always written, while the string is skipped when null.
 */
package ObriVel;

/**
 * 后台上传接口参数
 */
public final class UploadPicReq extends com.qq.taf.jce.JceStruct implements Cloneable {

    static int cache_eUseType;
    public int eUseType = 0;

    static int cache_eFileType;
    public int eFileType = 0;

    public String sClientip = "";

    public String className() {
        return "ObriVel.UploadPicReq";
    }

    public String fullClassName() {
        return "ObriVel.UploadPicReq";
    }

    public UploadPicReq() {


    }

    /**
     * Stores the string reference as given, and a null sClientip is allowed and simply omitted by
     * writeTo.
     */
    public UploadPicReq(int eUseType, int eFileType, String sClientip) {
        this.eUseType = eUseType;
        this.eFileType = eFileType;
        this.sClientip = sClientip;
    }

    public int getEUseType() {
        return eUseType;
    }

    public void setEUseType(int eUseType) {
        this.eUseType = eUseType;
    }

    public int getEFileType() {
        return eFileType;
    }

    public void setEFileType(int eFileType) {
        this.eFileType = eFileType;
    }

    public String getSClientip() {
        return sClientip;
    }

    public void setSClientip(String sClientip) {
        this.sClientip = sClientip;
    }

    public boolean equals(Object o) {
        if (null != o) {
            UploadPicReq t = (UploadPicReq) o;
            return (
                    com.qq.taf.jce.JceUtil.equals(eUseType, t.eUseType)
                            && com.qq.taf.jce.JceUtil.equals(eFileType, t.eFileType)
                            && com.qq.taf.jce.JceUtil.equals(sClientip, t.sClientip));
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
            // Shallow copy, but every field is an int or an immutable string, so the clone is
            // independent of the original.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false; // impossible
        }
        return o;
    }

    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        // Ints carry no null check, so a zero type is still written.
        _os.write(eUseType, 0);
        _os.write(eFileType, 1);
        if (null != sClientip) {
            _os.write(sClientip, 2);
        }
    }

    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // Each int read passes its current value as the default and false as required, so a
        // missing tag does not fail decoding.
        this.eUseType = _is.read(eUseType, 0, false);
        this.eFileType = _is.read(eFileType, 1, false);
        this.sClientip = _is.readString(2, false);
    }

    /**
     * Renders all three fields with their names at the given indent level, for logs.
     */
    public void display(java.lang.StringBuilder _os, int _level) {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(eUseType, "eUseType");
        _ds.display(eFileType, "eFileType");
        _ds.display(sClientip, "sClientip");
    }

}
