/*
 * Builds interactive two-face animations by passing both faces, their outlines and each item's
 * resources to QQFace.GenerateDynamicEmotionN. buildFromThemeOf walks themes until the input
 * returns INVALIDE_ID and builds every item not already on disk. rebuildSingle switches one item
 * between its normal "n" output and a face-swapped "r" output. A static map keyed "theme_item"
 * records which variant was produced last, and results go to mOptions.mCallback as success or
 * failure messages. stop only sets a cancelled state that the loops check.
 */
package com.tencent.qqpicshow.emoji;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.qqface.QQFace;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.DEmotionArgs;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动画表情生成管理, 进行动画表情等生成
 */
public class InterEmojiBuilder extends AbstractEmojiBuilder {

    /**
     * Static, so shared by every instance; values are "n" or "r". The synchronized map keeps
     * single get and put calls thread-safe, and some writers also hold mLock.
     */
    private static Map<String, String> mStatusHashMap = Collections
                                .synchronizedMap(new HashMap<String, String>());

    @Override
    public void buildFromThemeOf(int theme) {
        // Starting at theme, each later theme comes from the input until it returns INVALIDE_ID. A
        // cancel seen inside buildSingleTheme ends that theme early, and this check then ends the
        // walk.
        for (int t = theme; t != AbstractEmojiInput.INVALIDE_ID; t = mInputArg.getNextTheme()) {
            buildSingleTheme(t);
            if (isTaskCancelled()) {
                TSLog.d("task is cancelled.");
                break;
            }
        }
    }

    @Override
    public void rebuildSingle(int theme, int item, Object extra) {
        @SuppressWarnings("unchecked")
        List<DEmotionArgs> themeArgs = (List<DEmotionArgs>) mInputArg.getInputByTheme(theme);
        if (themeArgs != null && themeArgs.size() > 0) {
            for (DEmotionArgs arg : themeArgs) {
                if (arg != null && arg.getItemId() == item) {
                    String key = getItemThemeStringId(theme, item);
                    String status = mStatusHashMap.get(key);
                    String fileName;
                    String newStatus = "r";
                    if ("n".equals(status)) {
                        fileName = DEmotionArgs.getFileName(theme, item, "r", DEmojiItem.TYPE_INTER_DEMOJI);
                    } else {
                        fileName = DEmotionArgs.getFileName(theme, item, "n", DEmojiItem.TYPE_INTER_DEMOJI);
                        newStatus = "n";
                    }
                    File file = new File(fileName);
                    if (file.exists()) {
                        if (mOptions.mCallback != null) {
                            mOptions.mCallback.sendSuccessMessage(arg.getThemeId(), arg.getItemId(),
                                    fileName, mOptions.mFlag);
                        }
                        synchronized (mLock) {
                            mStatusHashMap.put(key, newStatus);
                        }
                    } else {
                        doExchangeIDemotion(arg);
                    }
                    // Only the first argument with a matching item id is handled.
                    break;
                }
            }
        }
    }

    /**
     * No entry reads as "n". The map lives only in memory, so statuses reset when the process
     * restarts.
     */
    public static String getStatusById(int themeId, int itemId) {
        String key = getItemThemeStringId(themeId, itemId);
        String value = mStatusHashMap.get(key);
        if (TextUtils.isEmpty(value)) {
            value = "n";
        }
        return value;
    }

