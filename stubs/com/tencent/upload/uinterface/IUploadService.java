// Stands in for the upload SDK's IUploadService.
package com.tencent.upload.uinterface;

import com.tencent.upload.uinterface.data.AbstractUploadTask;

public interface IUploadService {
	/** The service as a task sees it while it runs itself (see Const.uploadTask). */
	interface IUploadServiceContext {
		/** Sends the task's file with its action's request; a null config uses the service's. */
		void send(AbstractUploadTask task, boolean deleteFileAfterUpload, IUploadConfig config);
	}
}
