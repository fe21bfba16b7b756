/*
 * Combines several ResourceDownloadable items into one downloadable whose state is derived from
 * theirs. The subclass supplies the items through getDownloadableListImpl, called lazily the first
 * time getDownloadableList runs, and this object registers as a state listener on each item. Each
 * item update triggers onUpdate, which recomputes an aggregate percent or forwards errors.
 * startDownload cancels everything first, then starts only the items that report needing a
 * download.
 */
package com.tencent.qqpicshow.model.downloadable;

import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.snslib.statistics.TSLog;

import java.util.List;

/**
 * 复杂资源的下载，由一系列的简单资源组成，即这个是由一系列下载元组成
 *
 */
public abstract class BatchDownloadable extends Downloadable implements Listener<DownloadMsg> {

    protected List<ResourceDownloadable> mDownloadables = null;

    /**
     * 获取资源列表
     */
    public List<ResourceDownloadable> getDownloadableList() {
        // The list is built once. A null result leaves the field null, so the next call asks the
        // subclass again.
        if (mDownloadables == null) {
            TSLog.d("try get list. ");
            mDownloadables = getDownloadableListImpl();
            if (mDownloadables != null) {
                for (ResourceDownloadable d : mDownloadables) {
                    d.addStateListener(this);
                }
            }
        } else {
            TSLog.d("Already have list. ");
        }
        return mDownloadables;
    }

    /**
     * 返回列表资源之一是否正在下载
     */
    public boolean isSomeItemDownloading() {
        if (mDownloadables != null) {
            for (ResourceDownloadable d : mDownloadables) {
                int state = d.getDownloadState();
                // States 1 to 99 count as in progress; an item waiting in the downloader's queue
                // also counts.
                if (state > 0 && state < 100) {
                    TSLog.d("onUpdate:" + state + " d.url" + d.url);
                    return true;
                }
                if (ResourceDownloader.getInstance().isInQueue(d)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 返回资源文件是否需要下载
     */
    public boolean needDownload() {
        List<ResourceDownloadable> downloadList = getDownloadableList();
        if (downloadList != null) {
            for (int i = 0; i < downloadList.size(); i++) {
                if (downloadList.get(i).needDownload()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 开始下载
     */
    @Override
    public void startDownload() {

        // Cancelling first keeps a restart from queueing items twice.
        stopDownload();
        List<ResourceDownloadable> mDownloadAble = getDownloadableList();
        downloadSarted = true;
        if (mDownloadAble != null) {
            for (ResourceDownloadable d : mDownloadAble) {
                TSLog.d("start download %s url: " + d.url, this.toString());
                if (d.needDownload()) {
                    TSLog.d("DOWNLOADCHAIN");
                    d.startDownload();
                }
            }
        }
    }

    public boolean isDownloadStarted() {
        return downloadSarted;
    }

    public void setDownloadingState(boolean downloadStart) {
        downloadSarted = downloadStart;
    }

    @Override
    public void stopDownload() {
        // When the list has not been built yet, only the state is reset and downloadSarted is left
        // unchanged.
        if (mDownloadables == null) {
            setDownloadState(UNDOWNLOAD_STATE);
        } else {
            for (ResourceDownloadable d : mDownloadables) {
                ResourceDownloader.getInstance().cancelDownload(d);
            }
            setDownloadState(UNDOWNLOAD_STATE);
            downloadSarted = false;
        }
    }

    public abstract List<ResourceDownloadable> getDownloadableListImpl();

    /**
     * 资源的状态更新，判断是否下载完毕了
     * @param msg
     */
    @Override
    public void onUpdate(DownloadMsg msg) {
        // Each item contributes 100 to total and its own state to current. For example, items at
        // 100, 50 and 0 give 150 of 300, which is 50 percent.
        if (msg.isProgress()) {
            int total = 0;
            int current = 0;
            boolean allStoped = true;
            if (mDownloadables != null) {
                for (ResourceDownloadable d : mDownloadables) {
                    int currentState = d.getDownloadState();
                    if (currentState > 0 && currentState <= 100) {
                        allStoped = false;
                    }
                    total += 100;
                    current += currentState;
                }
            }
            // 已经停止了
            if (current == 0 && total != 0 || allStoped) {
                setDownloadState(UNDOWNLOAD_STATE);
            } else if (total == current) {
                setDownloadState(DOWNLOAD_FINISHED);
                downloadSarted = false;
            } else {
                // 有进度
                int state = (int) Math.ceil(current * 100 / (double) total);
                // Capped at 99 so that DOWNLOAD_FINISHED is signalled only by the exact total ==
                // current branch.
                if (state >= 100) {
                    state = 99;
                }
                setDownloadState(state);
            }
        } else if (msg.isError()) {
            // 如果是错误信息，那么就直接返回
            TSLog.d("notify download errror:");
            // Errors are forwarded unchanged, and the aggregate state is not recomputed for them.
            notifyDownloadMsg(msg);
        }
    }
}
