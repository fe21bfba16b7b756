/*
 * Answers whether an integer appears in an underscore-separated style string such as "1_3_7". The
 * string is parsed into a set on the first isStyle call and cached, so each instance parses it
 * once.
 */
package com.tencent.qqpicshow.model;

import android.text.TextUtils;

import com.tencent.snslib.util.Checker;

import java.util.HashSet;
import java.util.Set;

public class StyleProcessor {
    private static final String STYLE_SEP = "_";
    private Set<Integer> mStyleSet = null;
    private String style;

    public StyleProcessor(String style) {
        this.style = style;
    }

    /**
     * With style "2_x_5", isStyle(5) is true and isStyle(3) is false, and the x entry is dropped.
     * A null or empty style gives an empty set, so every call returns false.
     */
    public boolean isStyle(int value) {
        if (this.mStyleSet == null) {
            this.mStyleSet = new HashSet<Integer>();
            parseStyleSet(this.mStyleSet);
        }
        return this.mStyleSet.contains(Integer.valueOf(value));
    }

    /**
     * TextUtils.split keeps empty pieces, so "1__2" yields an empty entry; parseInt rejects it and
     * the loop skips it.
     */
    private void parseStyleSet(Set<Integer> set) {
        if (!TextUtils.isEmpty(this.style)) {
            String[] splitStr = TextUtils.split(this.style, STYLE_SEP);
            if (!Checker.isEmpty(splitStr)) {
                for (int i = 0; i < splitStr.length; i++) {
                    try {
                        set.add(Integer.valueOf(Integer.parseInt(splitStr[i])));
                    } catch (Exception e) {
                        // skip entries that are not numbers
                    }
                }
            }
        }
    }
}
