// Stands in for the part of the device's web engine that the app's campaign page needs, under Robolectric, whose
// own WebView shadow loads nothing: loadUrl of an http(s) address fetches it through the JVM (so the hosts file
// maps its host to the server replacement) and reports it on the main thread as the engine does: the
// WebViewClient's onPageStarted, then the page's <title> (the address where it has none, as on an error page) to
// the WebChromeClient's onReceivedTitle and through getTitle, then the WebViewClient's onPageFinished (each client
// where one is set). Other addresses (javascript:) are only recorded, as by Robolectric's shadow.
package hoststub;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

@Implements(WebView.class)
public class WebViewShadow extends ShadowWebView {
	private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	@RealObject
	private WebView real;
	private String title;

	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		if (!url.startsWith("http:") && !url.startsWith("https:"))
			return;
		Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> {
			if (getWebViewClient() != null)
				getWebViewClient().onPageStarted(real, url, null);
		});
		new Thread(() -> {
			String page = "";
			try (InputStream in = new URL(url).openStream()) {
				page = new String(in.readAllBytes(), UTF_8);
			} catch (IOException e) {
				// an error page, without a title
			}
			Matcher m = TITLE.matcher(page);
			String found = m.find() ? m.group(1).trim() : url;
			main.post(() -> {
				title = found;
				if (getWebChromeClient() != null)
					getWebChromeClient().onReceivedTitle(real, found);
				if (getWebViewClient() != null)
					getWebViewClient().onPageFinished(real, url);
			});
		}).start();
	}

	@Implementation
	protected String getTitle() {
		return title;
	}
}
