/*
 * Parameter bundle for one build request, assembled through the fluent Builder and frozen by
 * build. Task type, outlines, faces and callback are final, while flag, theme, item and words stay
 * writable after build. Arrays are stored as the references passed in, and any field not set keeps
 * Java's default of 0 or null.
 */
package com.tencent.qqpicshow.emoji;

import android.graphics.Bitmap;

public class EmojiOptions {
    /**
     * EmojiLoader.selectBuilder compares this with the EmojiFactory type constants to pick the
     * builder.
     */
    public final int mTaskType;

    /**
     * Sent back unchanged as vflag in every success and failure callback, so the receiver can
     * match results to its request.
     */
    public int mFlag;

    public int mThemeId;

    public int mItemId;

    public String mWords;

    /**
     * Indexed in parallel with mFaceBitmap; InterEmojiBuilder's face swap reads entries 0 and 1 of
     * both.
     */
    public final float[][] mOutlines;

    public final Bitmap[] mFaceBitmap;

    public final IEmojiCallback mCallback;

    private EmojiOptions(Builder builder) {
        mTaskType = builder.taskType;
        mFlag = builder.flag;
        mThemeId = builder.themeId;
        mItemId = builder.itemId;
        mWords = builder.words;
        mOutlines = builder.outlines;
        mFaceBitmap = builder.faceBitmap;
        mCallback = builder.callback;
    }

    public static class Builder {
        private int taskType;

        private int flag;

        private int themeId;

        private int itemId;

        private String words;

        private float[][] outlines;

        private Bitmap[] faceBitmap;

        private IEmojiCallback callback;

        /**
         * Empty, so build applies no defaults and unset fields keep 0 or null.
         */
        private void initDefault() {
            
        }

        public EmojiOptions build() {
            initDefault();
            return new EmojiOptions(this);
        }

        public Builder taskType(int taskType) {
            this.taskType = taskType;
            return this;
        }

        public Builder flag(int flag) {
            this.flag = flag;
            return this;
        }

        public Builder themeId(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public Builder itemId(int itemId) {
            this.itemId = itemId;
            return this;
        }

        public Builder words(String words) {
            this.words = words;
            return this;
        }
        
        public Builder outlines(float[][] outlines) {
            this.outlines = outlines;
            return this;
        }
        
        public Builder faceBitmap(Bitmap[] faceBitmap) {
            this.faceBitmap = faceBitmap;
            return this;
        }

        public Builder callback(IEmojiCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
