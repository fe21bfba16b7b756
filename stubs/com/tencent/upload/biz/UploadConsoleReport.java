// Stands in for the upload SDK's UploadConsoleReport: writes the upload reports to the device log.
package com.tencent.upload.biz;

import android.util.Log;

import com.tencent.upload.uinterface.IUploadReport;
import com.tencent.upload.uinterface.data.Report;

public class UploadConsoleReport implements IUploadReport {
	private static final String TAG = "UploadConsoleReport";

	@Override
	public void onUploadReport(Report report) {
		Log.i(TAG, report.toString());
	}

	@Override
	public void openSessionReport(int errorCode, String detail, String ip, int port) {
		Log.i(TAG, "session " + ip + ":" + port + " " + errorCode + " " + detail);
	}

	@Override
	public void batchComplete() {
		Log.i(TAG, "batch complete");
	}
}
