// Stands in for the upload SDK's AbstractUploadResult: the base of the app's results.
package com.tencent.upload.uinterface.data;

public abstract class AbstractUploadResult {
	public int flowId;
}
