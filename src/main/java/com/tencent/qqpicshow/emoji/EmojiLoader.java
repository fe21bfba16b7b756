/*
 * Singleton front end over two builders, dynamic and interactive, and one EmojiEngine that runs
 * their tasks. init gives each builder a freshly made input with its preload setting and starts
 * the engine, and unInit stops it. Each build request selects a builder by task type, stops that
 * builder's current task, empties the engine queue and posts a single message holding the builder
 * and ids, so only the latest request stays queued. prepareTaskParam and getTaskParam keep one
 * shared options object of face bitmaps and outlines.
 */
package com.tencent.qqpicshow.emoji;

import android.graphics.Bitmap;
import android.os.Message;

import com.tencent.snslib.statistics.TSLog;

public class EmojiLoader {
    private static volatile EmojiLoader mInstance = null;

    private AbstractEmojiBuilder mDEmojiBuilder = null;

    private AbstractEmojiBuilder mInterEmojiBuilder = null;

    /**
     * The builder chosen by the most recent request; null until a known task type is selected, and
     * left unchanged by an unknown type.
     */
    private AbstractEmojiBuilder mEmojiBuilder = null;

    private EmojiEngine mEmojiEngine = null;

    private EmojiOptions mEmojiOptions = null;

    protected EmojiLoader() {
        mDEmojiBuilder = EmojiFactory.createEmoji(EmojiFactory.DYNAMIC_EMOJI);
        mInterEmojiBuilder = EmojiFactory.createEmoji(EmojiFactory.INTERACTIVE_EMOJI);
        mEmojiEngine = new EmojiEngine();
    }

    public static EmojiLoader getInstance() {
        if (mInstance == null) {
            synchronized (EmojiLoader.class) {
                if (mInstance == null) {
                    mInstance = new EmojiLoader();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must run before any build, because it starts the engine; each call replaces both builders'
     * inputs with new ones.
     */
    public synchronized void init(EmojiConfig config) {
        AbstractEmojiInput dEmojiInput = EmojiFactory.createEmojiInput(EmojiFactory.DYNAMIC_EMOJI);
        AbstractEmojiInput interEmojiInput = EmojiFactory
                .createEmojiInput(EmojiFactory.INTERACTIVE_EMOJI);
        dEmojiInput.setPreload(config.getDEmojiPreload());
        interEmojiInput.setPreload(config.getInterEmojiPreload());
        mDEmojiBuilder.setInputArgList(dEmojiInput);
        mInterEmojiBuilder.setInputArgList(interEmojiInput);
        
        mEmojiEngine.start();
    }

    public synchronized void unInit() {
        mEmojiEngine.stop();
    }

    private void selectBuilder(int type) {
        if (type == EmojiFactory.DYNAMIC_EMOJI) {
            mEmojiBuilder = mDEmojiBuilder;
        } else if (type == EmojiFactory.INTERACTIVE_EMOJI) {
            mEmojiBuilder = mInterEmojiBuilder;
        }
    }

    /**
     * Order matters: stopping first lets a running build loop see the cancellation, and new
     * options are set before the queue is cleared and the new task posted. The message carries the
     * builder and the theme id.
     */
    public void buildAllEmoji(EmojiOptions options) {
        if (options == null) {
            TSLog.w("fail to buildAllEmoji, options is null..");
        } else {
            selectBuilder(options.mTaskType);
            mEmojiBuilder.stop();
            mEmojiBuilder.setOptions(options);
            mEmojiEngine.clearAllTask();
            Message msg = mEmojiEngine.obtainMessage(EmojiEngine.MSG_CODE_BUILD_DEMOTION_WITH_THEME,
                    new Object[] { mEmojiBuilder, options.mThemeId});
            mEmojiEngine.sendMessage(msg);
        }
    }

    /**
     * Unlike buildAllEmoji, it does not pass options to the builder, so the builder keeps the
     * options (callback, faces, outlines, flag) from its last buildAllEmoji. Item id and words
     * travel in the message instead.
     */
    public void buildSingEmoji(EmojiOptions options) {
        if (options == null) {
            TSLog.w("fail to buildSingEmoji, options is null..");
        } else {
            selectBuilder(options.mTaskType);
            mEmojiBuilder.stop();
            mEmojiEngine.clearAllTask();
            Message msg = mEmojiEngine.obtainMessage(EmojiEngine.MSG_CODE_BUILD_DEMOTION_WITH_ITEM,
                    new Object[] { mEmojiBuilder, options.mThemeId, options.mItemId, options.mWords});
            mEmojiEngine.sendMessage(msg);
        }
    }
    
    /**
     * Drops queued tasks, cancels the running one, then calls clear, which for the interactive
     * builder deletes and recreates the GIF temp folder.
     */
    public void stopBuildEmoji(EmojiOptions options) {
        if (options == null) {
            TSLog.w("fail to stopBuildEmoji, options is null..");
        } else {
            selectBuilder(options.mTaskType);
            mEmojiEngine.clearAllTask();
            mEmojiBuilder.stop();
            mEmojiBuilder.clear();
        }
    }
    
    /**
     * Sets only the faces and outlines; task type, ids and flag stay 0, and words and callback
     * stay null.
     */
    public void prepareTaskParam(Bitmap[] faceBitmaps, float[][] outlines) {
        mEmojiOptions = new EmojiOptions.Builder()
                        .faceBitmap(faceBitmaps)
                        .outlines(outlines).build();
    }

    public EmojiOptions getTaskParam() {
        return mEmojiOptions;
    }
}
