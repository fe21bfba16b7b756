/*
 * One history entry for a text item: the kind of change (one of the constants), the item's uuid,
 * its transform matrix and its text. history_type defaults to NEW_ADD.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Matrix;

/**
 * 文字变化历史记录
 *
 */
public class TextHistoryData {
    //新添加
    public static final int NEW_ADD = 0;
    //触摸
    public static final int TOUCH = 1;
    //改变类型
    public static final int CHANGE_TYPE = 2;
    //更新内容
    public static final int UPDATE_CONTENT = 3;
    //删除
    public static final int DELETE = 4;



    public int history_type = NEW_ADD;
    public String uuid;

    public Matrix matrix;
    public String content;
}
