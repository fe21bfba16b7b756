/*
 * Pairs an HttpClient with a count of requests on it, raised and lowered by callers; the counter
 * methods synchronize, so concurrent changes are not lost.
 */
package com.tencent.qqpicshow.http;

import org.apache.http.client.HttpClient;

/**
 * An HttpClient with the count of requests running on it.
 */
public class WrapHttpClient {
    public HttpClient httpClient;
    private int mPendingTask = 0;

    public WrapHttpClient(HttpClient client) {
        httpClient = client;
    }

    public synchronized void addPengdingTask() {
        mPendingTask++;
    }

    public synchronized void desPengdingTask() {
        mPendingTask--;
    }

    public synchronized int getPendingTask() {
        return mPendingTask;
    }
}
