package com.tencent.qqpicshow.http;

/**
 * Result of a file request: the url and whether the file was stored.
 */
public class FileDownloadResult {
    public boolean success;
    public String url;

    public FileDownloadResult(boolean success) {
        this.success = success;
    }
}
