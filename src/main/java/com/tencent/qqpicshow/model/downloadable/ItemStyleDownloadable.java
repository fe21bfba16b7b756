/*
 * Describes the download of an item style. It stores the style and a type id, and both are shown
 * only by toString.
 */
package com.tencent.qqpicshow.model.downloadable;

import com.tencent.qqpicshow.model.ItemStyle;

import java.util.LinkedList;
import java.util.List;

/**
 * 
 *         (主题样式文件下载)
 */
public class ItemStyleDownloadable extends BatchDownloadable {

	public ItemStyleDownloadable(ItemStyle itemStyle, int id) {
		this.mItemStyle = itemStyle;
		itemType = id;
	}

	public ItemStyle mItemStyle;
	private int itemType;

	/**
	 * Builds and returns a new empty list on every call, so this downloadable has no resources to
	 * fetch.
	 */
	@Override
	public List<ResourceDownloadable> getDownloadableListImpl() {
		List<ResourceDownloadable> downloadAbles = new LinkedList<ResourceDownloadable>();

		
		return downloadAbles;
	}

	@Override
	public String toString() {
		return "ItemStyleDownloadable{" + "mItemStyle=" + mItemStyle
				+ ", itemType=" + itemType + '}';
	}

}
