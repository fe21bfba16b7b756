/*
 * Streams the body of a 2xx response 8 KB at a time into a sibling ".tmp" file, then deletes any
 * old target and renames the temporary file into place before processResponse builds the result.
 * Failures set an HttpTaskException code through fail, and a partly written file is deleted. init
 * must run before the task is pushed, because url and downloadFile start null.
 */
package com.tencent.snslib.connectivity.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Downloads url into a file, posting progress as it goes; processResponse runs once the whole body
 * is in the file. The file is written under a temporary name and renamed when complete.
 */
public abstract class HttpDownloadTask<T> extends HttpTask<T> {

	private File downloadFile;

	public HttpDownloadTask() {
	}

	protected void init(String url, File downloadFile) {
		this.url = url;
		this.downloadFile = downloadFile;
	}

	public File getDownloadFile() {
		return downloadFile;
	}

	@Override
	protected T readResponse(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null)
			return fail(HttpTaskException.DOWNLOAD_ERROR);
		// getContentLength is negative when the length is unknown; progress then reports the bytes
		// read so far as the total.
		int total = (int) entity.getContentLength();
		File tmp = new File(downloadFile.getPath() + ".tmp");
		File dir = tmp.getParentFile();
		if (dir != null)
			dir.mkdirs();
		InputStream in = entity.getContent();
		OutputStream out;
		try {
			out = new FileOutputStream(tmp);
		} catch (IOException e) {
			in.close();
			return fail(HttpTaskException.SAVE_DOWNLOAD_ERROR);
		}
		int done = 0;
		try {
			byte[] buffer = new byte[8192];
			int n;
			while (!isCancelled() && (n = in.read(buffer)) != -1) {
				try {
					out.write(buffer, 0, n);
				} catch (IOException e) {
					tmp.delete();
					return fail(HttpTaskException.SAVE_DOWNLOAD_ERROR);
				}
				done += n;
				postProgress(total < 0 ? done : total, done);
			}
		} catch (IOException e) {
			tmp.delete();
			return fail(HttpTaskException.DOWNLOAD_ERROR);
		} finally {
			out.close();
			in.close();
		}
		// A cancel between reads ends the loop, the partial file is dropped and null is returned
		// with no error set, so listeners get onTaskCancelled.
		if (isCancelled()) {
			tmp.delete();
			return null;
		}
		downloadFile.delete();
		if (!tmp.renameTo(downloadFile))
			return fail(HttpTaskException.SAVE_DOWNLOAD_ERROR);
		return processResponse(response);
	}
}
