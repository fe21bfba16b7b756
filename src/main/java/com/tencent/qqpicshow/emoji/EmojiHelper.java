/*
 * Singleton that turns a photo and a head mask into a face image and keeps the face geometry for
 * later builds. On construction it runs every head's mask through QQFace.GenerateHeaderImage
 * against a 1x1 placeholder, caching the returned outline per head id, and getOutlinesByHeadId
 * refills that cache on a miss. saveFaceImg does the photo-to-face work on a new thread, posts the
 * result through SynHandler so the listener runs on the handler's looper, then stores the saved
 * path with its mask id as a HistoryOutlines row. It also manages the history-face folder and the
 * temporary folder used while GIFs are generated.
 */
package com.tencent.qqpicshow.emoji;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.activeandroid.query.Select;
import com.tencent.qqface.QQFace;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.listener.OnFaceSavedListener;
import com.tencent.qqpicshow.model.DEmotionArgs;
import com.tencent.qqpicshow.model.Head;
import com.tencent.qqpicshow.model.HeadManager;
import com.tencent.qqpicshow.model.HistoryOutlines;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EmojiHelper {
    /**
     * Carries one result from the worker thread to the handler: the face bitmap (null when
     * generation failed), the mask id and the listener to call.
     */
    private static class TempStruct {
        public Bitmap bitmap;

        public int maskId;

        public OnFaceSavedListener listener;
    }

    /**
     * The what code for result messages; handleMessage below does not test it and handles any
     * message with a TempStruct payload.
     */
    public static final int MSG_CODE_SAVE_FACE_IMG = 43521;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed helper
     * to other threads.
     */
    private static volatile EmojiHelper mInstance = null;

    /**
     * Created by the first saveFaceImg call and bound to the looper of that calling thread, then
     * reused for all later calls.
     */
    private SynHandler mHandler;

    /**
     * Head id to outline array as returned by GenerateHeaderImage; heads without a mask or points
     * never get an entry.
     */
    private SparseArray<float[]> mHeadOutlines = new SparseArray<float[]>();

    private EmojiHelper() {
        initOutlines();
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner one stops two racing
     * threads from each building a helper and each running the full initOutlines.
     */
    public static EmojiHelper getInstance() {
        if (mInstance == null) {
            synchronized (EmojiHelper.class) {
                if (mInstance == null) {
                    mInstance = new EmojiHelper();
                }
            }
        }
        return mInstance;
    }
    
    /**
     * Only the outline returned by the native call is kept: the placeholder photo means the
     * written tmp.png is a by-product. getResizedBitmap recycles the head's mask bitmap whenever
     * it is not already 600x800.
     */
    private void initOutlines() {
        List<Head> listHeads = HeadManager.getInstance().getAllHeads();
        if (listHeads != null) {
            Bitmap tmpBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            for (Head head : listHeads) {
                Bitmap srcMaskBitmap = (head != null) ? head.getMaskBitmap() : null;
                Bitmap resizedMask = getResizedBitmap(srcMaskBitmap);
                if (resizedMask != null) {
                    // head is non-null here, because a non-null resized mask needs a non-null
                    // source mask.
                    float[] eyeMouthPoints = getEyeMouthPoint(head.id);
                    if (eyeMouthPoints != null) {
                        float[] outline = QQFace.GenerateHeaderImage(tmpBitmap, resizedMask,
                                eyeMouthPoints, Configuration.getTempStoragePath() + "/tmp.png");
                        mHeadOutlines.put(head.id, outline);
                    }
                }
            }
        }
    }
    
    /**
     * On a miss or an empty array it reruns initOutlines over every head, one native call per
     * head, then looks up again; the result can still be null when that head has no mask or eye
     * and mouth points.
     */
    public float[] getOutlinesByHeadId(int headId) {
        float[] result = mHeadOutlines.get(headId);
        if (result == null || result.length == 0) {
            initOutlines();
            result = mHeadOutlines.get(headId);
        }
        return result;
    }

    /**
     * Deletes only the direct entries of the history folder; the matching HistoryOutlines rows
     * stay in the database.
     */
    public void deleteHistoryFaces() {
        String path = getHistoryFacePath();
        File file = new File(path);
        if (file.exists()) {
            File[] faces = file.listFiles();
            if (faces != null) {
                TSLog.d("history faces num:" + faces.length);
                for (File face : faces) {
                    if (face != null) {
                        face.delete();
                    }
                }
            }
        }
    }

    /**
     * Creates the .historyface folder under the storage home if it is missing, so callers get a
     * path they can write into.
     */
    public String getHistoryFacePath() {
        File file = new File(
                com.tencent.snslib.Configuration.getInstance().getStorageHome().getPath()
                        + "/.historyface");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns the first stored row whose facePath equals path, or null for an empty path or no
     * match.
     */
    public HistoryOutlines getOutlinesFromHistory(String path) {
        HistoryOutlines outlines = null;
        if (!TextUtils.isEmpty(path)) {
            List<HistoryOutlines> rtn = new Select().from(HistoryOutlines.class).where(
                    " facePath = ?", path).execute();
            if (rtn != null && rtn.size() > 0) {
                outlines = rtn.get(0);
            }
        }
        return outlines;
    }

    /**
     * Returns at once and starts a new thread for each call. The result message is sent before
     * saveOutlines runs, so the listener can fire before the history row is written.
     */
    public void saveFaceImg(final String photoPath, final int maskId, final OnFaceSavedListener listener) {
        if (mHandler == null && Looper.getMainLooper() != null) {
            mHandler = new SynHandler(this);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                String savedPath = getFaceSavedPath();
                TempStruct tempStruct = getFaceFromPhoto(photoPath, maskId, savedPath);
                TempStruct msgStruct = tempStruct;
                if (msgStruct == null) {
                    msgStruct = new TempStruct();
                    msgStruct.maskId = maskId;
                }
                // The listener is attached on every path so the caller is always told. When a path
                // is empty, getFaceFromPhoto returns null and a fresh struct with a null bitmap is
                // sent instead.
                msgStruct.listener = listener;
                // For an empty photoPath the listener is called with a null bitmap.
                Message message =
                        mHandler.obtainMessage(MSG_CODE_SAVE_FACE_IMG, msgStruct);
                message.sendToTarget();
                // The row is saved whenever getFaceFromPhoto returned a struct, even if its bitmap
                // is null because generation failed.
                if (tempStruct != null) {
                    saveOutlines(savedPath, maskId);
                }
            }
        }).start();
    }

    /**
     * Runs on the looper thread of mHandler; it casts any non-null payload to TempStruct and
     * passes the bitmap and mask id to the listener.
     */
    protected void handleMessage(Message msg) {
        if (msg.obj != null) {
            TempStruct tempStruct = (TempStruct) msg.obj;
            Bitmap faceBitmap = tempStruct.bitmap;
            int maskId = tempStruct.maskId;
            OnFaceSavedListener listener = tempStruct.listener;
            if (listener != null) {
                listener.OnFaceSaved(faceBitmap, maskId);
            }
        }
    }

    /**
     * Records which mask produced the face file at path, which getOutlinesFromHistory later reads
     * back.
     */
    private void saveOutlines(String path, int maskId) {
        if (TextUtils.isEmpty(path)) {
            TSLog.w("wrong param, fail to save.");
        } else {
            HistoryOutlines historyOutlines = new HistoryOutlines();
            historyOutlines.facePath = path;
            historyOutlines.faceIndex = maskId;
            historyOutlines.save();
        }
    }

    /**
     * The file name is "picshow" plus the current time to the second in yyyyMMdd_HHmmss form, so
     * two saves in the same second get the same name and the second overwrites the first.
     */
    private String getFaceSavedPath() {
        String path = getHistoryFacePath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        final String FORMAT = "yyyyMMdd_HHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.getDefault());
        String filename = "picshow" + sdf.format(new Date()) + ".png";
        return path + "/" + filename;
    }

    /**
     * Returns null only when a path is empty; otherwise it returns a struct whose bitmap is null
     * if the photo, the head, its mask or its points are missing. Photo and mask are both
     * normalized to 600x800 before the native call, which writes the face PNG to savedPath. That
     * file is then read back as the result bitmap.
     */
    private TempStruct getFaceFromPhoto(String photoPath, int maskId, String savedPath) {
        TempStruct obj = null;
        if (TextUtils.isEmpty(photoPath) || TextUtils.isEmpty(savedPath)) {
            TSLog.w("param is null");
        } else {
            obj = new TempStruct();
            Bitmap faceBitmap = null;

            // 加载照片与头像遮罩
            Bitmap srcPhotoBitmap =
                    BitmapUtil.getBitmapFromFile(new File(photoPath), 800, 800, false);

            Head head = HeadManager.getInstance().getHeadById(maskId);
            Bitmap srcMaskBitmap = (head != null) ? head.getMaskBitmap() : null;

            Bitmap resizedPhoto = getResizedBitmap(srcPhotoBitmap);
            Bitmap resizedMask = getResizedBitmap(srcMaskBitmap);

            if (resizedMask != null && resizedPhoto != null) {
                float[] eyeMouthPoints = getEyeMouthPoint(maskId);
                if (eyeMouthPoints != null) {
                    // The outline this call returns is dropped; the outline for maskId comes from
                    // the head cache through getOutlinesByHeadId.
                    QQFace.GenerateHeaderImage(resizedPhoto, resizedMask, eyeMouthPoints, savedPath);
                    faceBitmap = BitmapUtil.getBitmapFromFile(new File(savedPath), 800, 800, false);
                }
            }

            obj.bitmap = faceBitmap;
            obj.maskId = maskId;
        }
        return obj;
    }

    /**
     * Stretches any other size to 600x800 ARGB_8888 without keeping the aspect ratio; for example,
     * an 800x800 photo is squeezed to 600 wide. When it resizes, it recycles the source, so
     * callers must not use the original afterwards. An input already at 600x800 is returned as is.
     * A null or recycled input gives null, and if the new bitmap cannot be made, the source is
     * still recycled and null is returned.
     */
    private Bitmap getResizedBitmap(Bitmap srcBitmap) {
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            if (srcBitmap.getWidth() != 600 || srcBitmap.getHeight() != 800) {
                Bitmap resizedPhoto = BitmapUtil.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
                if (resizedPhoto != null) {
                    Canvas canvas = new Canvas(resizedPhoto);
                    canvas.drawBitmap(srcBitmap, null, new Rect(0, 0, 600, 800), null);
                }
                srcBitmap.recycle();
                srcBitmap = resizedPhoto;
            }
        } else {
            srcBitmap = null;
            TSLog.w("warn, param is null.");
        }
        return srcBitmap;
    }

    /**
     * Returns {eye midpoint x, eye midpoint y, mouth x, mouth y}; for example, eyes at x 200 and
     * 400 give 300. Returns null for an unknown mask id.
     */
    public float[] getEyeMouthPoint(int maskId) {
        Head head = HeadManager.getInstance().getHeadById(maskId);
        float[] points = null;
        if (head != null) {
            points =
                    new float[] { (head.leftEyeX + head.rightEyeX) / 2,
                            (head.leftEyeY + head.rightEyeY) / 2, head.mouthX, head.mouthY };
        }
        return points;
    }

    public void makeTempDirs() {
        // Emoji生成时的临时目录
        File tempDir = new File(DEmotionArgs.getGifTempDir());
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
    }

    /**
     * Removes the whole temp folder and its contents, then recreates it empty so later builds can
     * write into it.
     */
    public void cleanTempFile() {
        // 清理Emoji生成过程中的中间文件
        File tempDir = new File(DEmotionArgs.getGifTempDir());
        Util.deleteFile(tempDir);
        tempDir.mkdirs();
    }

    /**
     * Holds the helper weakly so queued messages do not keep it reachable; if it has been
     * collected, the message is dropped.
     */
    static class SynHandler extends Handler {
        private final WeakReference<EmojiHelper> mHelper;

        SynHandler(EmojiHelper helper) {
            mHelper = new WeakReference<EmojiHelper>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            EmojiHelper service = mHelper.get();
            if (service != null) {
                service.handleMessage(msg);
            }
        }
    }
}
