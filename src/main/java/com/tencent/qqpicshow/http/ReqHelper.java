/*
 * Downloads remote files into the hash cache, with a semaphore limiting how many are in progress.
 * Callers register a listener per url through requestResource, which queues the url in
 * downloadList. tryAddToExcutor takes a permit for each url it hands to ScheduledExecutor as a
 * FileReqContext whose handler is this object. handleFile writes the stream to a temporary file
 * and converts it into the url's cache entry. notifyRequestResult then delivers the result to
 * every listener waiting on that url, returns the permit and dispatches more queued urls.
 */
package com.tencent.qqpicshow.http;

import android.text.TextUtils;

import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.task.DownloadFileTask;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.cache.storage.RandomStorage;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * 用于辅助http请求的工具类
 */
public class ReqHelper implements FileReqContext.FileReqHandler {
    /**
     * Number of semaphore permits, so no more than this many dispatched downloads await completion
     * at once.
     */
    public static final int MAX_DOWNLOADING_COUNT = 4;
    private static ReqHelper _instance = null;

    /**
     * Lazily created singleton; the synchronized accessor keeps two threads from creating separate
     * instances, each with its own queue and permit pool.
     */
    public static synchronized ReqHelper getInstance() {
        if (_instance == null) {
            _instance = new ReqHelper();
        }
        return _instance;
    }

    private ReqHelper() {
        init();
    }

    private void init() {

    }

    /**
     * Listeners waiting per url, created on the first request and guarded by the ReqHelper lock; a
     * url's list is emptied each time a result for it is delivered.
     */
    private Map<String, List<Listener<FileDownloadResult>>> listeners = null;
    /**
     * One permit per in-flight download: taken in tryAddToExcutor and returned by
     * notifyRequestResult when called with release set.
     */
    Semaphore mDownloadingCount = new Semaphore(MAX_DOWNLOADING_COUNT);
    /**
     * Urls waiting for a permit, front first; a url leaves this list when it is dispatched, not
     * when its download ends.
     */
    public List<String> downloadList = Collections.synchronizedList(new LinkedList<String>());

    public void requestResource(String url, Listener<FileDownloadResult> callback) {
        requestResource(url, callback, false);
    }

    /**
     * The listener is registered before the url is queued, so it is already in place when the
     * download completes. Only urls still waiting in downloadList are de-duplicated: a second
     * request for a waiting url just adds a listener, while a url already dispatched is queued
     * again and fetched a second time.
     */
    public synchronized void requestResource(String url, Listener<FileDownloadResult> callback,
        boolean insetToFIrst) {
        TSLog.d("requestResource:"+url);
        if (listeners == null) {
            listeners = new HashMap<String, List<Listener<FileDownloadResult>>>();
        }
        if (!listeners.containsKey(url)) {
            listeners.put(url, new ArrayList<Listener<FileDownloadResult>>());
        }
        listeners.get(url).add(callback);

        if (!downloadList.contains(url)) {
            // Index 0 makes this url the next one dispatched when a permit frees up; a url already
            // in the queue is not moved.
            if (insetToFIrst) {
                downloadList.add(0, url);
            } else {
                downloadList.add(url);
            }
        }
        // Dispatches at once if a permit is free; otherwise the url waits until a finished
        // download releases one.
        tryAddToExcutor();
    }

    /**
     * 尝试增加到scheduleExecutor上
     */
    public void tryAddToExcutor() {
        // Holding the list's own lock keeps the size check and remove(0) together against other
        // threads. Dispatch stops when the list empties or tryAcquire fails, so with four permits
        // and ten queued urls, four are sent and six wait; each completion releases a permit and
        // calls back here to send the next.
        TSLog.d("try add excutor");
        synchronized (downloadList) {
            TSLog.d("download list sync");
            while (downloadList.size() > 0) {
                //请求任务还是会从列表中移除，是否下载成功通过事件的方式来知道
                boolean canDownload = mDownloadingCount.tryAcquire();
                if (!canDownload) {
                    break;
                }
                TSLog.d("mDownloadingCount acquire");
                // Removed only after a permit is held, so a url never leaves the queue without a
                // download slot.
                String url = downloadList.remove(0);
                FileReqContext req = new FileReqContext(url);
                // With this helper as handler, the request's outcome arrives in handleFile on an
                // executor thread.
                req.fileHandler = this;
                ScheduledExecutor.getInstance().requestAsync(req);
            }
        }
    }

