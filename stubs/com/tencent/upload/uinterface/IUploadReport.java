// Stands in for the upload SDK's IUploadReport: told of each finished upload and of an emptied queue.
package com.tencent.upload.uinterface;

import com.tencent.upload.uinterface.data.Report;

public interface IUploadReport {
	void onUploadReport(Report report);
	void openSessionReport(int errorCode, String detail, String ip, int port);
	void batchComplete();
}
