package ObriVel;

/**
 * This class implements a holder for a <code>UploadPicReq</code> value.
 * 
 */
public final class UploadPicReqHolder {
    public UploadPicReqHolder() {
    }

    public UploadPicReqHolder(UploadPicReq value) {
        this.value = value;
    }

    /**
     * Left null by the no-argument constructor until a caller assigns it.
     */
    public UploadPicReq value;
}
