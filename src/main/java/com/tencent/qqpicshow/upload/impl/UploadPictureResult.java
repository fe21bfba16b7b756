/*
 * Holds the decoded reply fields, iCode and the two URLs, defaulting to 0 and empty strings.
 */
package com.tencent.qqpicshow.upload.impl;

import com.tencent.upload.uinterface.data.AbstractUploadResult;

public class UploadPictureResult extends AbstractUploadResult{

    public int iCode = 0;
    public String sURL = "";
    public String sShareURL = "";
}
