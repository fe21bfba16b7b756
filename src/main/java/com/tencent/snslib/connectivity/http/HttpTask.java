/*
 * Sends the request from buildRequest (a GET of url unless overridden) through a client built for
 * each run, with only the http scheme registered. A status outside 200-299 fails at once;
 * otherwise readResponse, which HttpDownloadTask overrides, hands the response to processResponse.
 * Each failure branch calls fail, which stores the HttpTaskException and returns null, so
 * postResult reports onTaskFailed.
 */
package com.tencent.snslib.connectivity.http;

import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.AbstractAsyncTask;
import com.tencent.snslib.util.NetworkUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * An HTTP request run on a worker thread. A 2xx answer goes to processResponse and its value is the
 * result; any other outcome fails the task with an HttpTaskException.
 */
public abstract class HttpTask<T> extends AbstractAsyncTask<T> {

	/**
	 * Milliseconds for RequestConfig: 15000 is 15 s to connect and 30000 is 30 s of silence while
	 * reading.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int SOCKET_TIMEOUT = 30000;

	public String url;

	/** Form arguments of the request. */
	protected List<NameValuePair> arguments = new ArrayList<NameValuePair>();

	protected HttpUriRequest buildRequest() {
		return new HttpGet(url);
	}

	protected abstract T processResponse(HttpResponse response) throws IOException;

	/** Turns a 2xx response into the result. */
	protected T readResponse(HttpResponse response) throws IOException {
		return processResponse(response);
	}

	@Override
	protected T run() {
		if (!NetworkUtil.isNetworkAvailable())
			return fail(HttpTaskException.NETWORK_NOT_AVAILABLE);
		RequestConfig config = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(SOCKET_TIMEOUT).build();
		// Plain HTTP only: the platform's own org.apache.http.conn.ssl classes hide httpclient's SSL factory.
		try (CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.setDefaultRequestConfig(config).build()) {
			HttpResponse response = client.execute(buildRequest());
			int status = response.getStatusLine().getStatusCode();
			// Only 2xx passes, so a 404 or 500 becomes SERVER_ERROR without the body being read.
			if (status < 200 || status >= 300) {
				TSLog.w("http " + status + ": " + url);
				return fail(HttpTaskException.SERVER_ERROR);
			}
			return readResponse(response);
		} catch (InterruptedIOException e) {
			TSLog.w("http timeout: " + url);
			return fail(HttpTaskException.CONNECTION_TIME_OUT);
		} catch (IOException e) {
			TSLog.w("http error: " + url + ", " + e);
			return fail(HttpTaskException.CONNECTION_ERROR);
		}
	}

	/**
	 * Returns null so callers can write return fail(code); in postResult the stored error outranks
	 * cancellation.
	 */
	protected T fail(int errorCode) {
		setErrorDetails(new HttpTaskException(errorCode));
		return null;
	}
}
