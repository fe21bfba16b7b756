/*
 * Simulates download progress by raising a ResourceDownloadable's state through a chain of
 * one-shot scheduled tasks, each of which schedules the next. startUpdate climbs in steps of 5 up
 * to MAX_PERCENT, and noNeedDownloadUpdate climbs in steps of 30 up to 100. The pending task is
 * kept in future, which stopUpdate cancels and clears.
 */
package com.tencent.qqpicshow.util;

import com.tencent.qqpicshow.http.ScheduledExecutor;
import com.tencent.qqpicshow.model.downloadable.ResourceDownloadable;

import java.util.concurrent.ScheduledFuture;

public class FakeProcessUpdater {
    public static final int MAX_PERCENT = 70;//模拟进度的上限
    ScheduledFuture future = null;
    private ResourceDownloadable mDownloadable;

    public FakeProcessUpdater(ResourceDownloadable resourceDownloadable) {
        mDownloadable = resourceDownloadable;
    }

    public synchronized void startUpdate() {
        future = ScheduledExecutor.getInstance().schedule(new Runnable() {

            @Override
            public void run() {
                synchronized (FakeProcessUpdater.this) {
                    // A tick that was waiting for the lock while stopUpdate cleared future finds
                    // null here, so it neither changes the state nor reschedules.
                    if (future == null) {
                        return;
                    }
                    int percent = mDownloadable.getDownloadState();
                    if (percent < MAX_PERCENT) {
                        // Example: 62 becomes 67, then 70 rather than 72; the next tick sees 70
                        // and stops.
                        mDownloadable.setDownloadState(percent + 5 <= MAX_PERCENT ? percent + 5 : MAX_PERCENT);
                        startUpdate();
                    } else {
                        stopUpdate();
                    }
                }
            }
        }, 100);
    }

    public void noNeedDownloadUpdate() {
        future = ScheduledExecutor.getInstance().schedule(new Runnable() {

            @Override
            public void run() {
                int percent = mDownloadable.getDownloadState();
                if (percent < 100) {
                    // Example: from 70, one tick gives 100, and the following tick stops.
                    mDownloadable.setDownloadState(percent + 30 <= 100 ? percent + 30 : 100);
                    noNeedDownloadUpdate();
                } else {
                    stopUpdate();
                }
            }
        }, 300);
    }

    public synchronized void stopUpdate() {
        if (future != null) {
            future.cancel(true);
            future = null;
        }
    }
}
