/*
 * Messages about download progress or errors. The static factories keep one instance per value in
 * SparseArrays, so repeated calls with the same value return the same object. Cached instances
 * keep fromId at -1; the three-argument constructor creates a message tagged with an item id.
 */
package com.tencent.qqpicshow.model.downloadable;

import android.util.SparseArray;

public class DownloadMsg
{
	public static final int ERROR_DOWNLOAD_HTTP_ERROR = 1;
	public static final int TYPE_PROGRESS = 1;
	public static final int TYPE_ERROR = 2;
	/**
	 * The caches are keyed by value and only grow; nothing shown removes entries.
	 */
	public static SparseArray<DownloadMsg> progressMsgs = new SparseArray<DownloadMsg>();
	public static SparseArray<DownloadMsg> errorMsgs = new SparseArray<DownloadMsg>();
	public int value;
	public int type;
	/** Id of the item the message is about; -1 means any. */
	public int fromId = -1;
	public boolean isProgress()
	{
		return type == TYPE_PROGRESS;
	}
	public boolean isError()
	{
		return type == TYPE_ERROR;
	}
	public DownloadMsg(int type, int value)
	{
		this.type = type;
		this.value = value;
	}
	public DownloadMsg(int fromId, int type, int value)
	{
		this(type, value);
		this.fromId = fromId;
	}
	public static DownloadMsg createProgressMsg(int progress)
	{
		// The first request for a value creates and stores the message, and later requests return
		// that same instance.
		DownloadMsg msg = progressMsgs.get(progress);
		if(msg == null)
		{
			msg = new DownloadMsg(TYPE_PROGRESS, progress);
			progressMsgs.put(progress, msg);
		}
		return msg;
	}
	public static DownloadMsg getErrorMsg(int errorNo)
	{
		// Uses the same cache-or-create pattern as createProgressMsg, but with the error cache and
		// TYPE_ERROR.
		DownloadMsg msg = errorMsgs.get(errorNo);
		if(msg == null)
		{
			msg = new DownloadMsg(TYPE_ERROR, errorNo);
			errorMsgs.put(errorNo, msg);
		}
		return msg;
	}
}