    /**
     * Only a url still waiting in the queue can be cancelled; its listeners receive a failed
     * result. No permit is returned because a queued url never took one, and a url already
     * dispatched is not affected.
     */
    public synchronized void cancelRequest(String url) {
        if (TextUtils.isEmpty(url))
            return;

        if (downloadList.contains(url)) {
            downloadList.remove(url);
            notifyRequestResult(url, false, false);
        }
    }

    /**
     * Fixed list of resource addresses used only by the two test methods below.
     */
    public String[] urls = {
            "http://appimg.qq.com/picitem/50x50_v_1.png",
            "http://appimg.qq.com/picitem/bicideai0314_v_1.svg",
            "http://appimg.qq.com/picitem/chuangkoutie0314_v_1.svg",
            "http://appimg.qq.com/picitem/fenhongjiaren20130313_v_1.svg",
            "http://appimg.qq.com/picitem/fenhongjiaren20130313fang_v_1.svg",
            "http://appimg.qq.com/picitem/fenhongjiaren20130313heng_v_1.svg",
            "http://appimg.qq.com/picitem/fenhongjiaren20130313slt_v_1.png",
            "http://appimg.qq.com/picitem/geilimeiyitian0314_v_1.svg",
            "http://appimg.qq.com/picitem/goodluck0314_v_1.svg",
            "http://appimg.qq.com/picitem/hongbizi0313_v_1.png",
            "http://appimg.qq.com/picitem/hongbizi0313_v_1.svg",
            "http://appimg.qq.com/picitem/ieat0314_v_1.svg",
            "http://appimg.qq.com/picitem/jiandanniuzai0313_v_1.png",
            "http://appimg.qq.com/picitem/jiandanniuzai0313fang_v_1.png",
            "http://appimg.qq.com/picitem/jiandanniuzai0313heng_v_1.png",
            "http://appimg.qq.com/picitem/jiandanniuzai0314slt_v_1.png",
            "http://appimg.qq.com/picitem/jiangzhuang0314_v_1.svg",
            "http://appimg.qq.com/picitem/jianjiandandan0313_v_2.png",
            "http://appimg.qq.com/picitem/jianjiandandan0313fang_v_1.png",
            "http://appimg.qq.com/picitem/jianjiandandan0313heng_v_1.png",
            "http://appimg.qq.com/picitem/jianjiandandan0313slt_v_1.png",
            "http://appimg.qq.com/picitem/jingzhiluguo0314_v_1.svg",
            "http://appimg.qq.com/picitem/lansediaopai0313_v_1.png",
            "http://appimg.qq.com/picitem/lansediaopai0313_v_1.svg",
            "http://appimg.qq.com/picitem/lomohuaijiu20130313_v_1.png",
            "http://appimg.qq.com/picitem/lomohuaijiu20130313fang_v_1.png",
            "http://appimg.qq.com/picitem/lomohuaijiu20130313heng_v_1.png",
            "http://appimg.qq.com/picitem/lomohuaijiu20130313slt_v_1.png",
            "http://appimg.qq.com/picitem/love0314_v_1.svg",
            "http://appimg.qq.com/picitem/maorongrong0314slt_v_3.png",
            "http://appimg.qq.com/picitem/maorongrong20130314_v_1.svg",
            "http://appimg.qq.com/picitem/munaiyi_v_1.svg",
            "http://appimg.qq.com/picitem/munaiyi0313_v_1.png",
            "http://appimg.qq.com/picitem/niub0314_v_1.svg",
            "http://appimg.qq.com/picitem/qiegexiaoguo20130313_v_1.png",
            "http://appimg.qq.com/picitem/qiegexiaoguo20130313fang_v_1.png",
            "http://appimg.qq.com/picitem/qiegexiaoguo20130313heng_v_1.png",
            "http://appimg.qq.com/picitem/qiegexiaoguo20130313slt_v_1.png",
            "http://appimg.qq.com/picitem/qingrenjie0314_v_1.svg",
            "http://appimg.qq.com/picitem/qingshuangxinqing0313_v_2.png",
            "http://appimg.qq.com/picitem/qingshuangxinqing0313fang_v_1.png",
            "http://appimg.qq.com/picitem/qingshuangxinqing0313heng_v_1.png",
            "http://appimg.qq.com/picitem/qingshuangxinqing0313slt_v_1.png",
            "http://appimg.qq.com/picitem/qingxinhuaduo0313_v_2.png",
            "http://appimg.qq.com/picitem/qingxinhuaduo0313fang_v_1.png",
            "http://appimg.qq.com/picitem/qingxinhuaduo0313heng_v_1.png",
            "http://appimg.qq.com/picitem/qingxinhuaduo0313slt_v_1.png",
            "http://appimg.qq.com/picitem/sale0314_v_1.svg",
            "http://appimg.qq.com/picitem/spring0314_v_1.svg",
            "http://appimg.qq.com/picitem/tianmi0314_v_1.svg",
            "http://appimg.qq.com/picitem/tianxinreyin0314_v_1.svg",
            "http://appimg.qq.com/picitem/weixiao0314_v_1.svg",
            "http://appimg.qq.com/picitem/wenhao0314_v_1.svg",
            "http://appimg.qq.com/picitem/xiangrikui0313_v_1.png",
            "http://appimg.qq.com/picitem/xiangrikui0313_v_1.svg",
            "http://appimg.qq.com/picitem/xiaobianqian0314_v_1.svg",
            "http://appimg.qq.com/picitem/xiaorenbinggan0314_v_1.svg",
            "http://appimg.qq.com/picitem/xingxingyun0314slt_v_1.png",
            "http://appimg.qq.com/picitem/xingxingyun20130314_v_1.svg",
            "http://appimg.qq.com/picitem/xinqingrizhi0313_v_1.png",
            "http://appimg.qq.com/picitem/xinqingrizhi0313fang_v_1.png",
            "http://appimg.qq.com/picitem/xinqingrizhi0313heng_v_1.png",
            "http://appimg.qq.com/picitem/xinqingrizhi0313slt_v_1.png",
            "http://appimg.qq.com/picitem/xiongmaomao0314slt_v_1.png",
            "http://appimg.qq.com/picitem/xiongmaomao20130314_v_1.svg",
            "http://appimg.qq.com/picitem/xiongmaoxiangkuang0314sltnew_v_1.png",
            "http://appimg.qq.com/picitem/xiongmaoxiangkuang20130314_v_1.svg",
            "http://appimg.qq.com/picitem/xiongmaoxiangkuang20130314fang_v_1.svg",
            "http://appimg.qq.com/picitem/xiongmaoxiangkuang20130314heng_v_1.svg",
            "http://appimg.qq.com/picitem/yangguangcanlan20130313_v_1.png",
            "http://appimg.qq.com/picitem/yangguangcanlan20130313_v_1.svg",
            "http://appimg.qq.com/picitem/yangguangcanlan20130313fang_v_1.svg",
            "http://appimg.qq.com/picitem/yangguangcanlan20130313heng_v_1.svg",
            "http://appimg.qq.com/picitem/yishengyishi0314_v_1.svg",
            "http://appimg.qq.com/picitem/youtaidude0314_v_1.svg",
            "http://appimg.qq.com/picsuit/xiongmaotaozhuang20130314slt_v_1.png",
            "http://appimg.qq.com/picsuit/yangguangtaozhuang0313_v_1.png",
            "http://appimg.qq.com/suitstyle/icon_v_3.png",
            "http://appimg.qq.com/suitstyle/theme_v_3.png"

    };

