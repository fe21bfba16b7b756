/*
 * Immutable record of one upload's outcome, with every value fixed at construction and printed as
 * one line by toString.
 */
package com.tencent.component.upload.report;

/**
 * What UploadService reports of one finished upload.
 */
public class ReportObject
{
    public final long uin;
    public final String filePath;
    /** 0 on success. */
    public final int retCode;
    public final String errMsg;
    /**
     * Milliseconds, the unit toString appends.
     */
    public final long timeCost;

    public ReportObject(long uin, String filePath, int retCode, String errMsg, long timeCost)
    {
        this.uin = uin;
        this.filePath = filePath;
        this.retCode = retCode;
        this.errMsg = errMsg;
        this.timeCost = timeCost;
    }

    @Override
    public String toString()
    {
        // A null errMsg prints as "null" through string concatenation.
        return "uin=" + uin + " file=" + filePath + " retCode=" + retCode + " errMsg=" + errMsg + " timeCost="
                + timeCost + "ms";
    }
}
