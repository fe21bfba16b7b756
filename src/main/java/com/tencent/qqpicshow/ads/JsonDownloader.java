/*
 * Requests ad JSON and ad images through the app's HTTP layer. obtainJson records a listener under
 * the request URL and queues an asynchronous request; the HTTP layer then calls handleFile with
 * that URL, which reads the body, hands it to the listener as a string and drops the mapping.
 * downloadImage skips images already stored locally and reports success or failure for the rest.
 */
package com.tencent.qqpicshow.ads;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.http.FileDownloadResult;
import com.tencent.qqpicshow.http.FileReqContext;
import com.tencent.qqpicshow.http.ReqHelper;
import com.tencent.qqpicshow.http.ScheduledExecutor;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

public class JsonDownloader implements FileReqContext.FileReqHandler {

    protected static final int BUFFER_SIZE = 0x1000; //4kb
    
    /**
     * Keyed by the URL actually requested, so the URL passed back to handleFile finds the listener
     * that asked for it; each URL holds one listener.
     */
    private HashMap<String, OnAdJsonObtainedListener> mUrlListenerMap = new HashMap<String, OnAdJsonObtainedListener>();

    @Override
    public void handleFile(String url, InputStream is, int errCode) {
        
        // A nonzero errCode reports null content; otherwise the whole stream is read and decoded
        // with the platform default charset before the listener is called.
        OnAdJsonObtainedListener listener = mUrlListenerMap.get(url);
        if (errCode != 0) {
            listener.onAdJsonObtained(null, errCode);
            mUrlListenerMap.remove(url);
        } else {
            try {
                byte[] body = getBytesFromStream(is);
                TSLog.d("len:" + body.length);
                if (body != null) {// 正常返回的话，把内容交给listener解析。
                    String content = new String(body);
                    if (listener != null) {
                        listener.onAdJsonObtained(content, errCode);
                        mUrlListenerMap.remove(url);
                    }
                }

            } catch (IOException e) {
                // A read failure, including memory exhaustion converted by getBytesFromStream,
                // reaches the listener as null content with the unchanged errCode.
                e.printStackTrace();
                if (listener != null) {
                    listener.onAdJsonObtained(null, errCode);
                }
                mUrlListenerMap.remove(url);
            }
        }
    }
    
    public void obtainJson(String url, OnAdJsonObtainedListener listener) {
        
        // Without a network nothing is requested and the listener is never called.
        if (NetworkUtil.isNetworkAvailable()) {
            String targUrl = url;
            
            // 根据当前版本号判断是正式服务器还是外网测试机服务器
            if (Configuration.isTestBuild()) {
                // The test URL is the one both mapped and requested, so handleFile looks the
                // listener up by that form.
                targUrl = AdsUtil.getDebugUrl(url);
            }
            if (!mUrlListenerMap.containsKey(listener)) {
                mUrlListenerMap.put(targUrl, listener);
            }
            FileReqContext req = new FileReqContext(targUrl);
            req.fileHandler = this;
            ScheduledExecutor.getInstance().requestAsync(req);
            
        }
    }
    
    public void downloadImage(final String url, final OnImageObtainedListener listener) {
        if (NetworkUtil.isNetworkAvailable()) {
            // Images already stored locally are not requested again and produce no callback, so
            // listeners hear only about actual downloads.
            if (!ResourceHelpManager.getInstance().existLocalUrl(url)) {
                ReqHelper.getInstance().requestResource(url, new Listener<FileDownloadResult>() {
                    @Override
                    public void onUpdate(FileDownloadResult d) {
                        TSLog.d("onUpdate, d.success:" + d.success + ",url:" + url);
                        if (listener != null) {
                            listener.onImageObtained(d.success);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Reads in 4 KB chunks until end of stream or until the current thread is interrupted, closing
     * the stream in every case; a null stream returns null and an OutOfMemoryError becomes an
     * IOException.
     */
    private byte[] getBytesFromStream(final InputStream is) throws IOException {
        byte[] responseBody = null;
        if (is != null) {
            try {
                long contentLength = BUFFER_SIZE;
                ByteArrayBuffer buffer = new ByteArrayBuffer((int) contentLength);
                try {
                    byte[] tmp = new byte[BUFFER_SIZE];
                    int l;
                    while ((l = is.read(tmp)) != -1 && !Thread.currentThread().isInterrupted()) {
                        buffer.append(tmp, 0, l);
                    }
                } finally {
                    is.close();
                }
                responseBody = buffer.toByteArray();
            } catch (OutOfMemoryError e) {
                System.gc();
                throw new IOException("File too large to fit into available memory");
            }
        }
        return responseBody;
    }

}
