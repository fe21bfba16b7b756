// Stands in for the upload SDK's Utility (its task types).
package com.tencent.upload.uinterface.protocol;

public class Utility {
	public enum UploadTaskType {
		PICSHOW
	}
}