    /**
     * Queues every url in the array with a listener that only logs success or failure, which
     * exercises the permit-limited queue.
     */
    public void testGetHttpFile() {
        for (int i = 0; i < urls.length; i++) {
            requestResource(urls[i], new Listener<FileDownloadResult>() {
                @Override
                public void onUpdate(FileDownloadResult d) {
                    if (d.success) {
                        TSLog.d("download succ:"+d.url);
                    } else {
                        TSLog.d("download fail:"+d.url);
                    }
                }
            });
        }
    }

    /**
     * Starts one DownloadFileTask per url in the array.
     */
    public void testGetHttpFileUseDownloadTask() {
        for (int i = 0; i < urls.length; i++) {
            DownloadFileTask task = new DownloadFileTask(urls[i]);
            task.execute();

        }
    }

    /**
     * Every path ends in notifyRequestResult with release set, so each dispatched request returns
     * its permit, once per context because FileReqContext calls this at most once. An empty url or
     * a null stream, which FileReqContext passes for non-200 responses and exceptions, is reported
     * as a failure.
     */
    @Override
    public void handleFile(String url, InputStream inputStream, int errCode) {
        if (Checker.isEmpty(url)) {
            notifyRequestResult(url, false, true);
            TSLog.e("url is null");
            return;
        }
        if (inputStream == null) {
            notifyRequestResult(url, false, true);
            TSLog.e("input stream is null");
            return;
        }
        // The body is written to a randomly named temporary file first; success is judged by
        // convertToHashCacheStorage(url) returning non-null, not by the write alone.
        RandomStorage randomStorage = new RandomStorage("download_", "temp");
        HashCacheStorage storage = new HashCacheStorage(url);
        File targetFile = storage.getFile();
        File f = randomStorage.getFile();
        boolean succss = false;
        try {
            if (!f.getParentFile().exists())
                f.getParentFile().mkdirs();
            // store closes the response stream when it finishes, whether or not the write
            // succeeded.
            store(f, inputStream);
            // 覆盖旧文件
            if (!targetFile.getParentFile().exists())
                targetFile.getParentFile().mkdirs();
            // The target's parent directory is created just before this. An exception from store
            // or from this conversion leaves succss false, but the result is still delivered
            // below.
            succss = randomStorage.convertToHashCacheStorage(url) != null;
        } catch (Exception e) {
            e.printStackTrace();
            TSLog.d("error:" + e);
        }
        notifyRequestResult(url, succss, true);
    }

