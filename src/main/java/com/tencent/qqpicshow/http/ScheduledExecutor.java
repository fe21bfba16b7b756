/*
 * Runs HTTP requests on a pool of three background threads and hands each response to its request
 * context. requestAsync builds a GET or POST from a BaseReqContext, adds gzip and cookie headers
 * and passes it to requestServer. requestServer borrows one of up to three shared HttpClients, and
 * once all three exist it picks the one with the fewest calls in progress. The context's
 * handleResponse then receives the response and elapsed milliseconds, or null on failure. Static
 * helpers detect gzip bodies and compute a string hash.
 */
package com.tencent.qqpicshow.http;

import android.net.Uri;

import com.tencent.snslib.statistics.TSLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ScheduledExecutor extends Observable {
    private static ScheduledExecutor _instance;

    private ScheduledExecutor() {
        executor = Executors.newScheduledThreadPool(THREAD_COUNT);
    }

    public static ScheduledExecutor getInstance() {
        if (_instance == null) {
            _instance = new ScheduledExecutor();
        }
        return _instance;
    }

    private List<String> inRquests = new ArrayList<String>();

    /**
     * Sets both the pool's thread count and the cap on cached HTTP clients; field initializers run
     * before the constructor body, so the pool sees 3.
     */
    private int THREAD_COUNT = 3;
    private ScheduledExecutorService executor;

    /**
     * The client's pending count is raised before execute and lowered in finally, so it counts
     * only calls under way; reading the body later in handleResponse is not included.
     */
    private HttpResponse requestServer(HttpUriRequest request, HttpContext localContext,
        RedirectHandler redirectHandler) throws IOException, ClientProtocolException {
        HttpResponse ret = null;
        WrapHttpClient httpClient = getFreeWrapHttpClient();
        httpClient.addPengdingTask();
        HttpClient realClient = httpClient.httpClient;
        try {
            if (redirectHandler != null) {
                ((DefaultHttpClient)realClient).setRedirectHandler(redirectHandler);
            }
            if (localContext != null) {
                ret = realClient.execute(request, localContext);
            } else {
                ret = realClient.execute(request);
            }
        } catch (ClientProtocolException cpe) {
            throw cpe;
        } catch (IOException e) {
            throw e;
        } finally {
            httpClient.desPengdingTask();
        }
        return ret;
    }

    List<WrapHttpClient> httpClientList = new ArrayList<WrapHttpClient>();

    /**
     * Creates a new client on each call until THREAD_COUNT clients exist, then reuses the least
     * busy one: pending counts of 2, 0 and 1 sort to 0, 1, 2, and the idle client is chosen.
     * Synchronized so two threads cannot both add a client past the cap.
     */
    public synchronized WrapHttpClient getFreeWrapHttpClient() {
        WrapHttpClient wh;
        if (httpClientList.size() == THREAD_COUNT) {
            //说明到达最大线程数了,按任务数进行排序，取最小的使用
            Collections.sort(httpClientList, new Comparator<WrapHttpClient>() {
                @Override
                public int compare(WrapHttpClient lhs, WrapHttpClient rhs) {
                    return lhs.getPendingTask() - rhs.getPendingTask();
                }
            });
            TSLog.d("client:"+httpClientList.get(0).getPendingTask());
            wh = httpClientList.get(0);
        } else {
            wh = new WrapHttpClient(createHttpClient());
            httpClientList.add(wh);
        }
        return wh;
    }

    /**
     * Runs r once after the given delay on the same pool used for requests.
     */
    public ScheduledFuture schedule(Runnable r, long miliseconds) {
        return executor.schedule(r, miliseconds, TimeUnit.MILLISECONDS);
    }

    /**
     * The returned future is discarded, so every outcome reaches the caller only through
     * context.handleResponse.
     */
    public void requestAsync(final BaseReqContext context) {

        executor.submit(new Callable<Uri>() {
            @Override
            public Uri call() throws Exception {
                boolean responded = false;
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    TSLog.d("start call");
                    long start = Calendar.getInstance().getTimeInMillis();

                    HttpContext localContext;

                    HttpUriRequest request;
                    {
                        localContext = new BasicHttpContext();
                    }

                    // Any method value other than GET is sent as POST; form parameters become a
                    // URL-encoded body only when postParams is non-null.
                    if (context.method == BaseReqContext.GET) {
                        HttpGet httpGet = new HttpGet(context.url);
                        request = httpGet;
                    } else {
                        HttpPost httpPost = new HttpPost(context.url);
                        if (context.postParams != null) {
                            HttpEntity httpEntity = new UrlEncodedFormEntity(context.postParams);
                            httpPost.setEntity(httpEntity);
                        }
                        request = httpPost;
                    }
                    TSLog.d("add cpploe amd gzip head");

                    // Because gzip is requested here, FileReqContext checks Content-Encoding and
                    // wraps the body in a GZIPInputStream.
                    request.addHeader(ACCEPT_ENCODING_TITLE, ACCEPT_ENCODING_GZIP);
                    if (context.cookies != null) {
                        request.addHeader("Cookie", context.genCookieString());
                    }

                    TSLog.d("request to server");
                    HttpResponse httpResponse = requestServer(request, localContext, null);
                    long end = Calendar.getInstance().getTimeInMillis();
                    TSLog.d("response from server");
                    // Set before handleResponse, so a RuntimeException thrown inside the handler
                    // is not followed by a second call with null.
                    responded = true;
                    context.handleResponse(httpResponse, end - start);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Network failures are reported as a null response with zero cost.
                    context.handleResponse(null,0);
                    TSLog.d("resource fail");
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    if (!responded) {
                        context.handleResponse(null,0);
                    }
                    TSLog.d("resource fail");
                }

                return null;
            }
        });
    }

    private static String ACCEPT_ENCODING_TITLE = "Accept-Encoding";

    private static String ACCEPT_ENCODING_GZIP = "gzip";

    /**
     * True for the first Content-Encoding header whose value equals gzip, ignoring case; values
     * such as x-gzip do not match, and headers that fail the test are logged.
     */
    public static boolean isGzipEncoding(HttpResponse httpResponse) {
        boolean result = false;
        Header[] h = httpResponse.getHeaders("Content-Encoding");
        if (h.length > 0) {
            for (int i = 0; i < h.length; i++) {
                Header item = h[i];
                if (item.getName().toLowerCase().equals("content-encoding")
                    && item.getValue().toLowerCase().equals("gzip")) {
                    return true;
                }
                TSLog.d(item.getName()+":"+item.getValue());
            }
        }
        return result;
    }

    /**
     * Multiply-by-33 string hash: each step adds the hash shifted left five plus the char, i.e.
     * hash*33 + char, wrapping on int overflow. Clearing the sign bit keeps the result
     * non-negative. For "a" (97): 5381*33 + 97 = 177670. skey must not be null.
     */
    public static int getGTK(String skey) {
        int beginHash = 5381;
        for (int i = 0; i < skey.length(); i++) {
            beginHash += (beginHash << 5) + skey.charAt(i);
        }
        return beginHash & 0x7fffffff;
    }

    /**
     * Wraps the body in a GZIPInputStream when the entity's Content-Encoding value contains gzip;
     * if the stream, the header or its value is null, the stream is returned as is.
     */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream responseStream = entity.getContent();
        if (responseStream == null) {
            return responseStream;
        }
        Header header = entity.getContentEncoding();
        if (header == null) {
            return responseStream;
        }
        String contentEncoding = header.getValue();
        if (contentEncoding == null) {
            return responseStream;
        }
        if (contentEncoding.contains("gzip")) {
            responseStream = new GZIPInputStream(responseStream);
        }
        return responseStream;
    }

    /**
     * Each client has 10-second connect and read timeouts, an 8192-byte socket buffer and no
     * stale-connection check. Only the http scheme on port 80 is registered, and the thread-safe
     * connection manager lets several pool threads share one client.
     */
    private HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, 80));
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, supportedSchemes);
        return new DefaultHttpClient(ccm, params);
    }
}
