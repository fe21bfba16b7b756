// Stands in for the upload SDK's IUploadAction: packs a task's request and reads the server's reply.
package com.tencent.upload.network.action;

import com.tencent.upload.uinterface.data.AbstractUploadResult;

public interface IUploadAction {
	byte[] getRequestData() throws Exception;
	AbstractUploadResult getResult(byte[] reply);
}
