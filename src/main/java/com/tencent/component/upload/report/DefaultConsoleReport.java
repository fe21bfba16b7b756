/*
 * Receives upload reports and batch-completion notices from UploadService and passes each one, as
 * text tagged with this class's full name, to T.e.
 */
package com.tencent.component.upload.report;

import com.tencent.component.upload.UploadService;
import com.tencent.component.util.T;

public class DefaultConsoleReport implements UploadService.OnReportCallback
{

    private static final String TAG = DefaultConsoleReport.class.getName();

    @Override
    public void onUploadReport(ReportObject report)
    {
        // The message is just report.toString(), so its content depends on ReportObject.
        T.e(TAG,report.toString());
    }

    @Override
    public void batchComplate()
    {
        T.e(TAG, "batch uplate complate");
    }

}
