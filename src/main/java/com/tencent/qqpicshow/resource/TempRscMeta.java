/*
 * Groups five public linked lists, empty at start, for decoration items, suites, packages, item
 * groups and item styles. Callers add to and read them directly, since there are no accessors.
 */
package com.tencent.qqpicshow.resource;

import com.tencent.qqpicshow.model.DecoItem;
import com.tencent.qqpicshow.model.DecoPackage;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.qqpicshow.model.ItemGroup;
import com.tencent.qqpicshow.model.ItemStyle;

import java.util.LinkedList;
import java.util.List;

public class TempRscMeta {

	public List<DecoItem> mAllItems = new LinkedList<DecoItem>();
	
	public List<DecoSuite> mAllSuits = new LinkedList<DecoSuite>();
	
	public List<DecoPackage> mAllPackage = new LinkedList<DecoPackage>();
	
	public List<ItemGroup> mAllItemGroup = new LinkedList<ItemGroup>();
	
	public List<ItemStyle> mAllItemStyle = new LinkedList<ItemStyle>();
	
	public void buildFromDb() {
		
	}
}