    /**
     * Expects at least two entries in both the face and outline arrays. Swapping entries 0 and 1
     * makes each face take the other's role, and the output goes to the item's "r" file name.
     */
    private void doExchangeIDemotion(DEmotionArgs arg) {
        if (arg != null && mOptions.mFaceBitmap != null && mOptions.mOutlines != null) {
            Bitmap[] bitmaps = new Bitmap[2];
            float[][] outlines = new float[2][];

            // 交换两张脸及其轮廓的顺序
            bitmaps[0] = mOptions.mFaceBitmap[1];
            bitmaps[1] = mOptions.mFaceBitmap[0];
            outlines[0] = mOptions.mOutlines[1];
            outlines[1] = mOptions.mOutlines[0];

            String outputFile = DEmotionArgs.getFileName(arg.getThemeId(), arg.getItemId(), "r",
                    DEmojiItem.TYPE_INTER_DEMOJI);
            int code = QQFace.GenerateDynamicEmotionN(bitmaps, outlines, arg.getUrlA(), arg
                    .getConfigs(), arg.getUrlC(), outputFile);

            // The status is set before the callback is sent, so a receiver that reads
            // getStatusById already sees "r".
            if (code == 0) {
                synchronized (mLock) {
                    mStatusHashMap.put(getItemThemeStringId(arg.getThemeId(), arg.getItemId()), "r");
                }
            }

            if (mOptions.mCallback != null) {
                if (code == 0) {
                    mOptions.mCallback.sendSuccessMessage(arg.getThemeId(), arg.getItemId(),
                            outputFile, mOptions.mFlag);
                } else {
                    mOptions.mCallback.sendFailureMessage(code, arg.getThemeId(), arg.getItemId(),
                            mOptions.mFlag);
                }
            }
        } else {
            TSLog.w("wrong args...");
        }
    }

    /**
     * Only sets the state to cancelled; a native call already running finishes, and the loops
     * check isTaskCancelled between items.
     */
    @Override
    public void stop() {
        synchronized (mLock) {
            mTaskState = TASK_STATE_CANCELLED;
        }
    }

    /**
     * Reads mOptions.mThemeId, so options must be set first. Resetting the state to INIT clears a
     * cancel left by an earlier stop, so the new task can run.
     */
    @Override
    public void init() {
        EmojiHelper.getInstance().makeTempDirs();
        mInputArg.setCurTheme(mOptions.mThemeId);
        mInputArg.init();
        synchronized (mLock) {
            mTaskState = TASK_STATE_INIT;
        }
    }

    @Override
    public void clear() {
        EmojiHelper.getInstance().cleanTempFile();
    }

    /**
     * An existing GIF counts as success with code 0 and skips the native call, and the status is
     * set to "n" only when a file is newly generated.
     */
    private int doBuild(DEmotionArgs arg) {
        int code = 0;
        boolean isExist = isGifExist(arg);
        if (!isExist) {
            code = QQFace.GenerateDynamicEmotionN(mOptions.mFaceBitmap, mOptions.mOutlines, arg.getUrlA(),
                    arg.getConfigs(), arg.getUrlC(), arg.getOutputFile());
            if (code == 0) {
                mStatusHashMap.put(getItemThemeStringId(arg.getThemeId(), arg.getItemId()), "n");
            }
        }
        return code;
    }

    /**
     * Input that is not a List is logged and the theme is skipped. Each item produces one
     * callback: success with the output file, or failure with the native code.
     */
    @Override
    protected void buildSingleTheme(int theme) {
        Object obj = mInputArg.getInputByTheme(theme);
        if (obj == null || !(obj instanceof List)) {
            TSLog.w("fail to buildAll, arg is invalid.");
        } else {
            @SuppressWarnings("unchecked")
            List<DEmotionArgs> args = (List<DEmotionArgs>) obj;
            for (DEmotionArgs arg : args) {
                if (arg != null) {
                    if (isTaskCancelled()) {
                        TSLog.d("task is cancelled.");
                        return;
                    }
                    int code = doBuild(arg);
                    if (mOptions.mCallback != null) {
                        if (code == 0) {
                            mOptions.mCallback.sendSuccessMessage(arg.getThemeId(),
                                    arg.getItemId(), arg.getOutputFile(), mOptions.mFlag);
                        } else {
                            mOptions.mCallback.sendFailureMessage(code, arg.getThemeId(),
                                    arg.getItemId(), mOptions.mFlag);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the status map key; for example, theme 12 and item 3 give "12_3".
     */
    public static String getItemThemeStringId(int theme, int item) {
        return Integer.toString(theme) + "_" + Integer.toString(item);
    }
}
