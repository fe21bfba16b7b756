// Stands in for the old Weibo SDK's AsyncWeiboRunner.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The Weibo API requests are answered on this machine, on a worker thread, and recorded in REQUESTS.
 * friendships/create (follow) needs a token and answers error 20506 for an account already followed; other
 * requests fail as unreachable.
 */
public class AsyncWeiboRunner {
	public static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();
	/** The uids followed so far. */
	public static final Set<String> FOLLOWED = new CopyOnWriteArraySet<String>();

	public void request(final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread("weibo-request") {
			@Override
			public void run() {
				REQUESTS.add(httpMethod + " " + url + " " + params);
				String token = params.get("access_token");
				if (!url.endsWith("/friendships/create.json")) {
					listener.onIOException(new IOException("unreachable: " + url));
				} else if (token == null || token.length() == 0) {
					listener.onError(new WeiboException("{\"error\":\"invalid_access_token\",\"error_code\":21332}"));
				} else if (!FOLLOWED.add(params.get("uid"))) {
					listener.onError(new WeiboException("{\"error\":\"already followed\",\"error_code\":20506}"));
				} else {
					listener.onComplete("{\"id\":" + params.get("uid") + "}");
				}
			}
		}.start();
	}
}
