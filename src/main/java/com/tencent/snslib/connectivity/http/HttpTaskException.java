package com.tencent.snslib.connectivity.http;

import com.tencent.base.Global;
import com.tencent.qqpicshow.R;
import com.tencent.snslib.task.TaskException;

/**
 * The failure of an HTTP task, with one of the codes below.
 */
public class HttpTaskException extends TaskException {

	public static final int NETWORK_NOT_AVAILABLE = 90001;
	public static final int CONNECTION_ERROR = 90002;
	public static final int CONNECTION_TIME_OUT = 90003;
	public static final int SERVER_ERROR = 90004;
	public static final int DOWNLOAD_ERROR = 90005;
	public static final int SAVE_DOWNLOAD_ERROR = 90006;

	public HttpTaskException(int errorCode) {
		super(errorCode, getErrorMessage(errorCode));
	}

	/** The text shown to the user for an error code; unknown codes read as a download error. */
	public static String getErrorMessage(int errorCode) {
		int resId;
		switch (errorCode) {
		case NETWORK_NOT_AVAILABLE:
			resId = R.string.msg_http_err_network_not_available;
			break;
		case CONNECTION_ERROR:
			resId = R.string.msg_http_err_connection_error;
			break;
		case CONNECTION_TIME_OUT:
			resId = R.string.msg_http_err_connection_time_out;
			break;
		case SERVER_ERROR:
			resId = R.string.msg_http_err_server_error;
			break;
		case SAVE_DOWNLOAD_ERROR:
			resId = R.string.msg_http_err_save_download_error;
			break;
		default:
			resId = R.string.msg_http_err_download_error;
			break;
		}
		return Global.getContext().getString(resId);
	}
}
