/*
 * Keeps the in-memory item list in a lazily created singleton and answers lookups and grouped
 * listings over it. refreshItems() replaces the list, indexes downloaded resources and re-sorts
 * themes. getAllItem, getItem and getItemListByCategory return null until refreshItems() has run.
 * The listing methods keep items that have a thumbnail, group them by subcategory with names from
 * ResourceManager, and sort each group newest first. The DecoItem methods query that table
 * directly and never touch the in-memory list.
 */
package com.tencent.qqpicshow.model;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.activeandroid.query.Select;
import com.tencent.qqpicshow.mgr.DecoItemThemeManager;
import com.tencent.qqpicshow.mgr.PkgManager;
import com.tencent.qqpicshow.mgr.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemManager {
	/**
	 * 普通贴纸，类型是1
	 */
	public static final int CATEGORY_NORMAL = 1;
	/**
	 * 智能贴纸，类型是2
	 */
	public static final int CATEGORY_INTELLIGENT = 2;
	/**
	 * 云端贴纸，类型是3
	 */
	public static final int CATEGORY_CLOUD = 3;
	/**
	 * 笑点贴纸，类型是4
	 */
	public static final int CATEGORY_SMILE = 4;
	/**
	 * de贴纸，类型是5
	 */
	public static final int CATEGORY_DEMOTICON = 5;
	
	/**
	 * flag贴纸，类型是6
	 */
	
	public static final int CATEGORY_FLAG = 6;
	
	/**
	 * charm,类型是7
	 */
	public static final int CATEGORY_CHARM = 7;
	
	/**
	 * volatile, so the double-checked locking in getInstance() publishes a fully built instance to
	 * other threads.
	 */
	private static volatile ItemManager _instance;
	
	private ResourceList<Item> mItems;
	
	private ItemManager() {
		
	}
	
	public static ItemManager getInstance() {
		if (_instance == null) {
			synchronized (ItemManager.class) {
				if (_instance == null) {
					_instance = new ItemManager();
				}
			}
		}
		return _instance;
	}
	
	public List<Item> getAllItem() {
		if (mItems == null) {
			return null;
		}
		
		return mItems.getList();
	}
	
	/**
	 * Items of the older deco item table, read by the older suite screens.
	 */
	public DecoItem getItemById(int id) {
		return new Select().from(DecoItem.class).where(DecoItem.COLUMN_SERVER_ID + "=?", id).executeSingle();
	}

	public DecoItem getItemByName(String name) {
		return new Select().from(DecoItem.class).where(DecoItem.COLUMN_NAME + "=?", name).executeSingle();
	}

	public List<DecoItem> getItemsByType(int type) {
		return new Select().from(DecoItem.class).where(DecoItem.COLUMN_TYPE + "=?", type).execute();
	}

	/**
	 * Loads every row of the type and filters by style in memory.
	 */
	public List<DecoItem> getItemsByStyle(int styleId, int type) {
		List<DecoItem> items = new ArrayList<DecoItem>();
		for (DecoItem item : getItemsByType(type)) {
			if (item.isStyle(styleId)) {
				items.add(item);
			}
		}
		return items;
	}

	public void refreshItems(List<Item> data) {
		// The list is replaced first so that buildDownloadedIndex walks the new items.
		mItems = new ResourceList<Item>(data);
		buildDownloadedIndex();
		DecoItemThemeManager.getInstance().sortThemeBySubcategory();
	}
	
	public void buildDownloadedIndex(){
		if (mItems == null){
			return;
		}
		List<Item> list = mItems.getList();
		if (list == null || list.size() == 0){
			return;
		}
		
		// Indexing runs only when PkgManager reports a new app version.
		if (!PkgManager.isAppNewVersion()) {
			return;
		}
		
		for(Item item : list){
			if (item != null){
				ResourceManager.getInstance().buildDownloadedIndex(item.getDownloadRsc());
			}
		}
	}
	
	public Item getItem(int id) {
		if (mItems == null) {
			return null;
		}
		
		return mItems.get(id);
	}
	
	public void putItem(int id, Item item) {
		mItems.put(id, item);
	}
	
	public List<Pair<ItemSubcategory, List<Item>>> getItemListByCategory(int Category){
		if (mItems == null) {
			return null;
		}
		
		List<Item> list = mItems.getList();
		if (list == null) {
			return null;
		}
		ArrayList<Item> items = new ArrayList<Item>();
		for(Item item : list){
			// Only items of the given category with a non-empty thumb are grouped. Groups whose
			// subcategory name is empty are then dropped below.
			if (item.category == Category && !TextUtils.isEmpty(item.thumb)){
				items.add(item);
			}
		}
		List<Pair<ItemSubcategory, List<Item>>> ret = getItemListBySubcategory(items);
		if ( ret != null && ret.size() != 0 ){
			for(int i = 0; i < ret.size();++i){
				Pair<ItemSubcategory, List<Item>> curPair = ret.get(i);
				if(curPair != null){
					if (TextUtils.isEmpty(curPair.first.name)){
						// After a removal, i is set to -1, so the loop starts again from the first
						// pair of the shortened list.
						ret.remove(i);
						// 重新从头检查
						i = -1;
					}
				}
			}
		}
		return ret;
	}
	
	private List<Item> getSmartItems(){
		ArrayList<Item> items = new ArrayList<Item>();
		List<Item> list = mItems.getList();
		for(Item item : list){
			if (item.category == CATEGORY_INTELLIGENT && !TextUtils.isEmpty(item.thumb)){
				items.add(item);
			}
		}
		return items;
	}
	
	public List<Pair<ItemSubcategory, List<Item>>> getCompoundItemList(){
		// Normal-category groups come first, then one extra group with id 100 holds every
		// intelligent item, even when there are none. All groups are then sorted by id,
		// descending. For example, subcategories 3 and 7 plus the smart group end up in the order
		// 100, 7, 3.
		List<Pair<ItemSubcategory, List<Item>>>  compoudItems = getItemListByCategory(CATEGORY_NORMAL);
		if (compoudItems == null) {
			return null;
		}
		List<Item> smartItems = getSmartItems();
		ItemSubcategory smartItemTab = new ItemSubcategory();
		smartItemTab.name = "智能贴纸";
		smartItemTab.id = 100;
		if (compoudItems != null){
			compoudItems.add(new Pair<ItemManager.ItemSubcategory, List<Item>>(smartItemTab, smartItems));
		}
		orderItemPairsById(compoudItems);
		return compoudItems;
	}
	
	private void orderItemPairsById(
		List<Pair<ItemSubcategory, List<Item>>> itemPairs){
		  if (itemPairs != null){
				Collections.sort(itemPairs, new Comparator<Pair<ItemSubcategory, List<Item>>> () {
					@Override
					public int compare(Pair<ItemSubcategory, List<Item>> obj0,
							Pair<ItemSubcategory, List<Item>> obj1) {
						// Descending by subcategory id.
						return obj1.first.id - obj0.first.id;
					}
				});
			}
	}
	
	
	/**
	 * 获取全部Item list，按照subcategory分类排序
	 * 
	 * @return
	 */
	public List<Pair<ItemSubcategory, List<Item>>> getItemListBySubcategory() {
		// Unlike the category variant, keeps every item with a thumb and keeps groups with empty
		// names.
		List<Item> list = mItems.getList();
		
		ArrayList<Item> items = new ArrayList<Item>();
		for(Item item : list){
			if (!TextUtils.isEmpty(item.thumb)){
				items.add(item);
			}
		}
		
		return getItemListBySubcategory(items);
	}
	
	/**
	 * 将指定item列表按照subcategory分组，每组按更新时间倒序
	 * 
	 * @param totalItems
	 * @return
	 */
	public List<Pair<ItemSubcategory, List<Item>>> getItemListBySubcategory(List<Item> totalItems){
		if (totalItems == null) {
			return null;
		}
		
		//得到大小，还有种类
		SparseArray<ItemSubcategory> subcatList
			= new SparseArray<ItemSubcategory>();
		ItemSubcategory is;
		// First pass creates one ItemSubcategory per distinct subcategory id and looks up its name
		// only once.
		for(Item item : totalItems){
			if (subcatList.get(item.subcategory) == null){
				is = new ItemSubcategory();
				is.id = item.subcategory;
				is.name = ResourceManager.getInstance().getCategoryById(is.id);
				subcatList.put(item.subcategory, is);
			}
		}
		
		// valueAt walks ascending keys, so the result pairs come out in ascending subcategory id.
		int[] subcatId = new int[subcatList.size()];
		for(int i=0;i<subcatList.size();++i){
			subcatId[i] = subcatList.valueAt(i).id;
		}
		
		//按subcat分组
		SparseArray<List<Item>> data = new SparseArray<List<Item>>();
		// Second pass buckets items by subcategory and keeps input order until the sort below.
		for(int i=0;i<totalItems.size();++i){
			Item item = totalItems.get(i);
			List<Item> listItem = data.get(item.subcategory);
			if (listItem == null){
				listItem = new ArrayList<Item>();
				data.put(item.subcategory, listItem);
			}
			
			listItem.add(item);
		}
		
		List<Pair<ItemSubcategory, List<Item>>> result = new ArrayList<Pair<ItemSubcategory,List<Item>>>();
		for(int i=0;i<subcatId.length;++i){
			List<Item> itemForSubcat = data.get(subcatId[i]);
			if (itemForSubcat != null){
				Collections.sort(itemForSubcat, new Comparator<Item>() {
					public int compare(Item d0, Item d1) {
						// Larger modifytime sorts earlier. For example, 200 comes before 150.
						return d1.modifytime - d0.modifytime;
					}
				});
				
				result.add(new Pair<ItemManager.ItemSubcategory, List<Item>>(
						subcatList.get(subcatId[i]), itemForSubcat));
			}
		}
		
		return result;
	}
	
	/**
	 * A non-static inner class, so each instance is bound to an ItemManager. The methods here
	 * create it with the singleton as its outer instance.
	 */
	public class ItemSubcategory{
		public int id;
		public String name;
	}
}
