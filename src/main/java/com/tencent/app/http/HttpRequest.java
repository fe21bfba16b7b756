/*
 * Wraps one GET or POST made with Apache HttpClient. start must run before execute, because
 * execute sends the request object that start builds. The constructor's flags shape the client
 * that execute builds for this single call. execute ends by calling the callback, when one is set,
 * with the outcome and the body's charset.
 */
package com.tencent.app.http;

import com.tencent.app.ResponseCallback;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

import java.nio.charset.Charset;

/**
 * One HTTP request: start() builds it, execute() (run by RequestRunner) sends it and hands the
 * answer to the callback.
 */
public class HttpRequest {

	private final boolean get;
	private final String url;
	private final String userAgent;
	private final byte[] postData;
	private final boolean followRedirects;
	private final boolean gzip;
	private final ResponseCallback callback;
	private HttpUriRequest request;

	public HttpRequest(boolean get, String url, String userAgent, byte[] postData, boolean followRedirects,
			boolean gzip, ResponseCallback callback) {
		this.get = get;
		this.url = url;
		this.userAgent = userAgent;
		this.postData = postData;
		this.followRedirects = followRedirects;
		this.gzip = gzip;
		this.callback = callback;
	}

	public void start() {
		if (get) {
			request = new HttpGet(url);
		} else {
			HttpPost post = new HttpPost(url);
			// A POST with null postData is sent without a body.
			if (postData != null)
				post.setEntity(new ByteArrayEntity(postData));
			request = post;
		}
		if (userAgent != null)
			request.setHeader("User-Agent", userAgent);
	}

	public void execute() {
		boolean succeed = false;
		byte[] data = null;
		String encoding = "UTF-8";
		// useSystemProperties takes proxy and similar settings from JVM system properties.
		HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties();
		if (!followRedirects)
			builder.disableRedirectHandling();
		if (!gzip)
			builder.disableContentCompression();
		// A new client for each call, closed by try-with-resources once the body has been read.
		try (CloseableHttpClient client = builder.build()) {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// A Content-Type that names no charset leaves encoding at UTF-8.
				Charset charset = ContentType.getOrDefault(entity).getCharset();
				if (charset != null)
					encoding = charset.name();
				data = EntityUtils.toByteArray(entity);
			}
			// A non-200 status such as 404 gives succeed false, yet data still holds the body that
			// was read.
			succeed = response.getStatusLine().getStatusCode() == 200 && data != null;
		} catch (Exception e) {
			// Any exception, including one while reading the body, clears data and leaves succeed
			// false.
			data = null;
		}
		if (callback != null)
			callback.onResponse(succeed, data, encoding);
	}
}
