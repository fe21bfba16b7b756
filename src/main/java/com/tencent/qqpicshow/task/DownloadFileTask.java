/*
 * Downloads a URL into a cache file whose location HashCacheStorage derives from that URL, then
 * yields the file itself as the task result instead of parsing the response. execute queues the
 * task on the shared task manager and logs around the push.
 */
package com.tencent.qqpicshow.task;

import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.connectivity.http.HttpDownloadTask;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskManager;

import java.io.File;

import org.apache.http.HttpResponse;

public class DownloadFileTask extends HttpDownloadTask<File> {
    private String mUrl = null;

    public DownloadFileTask(String url) {
        super();
        mUrl = url;
        HashCacheStorage cacheFile = new HashCacheStorage(mUrl);
        init(url, cacheFile.getFile());
    }

    @Override
    protected File processResponse(HttpResponse response) {
        return getDownloadFile();
    }

    public void execute() {
        TSLog.d("before start download file:" + url);
        TaskManager.push(this);
        TSLog.d("after start download file:" + url);
    }

}
