// Stands in for the upload SDK's Const helpers that a task calls to run and check itself.
package com.tencent.upload.common;

import com.tencent.upload.uinterface.IUploadConfig;
import com.tencent.upload.uinterface.IUploadService;
import com.tencent.upload.uinterface.data.AbstractUploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Const {
	/** Sends the task through the service; a null config uses the service's. */
	public static void uploadTask(IUploadService.IUploadServiceContext context, AbstractUploadTask task,
			boolean deleteFileAfterUpload, IUploadConfig config) {
		context.send(task, deleteFileAfterUpload, config);
	}

	/** True for a non-empty JPEG, PNG or GIF file, judged by its header. */
	public static boolean verifyUploadFileDirectly(AbstractUploadTask task) {
		if (task.uploadFilePath == null || new File(task.uploadFilePath).length() == 0)
			return false;
		byte[] h = new byte[4];
		try {
			FileInputStream in = new FileInputStream(task.uploadFilePath);
			try {
				if (in.read(h) < 4)
					return false;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		return (h[0] == (byte) 0xFF && h[1] == (byte) 0xD8)
				|| (h[0] == (byte) 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G')
				|| (h[0] == 'G' && h[1] == 'I' && h[2] == 'F' && h[3] == '8');
	}
}