    /** Stores file data. */
    public void store(File f, InputStream is) throws IOException {
        // Copies the stream to f in 4096-byte chunks until read returns a non-positive count,
        // replacing any existing file content. Both streams are closed in finally; an IOException
        // while copying is rethrown to the caller, while errors from closing are only printed.
        InputStream input = new BufferedInputStream(is);
        OutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(f);
            byte[] b = new byte[4096];
            int count = 0;
            int total = 0;
            while ((count = input.read(b)) > 0) {
                fileOut.write(b, 0, count);
                total += count;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;

        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delivers one FileDownloadResult per waiting listener, then may return a permit and tries to
     * dispatch more urls. The listener list is copied and cleared under the ReqHelper lock, and
     * the listeners run outside that lock, so a callback that calls requestResource again
     * registers for a new download instead of joining this finished one.
     */
    private void notifyRequestResult(String url, boolean suc, boolean release) {
        List<Listener<FileDownloadResult>> resourceListeners = null;
        synchronized (this) {
            List<Listener<FileDownloadResult>> pending = listeners.get(url);
            if (pending != null) {
                resourceListeners = new ArrayList<Listener<FileDownloadResult>>(pending);
                pending.clear();
            }
        }
        if (resourceListeners != null) {
            synchronized (resourceListeners) {
                // Walking from the end while removing entries notifies listeners in reverse
                // registration order, and each gets its own result object.
                for (int i = resourceListeners.size() - 1; i >= 0; i--) {
                    try {
                        Listener<FileDownloadResult> rl = resourceListeners.remove(i);
                        FileDownloadResult result = new FileDownloadResult(suc);
                        result.url = url;
                        rl.onUpdate(result);
                    } catch (Exception e) {
                        // An exception from one listener is printed and logged so the remaining
                        // listeners are still notified.
                        e.printStackTrace();
                        TSLog.d(e.getMessage());
                    }
                }
            }
        }
        // release is false only for cancellations, since a cancelled url never held a permit.
        if (release) {
            TSLog.d("mDownloadingCount release");
            mDownloadingCount.release();
        }

        // Runs even without a release, so a cancellation also lets queued urls take any permit
        // that is free.
        tryAddToExcutor();

    }

}
