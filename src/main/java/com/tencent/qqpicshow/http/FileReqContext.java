/*
 * Request context that turns a finished response into a single call to fileHandler with the url, a
 * content stream and an error code. A 200 response passes its body, wrapped in gzip decompression
 * when the server declares gzip, and closes it after the handler returns; every other outcome
 * passes a null stream.
 */
package com.tencent.qqpicshow.http;

import com.tencent.snslib.statistics.TSLog;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;

public class FileReqContext extends BaseReqContext {
    /**
     * Set by the first handleFile call, so the handler is never invoked a second time for this
     * request.
     */
    private boolean handled = false;

    public FileReqContext(String url) {
        this.url = url;
    }

    public FileReqHandler fileHandler;

    /**
     * 响应处理失败，data会为空
     */
    public interface FileReqHandler {
        void handleFile(String url, InputStream is, int errCode);
    }

    @Override
    public void handleResponse(HttpResponse httpResponse, long cost) {
        int errCode;
        try {
            errCode = 0;
            if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
                InputStream is = httpResponse.getEntity().getContent();
                if (ScheduledExecutor.isGzipEncoding(httpResponse)) {
                    is = new GZIPInputStream(is);
                }
                handleFile(is, errCode);
                if (is != null) {
                    is.close();
                }
            } else {
                // A non-200 status becomes the error code itself, e.g. 404; the constants below
                // are above any three-digit status, so the two kinds of code cannot be confused.
                if(httpResponse != null){
                    errCode = httpResponse.getStatusLine().getStatusCode();
                    TSLog.d("status code:"+httpResponse.getStatusLine().getStatusCode());
                }else{
                    errCode = ERROR_CODE_REPONSE_NULL;
                }
                TSLog.d("handle response fail");
                handleFile(null, errCode);
            }
        } catch (Exception e) {
            errCode = ERROR_CODE_EXCEPTION;
            handleFile(null, errCode);
        }
    }
    
    public static final int ERROR_CODE_REPONSE_NULL = 10000;
    public static final int ERROR_CODE_EXCEPTION = 10001;

    private void handleFile(InputStream is, int errCode) {
        if (!handled) {
            handled = true;
            if (fileHandler != null) {
                fileHandler.handleFile(url, is, errCode);
            }
        }
    }

}
