/*
 * Holds a tab's display name and whether it shows a new tag.
 */
package com.tencent.qqpicshow.model;

public class ItemTabContent {
	
	/**
	 * 显示的名字
	 */
	public String name;
	
    /**
     * 是否显示new标签
     */
	public boolean isShowTag;
}
