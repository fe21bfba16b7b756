/*
 * Records one sticker's uuid, its transform matrix and its history type, which defaults to
 * NEW_ADD.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Matrix;

public class DressItemHistoryData
{
	
	//该贴纸是新增加
	public final static int NEW_ADD = 0;
	//该贴纸是经过Touch操作出来的新贴纸，是相对于NEW_ADD的新增加，不是原始的Item,该贴纸要被删除
	public final static int TOUCH = 1;
	//该贴纸table是删除的，也就是原始的Item，但是在删除前被Touch，不做任何处理
	public final static int DELETE = 2;
	
	public String uuid;
	public Matrix matrix;
	public int history_type = NEW_ADD;
}
