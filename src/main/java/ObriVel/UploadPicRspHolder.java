package ObriVel;

/**
 * This class implements a holder for a <code>UploadPicRsp</code> value.
 * 
 */
public final class UploadPicRspHolder {
    public UploadPicRspHolder() {
    }

    /**
     * Lets a callee hand back an UploadPicRsp through this shared box.
     */
    public UploadPicRspHolder(UploadPicRsp value) {
        this.value = value;
    }

    public UploadPicRsp value;
}
