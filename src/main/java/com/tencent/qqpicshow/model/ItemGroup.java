/*
 * Persists an item group and answers which of its styles actually have items. Items come from
 * ItemManager, with the group id used as the item type. Style ids come from the "_"-separated
 * style string via ResourceManager. Equality and hash code use only id, so they stay consistent.
 */
package com.tencent.qqpicshow.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;
import com.tencent.qqpicshow.mgr.ResourceManager;

import java.util.LinkedList;
import java.util.List;

@Table(name = "ItemGroup")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class ItemGroup extends Model {
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SID = "sid";
	public static final String COLUMN_STYLE = "style";
	@Column(name = COLUMN_NAME)
	@SerializedName("name")
	public String name;
	@Column(name = COLUMN_SID)
	@SerializedName("id")
	public int id;
	public String iconUrl;
	@SerializedName("style")
	@Column(name = COLUMN_STYLE)
	public String style;

	public List<DecoItem> getItems() {
		return ItemManager.getInstance().getItemsByType(id);
	}

	public static List<ItemGroup> getGroups() {
		return ResourceManager.getInstance().getItemGroups();
	}

	private List<ItemStyle> getSubContainStyles() {
		// For example "3_7" gives the ids "3" and "7".
		String[] styleIds = TextUtils.split(style, "_");

		List<ItemStyle> temp = ResourceManager.getInstance().getItemStyleByIds(
				styleIds);
		return temp;
	}

	/**
	 * Keeps a style, in style-string order, when at least one item of type groupId has it. The
	 * break stops at the first match, so each style is added once. Cost grows with the number of
	 * styles times all items.
	 */
	public List<ItemStyle> getSubContainStyleWithItems(int groupId) {
		List<DecoItem> allItems = ItemManager.getInstance().getAllItems();
		List<ItemStyle> styleList = getSubContainStyles();
		List<ItemStyle> resultStyle = new LinkedList<ItemStyle>();
		for (int i = 0; i < styleList.size(); i++) {
			for (int j = 0; j < allItems.size(); j++) {
				DecoItem item = allItems.get(j);
				if (item.isStyle(styleList.get(i).id) && item.type == groupId) {
					resultStyle.add(styleList.get(i));
					break;
				}
			}
		}
		return resultStyle;
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = true;
		if (o instanceof ItemGroup) {
			ItemGroup o2 = (ItemGroup) o;
			if (o2.id != this.id) {
				ret = false;
			}
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return "ItemGroup{" + "name='" + name + '\'' + ", id=" + id
				+ ", iconUrl='" + iconUrl + '\'' + ",style = " + style + '}';
	}
}
