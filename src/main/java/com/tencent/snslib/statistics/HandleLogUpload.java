/*
 * An upload component whose record is always empty and whose success hook does nothing.
 */
package com.tencent.snslib.statistics;

public class HandleLogUpload extends AbstractLogUpload {

	@Override
	public String getRecord() {
		return "";
	}

	@Override
	public void postSucess() {
	}

}
