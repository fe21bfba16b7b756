// Stands in for the upload SDK's Report of one finished upload.
package com.tencent.upload.uinterface.data;

public class Report {
	public final int flowId;
	/** 0 on success. */
	public final int retCode;
	public final String errMsg;
	public final long fileSize;
	public final long timeCost;

	public Report(int flowId, int retCode, String errMsg, long fileSize, long timeCost) {
		this.flowId = flowId;
		this.retCode = retCode;
		this.errMsg = errMsg;
		this.fileSize = fileSize;
		this.timeCost = timeCost;
	}

	@Override
	public String toString() {
		return "flowId=" + flowId + " retCode=" + retCode + " errMsg=" + errMsg + " fileSize=" + fileSize
				+ " timeCost=" + timeCost + "ms";
	}
}
