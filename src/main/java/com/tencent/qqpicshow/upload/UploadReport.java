/*
 * Reports upload results for the upload library. Only upStatistics does anything: it logs the call
 * and sends one statistics record to the WNS access collector. The interface callbacks are left
 * empty.
 */
package com.tencent.qqpicshow.upload;

import com.tencent.snslib.statistics.TSLog;
import com.tencent.upload.uinterface.IUploadReport;
import com.tencent.upload.uinterface.data.Report;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;

public class UploadReport implements IUploadReport {

	@Override
	public void onUploadReport(Report report) {
	}

	@Override
	public void openSessionReport(int errorCode, String detail, String ip, int port) {
		// do nothing
	}

	@Override
	public void batchComplete() {
		// do nothing
	}
	
	/**
	 * Sizes are divided by 1000 and sorted into 100-unit buckets below 800, with 0-50 and 50-100
	 * at the low end. For example, reqSize 150000 gives 150 and "picshow.upload_100_200", while
	 * 900000 gives 900 and "picshow.upload_800up". The second argument is used as a start
	 * timestamp: field 12 gets the current time minus it. Any exception from building or
	 * collecting the record is swallowed, so reporting never breaks the upload path.
	 */
	public void upStatistics(int code, long timeConsuming, long reqSize) {
		TSLog.d("upload report," + "code:" + code 
                + ",startTime:" + timeConsuming + ",reqSize:"
                + reqSize);
		try {
			Statistic record = AccessCollector.getInstance().create();
			// Integer division truncates, so 49999 bytes gives 49 and still falls in the 0_50
			// bucket.
			long file_size = reqSize / 1000;
            if (file_size < 50) {
            	record.setValue(10, "picshow.upload_0_50");
            } else if (file_size < 100) {
            	record.setValue(10, "picshow.upload_50_100");
            } else if (file_size < 200) {
            	record.setValue(10, "picshow.upload_100_200");
            } else if (file_size < 300) {
            	record.setValue(10, "picshow.upload_200_300");
            } else if (file_size < 400) {
            	record.setValue(10, "picshow.upload_300_400");
            } else if (file_size < 500) {
            	record.setValue(10, "picshow.upload_400_500");
            } else if (file_size < 600) {
            	record.setValue(10, "picshow.upload_500_600");
            } else if (file_size < 700) {
            	record.setValue(10, "picshow.upload_600_700");
            } else if (file_size < 800) {
            	record.setValue(10, "picshow.upload_700_800");
            } else {
            	record.setValue(10, "picshow.upload_800up");
            }
            record.setValue(11, code);
            record.setValue(13, reqSize);
            record.setValue(14, 1);
            record.setValue(12, System.currentTimeMillis() - timeConsuming);
            AccessCollector.getInstance().collect(record);
		} catch (Exception e) {
		}
	}
}
