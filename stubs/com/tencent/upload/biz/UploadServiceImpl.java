// Stands in for the upload SDK's service (UploadServiceImpl).
// It runs tasks one at a time and sends each file to the app's server replacement over loopback. Wire format:
// one POST <upload.server>/upload per task (setting upload.server, default http://127.0.0.1:18080), body = the
// file's bytes, header X-Upload-Uin = the uin, header X-Upload-Desc = Base64 of the action's request
// (ProtocolUtil.pack: JCE, name String at tag 0, struct at tag 1; for pictures ObriVel.UploadPicReq: eUseType
// int tag 0, eFileType int tag 1 (0 png, 1 jpg, 2 gif), sClientip String tag 2). A 200 reply's body goes to
// the action: for pictures JCE UploadPicRsp, iCode int tag 0, sURL String tag 1, sShareURL String tag 2.
// Another status fails the task with it as the code.
package com.tencent.upload.biz;

import android.content.Context;
import android.util.Base64;

import com.tencent.upload.network.action.IUploadAction;
import com.tencent.upload.uinterface.IUploadConfig;
import com.tencent.upload.uinterface.IUploadLog;
import com.tencent.upload.uinterface.IUploadReport;
import com.tencent.upload.uinterface.IUploadService;
import com.tencent.upload.uinterface.data.AbstractUploadResult;
import com.tencent.upload.uinterface.data.AbstractUploadTask;
import com.tencent.upload.uinterface.data.Report;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadServiceImpl implements IUploadService.IUploadServiceContext {
	private static final String TAG = "UploadService";
	/** Codes of failures without a reply: the file fails its check; the request fails. */
	private static final int ERROR_FILE = -1, ERROR_NETWORK = -2;

	private static UploadServiceImpl instance;

	private final ExecutorService queue = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});
	private final AtomicInteger pending = new AtomicInteger();
	private IUploadConfig config;
	private IUploadLog log;
	private IUploadReport report;

	public static synchronized UploadServiceImpl getInstance() {
		if (instance == null)
			instance = new UploadServiceImpl();
		return instance;
	}

	public void init(Context context, IUploadConfig config, IUploadLog log, IUploadReport report) {
		this.config = config;
		this.log = log;
		this.report = report;
	}

	public void upload(final AbstractUploadTask task) {
		pending.incrementAndGet();
		queue.execute(new Runnable() {
			@Override
			public void run() {
				if (task.onVerifyUploadFile())
					task.onProcessUploadTask(UploadServiceImpl.this);
				else
					finish(task, ERROR_FILE, "invalid upload file " + task.uploadFilePath, null, 0, 0);
				if (pending.decrementAndGet() == 0 && report != null)
					report.batchComplete();
			}
		});
	}

	@Override
	public void send(AbstractUploadTask task, boolean deleteFileAfterUpload, IUploadConfig settings) {
		IUploadConfig c = settings != null ? settings : config;
		File file = new File(task.uploadFilePath);
		long total = file.length(), start = System.currentTimeMillis();
		int code = 0;
		String msg = null;
		AbstractUploadResult result = null;
		HttpURLConnection conn = null;
		try {
			IUploadAction action = task.onCreateUploadAction(deleteFileAfterUpload);
			byte[] desc = action.getRequestData();
			URL url = new URL(System.getProperty("upload.server", "http://127.0.0.1:18080") + "/upload");
			conn = (HttpURLConnection) url.openConnection();
			if (c != null) {
				conn.setConnectTimeout(c.getConnectTimeout() * 1000);
				conn.setReadTimeout(c.getDataTimeout() * 1000);
			}
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode((int) total);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("X-Upload-Uin", String.valueOf(task.iUin));
			conn.setRequestProperty("X-Upload-Desc", Base64.encodeToString(desc, Base64.NO_WRAP));
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				long sent = 0;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					sent += n;
					task.uploadTaskCallback.onUploadProgress(task, total, sent);
				}
			} finally {
				in.close();
				out.close();
			}
			int status = conn.getResponseCode();
			if (report != null)
				report.openSessionReport(status, conn.getResponseMessage(), url.getHost(), url.getPort());
			if (status == HttpURLConnection.HTTP_OK) {
				result = action.getResult(read(conn.getInputStream()));
			} else {
				code = status;
				msg = new String(read(conn.getErrorStream()), "UTF-8");
			}
		} catch (Exception e) {
			code = ERROR_NETWORK;
			msg = e.toString();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		if (code == 0 && deleteFileAfterUpload)
			file.delete();
		finish(task, code, msg, result, total, start);
	}

	private void finish(AbstractUploadTask task, int code, String msg, AbstractUploadResult result, long size,
			long start) {
		if (report != null)
			report.onUploadReport(new Report(task.flowId, code, msg, size,
					start == 0 ? 0 : System.currentTimeMillis() - start));
		if (code == 0) {
			if (log != null)
				log.d(TAG, "uploaded " + task.uploadFilePath);
			task.uploadTaskCallback.onUploadSucceed(task, result);
		} else {
			if (log != null)
				log.e(TAG, "upload failed " + code + ": " + msg);
			task.uploadTaskCallback.onUploadError(task, code, msg, task.getUploadTaskType());
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
		}
		return out.toByteArray();
	}
}
