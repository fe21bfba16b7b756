/*
 * Plain holder for one theme entry and its items, with display flags for folding and the new mark.
 */
package com.tencent.qqpicshow.model;

import java.util.List;

/**
 * 进入子主题
 */
public class DecoThemeNode {
	public String name;

	public int themeId;

	public String desc;

	public int category;

	public int subcategory;

	public boolean isFold = true;

	// 在首页中，该主题显示New标记
	public boolean isNew = false;

	public int size;

	public List<Item> items;
}
