package com.tencent.qqpicshow.model;

import android.graphics.Matrix;

/**
 * Position, size and transform of one item image on the edit canvas, passed between views.
 */
public class ItemImageMsg {
	public String uuid;
	public int operate_type;
	public float left_margin;
	public float top_margin;
	public float right_margin;
	public float bottom_margin;
	public float width;
	public float height;
	public Matrix matrix;
	public float rotateAngel;
	public float midX;
	public float midY;
	public float scale;
}
