/*
 * Builds theme-grouped decoration data in a singleton. sortItemByTheme groups every item from
 * ItemManager by its theme id and turns each stored theme that has items into a DecoThemeNode.
 * sortThemeBySubcategory then files those nodes by subcategory into the shared mGroupedItemsArray
 * and notifies the listener. refreshTheme must have supplied a non-empty theme list first, or
 * grouping yields nothing. The synchronized methods all lock on the one instance, so a theme
 * refresh and a regrouping never interleave.
 */
package com.tencent.qqpicshow.mgr;

import android.util.SparseArray;

import com.tencent.qqpicshow.listener.OnItemPreparedListener;
import com.tencent.qqpicshow.model.DecoItemTheme;
import com.tencent.qqpicshow.model.DecoThemeNode;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.ItemManager;
import com.tencent.qqpicshow.model.SubCategory;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * this is item theme manager, the data it provides is DecoItemTheme model
 *
 */
public class DecoItemThemeManager{

	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static DecoItemThemeManager mInstance;
	/**
	 * Null until the first non-empty refreshTheme; later empty lists never replace it.
	 */
	private List<DecoItemTheme> mThemes;
	/**
	 * Filled only by sortThemeBySubcategory, keyed by subcategory id or -1; entries are replaced
	 * per key and never removed here.
	 */
	private SparseArray<List<DecoThemeNode>> mGroupedItemsArray = new SparseArray<List<DecoThemeNode>>();
	private OnItemPreparedListener mOnItemPreparedListener = null;
	
	/**
	 * Only one listener is kept; a later call replaces it, and null turns notification off.
	 */
	public void setListener(OnItemPreparedListener l){
		mOnItemPreparedListener = l;
	}
	
	/**
	 * to get the instance of singleton's DecoItemThemeManager
	 * @return the instance
	 */
	public static synchronized DecoItemThemeManager getInstance() {
		if(mInstance==null){
			mInstance = new DecoItemThemeManager();
		}
		return mInstance;
	}
	
	protected DecoItemThemeManager(){
	}
	
	/**
	 * 替换当前的主题列表，新列表为空时保留旧数据
	 * Holds the lock of sortThemeBySubcategory, so the old list is not emptied while it sorts by it.
	 * 
	 * @param theme the new theme list
	 */
	public synchronized void refreshTheme(List<DecoItemTheme> theme){
		if(theme!=null && theme.size()!=0){
			if(mThemes!=null){
				// The old list is cleared in place, so a reference earlier handed out by
				// getAllThemes becomes empty too.
				mThemes.clear();
				mThemes = null;
			}
			mThemes = theme;
			TSLog.d("theme size:"+theme.size());
		}else
			TSLog.w("refuse to update DecoTheme data! new data is empty.");
	}
	
	/**
	 * 获取所有的主题列表
	 * @return themeList or null
	 */
	public List<DecoItemTheme> getAllThemes(){
		return mThemes;
	}
	
	/**
	 * Linear scan that returns the first non-null theme with a matching id, or null when none
	 * matches or no themes are loaded.
	 */
	public DecoItemTheme getThemeById(int id) {
		if(mThemes == null || mThemes.size() == 0) {
			TSLog.w("mThemes is empty.");
			return null;
		}
		for(DecoItemTheme theme : mThemes) {
			if(theme != null && theme.id == id) {
				return theme;
			}
		}
		return null;
	}
	
	/**
	 * 获取主题分下的装饰品列表
	 * 
	 * the items list by theme if have
	 * @return itemList or null
	 */
	public List<DecoThemeNode> sortItemByTheme(){
		// Maps a theme id to the items that carry it.
		SparseArray<List<Item>> subcategoryNodeHashMap = new SparseArray<List<Item>>();
		List<Item> allItems = ItemManager.getInstance().getAllItem();
		
		if(allItems == null || allItems.size() == 0){
			TSLog.w("the data of all items is empty.");
			return null;
		}
		List<DecoItemTheme> themes = DecoItemThemeManager.getInstance().getAllThemes();
		if(themes == null || themes.size()==0){
			TSLog.w("the data of all themes is empty.");
			return null;
		}
		
		TSLog.d("theme size:"+subcategoryNodeHashMap.size());
		
		for (Item item : allItems) {
			// Items with theme 0 belong to no theme and are skipped.
			if(item != null && item.theme != 0) {
				List<Item> subNodes = subcategoryNodeHashMap.get(item.theme);
				if(subNodes == null) {
					subNodes = new ArrayList<Item>();
					subcategoryNodeHashMap.append(item.theme, subNodes);
				}
				subNodes.add(item);
			}
		}
		// Nodes follow the order of the theme list, and only themes that have items get one.
		// Example: items A and B with theme 5, C with theme 0, themes [5, 7] gives one node for
		// theme 5 holding A and B; theme 7 is left out.
		List<DecoThemeNode> mNodeList = new ArrayList<DecoThemeNode>();
		for(DecoItemTheme theme : themes){
			if(theme != null && subcategoryNodeHashMap.get(theme.id) != null && subcategoryNodeHashMap.get(theme.id).size() != 0){
				DecoThemeNode node = new DecoThemeNode();
				node.desc = theme.desc;
				node.name = theme.name;
				node.size = theme.size;
				node.themeId = theme.id;
				node.items = subcategoryNodeHashMap.get(theme.id);
				// Subcategory and category come from the first item of the theme, so the whole
				// theme is filed by that item.
				node.subcategory = node.items.get(0).subcategory;
				node.category = node.items.get(0).category;
				node.isNew = isExistHotNewItem(subcategoryNodeHashMap.get(theme.id));
				TSLog.d("subCategory:"+node.subcategory);
				mNodeList.add(node);
			}
		}
		return mNodeList;
	}
	
	/**
	 * Returns true at the first item whose label from ResourceHelpManager is not -1; a null or
	 * empty list gives false.
	 */
	private boolean isExistHotNewItem(List<Item> items){
		boolean result = false;
		if(items!= null && items.size()!=0){
			for (Item item : items) {
				if(item!=null){
					int label = ResourceHelpManager.getInstance().getResourceLabel(item.label, item.modifytime);
					if(-1 != label)
						return true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the live array, not a copy, so later sorts change what the caller holds.
	 */
	public synchronized SparseArray<List<DecoThemeNode>> getSubcategoryNodeHashMap(){
		return mGroupedItemsArray;
	}

	/**
	 * see if this node list is hot theme. the condition was that, if contains
	 * one or more than one hot item
	 * 
	 * @param themeNode
	 *            the node which will be determined
	 * @return true if a hot node exists, or false
	 */
	public boolean isHotTheme(List<DecoThemeNode> themeNode) {
		// A null or empty list gives false; otherwise the loop stops at the first node flagged
		// isNew.
		boolean result = false;
		if (themeNode != null && themeNode.size() != 0) {
			for (DecoThemeNode node : themeNode) {
				if (node != null && node.isNew) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * 按主题装饰品，分装饰品小分类归档.<p>
	 * to sort theme items by subcategory, nodes of category 2 are grouped under -1.
	 */
	public synchronized void sortThemeBySubcategory(){
				
		TSLog.d("sortThemeBySubcategory...");
		
		List<DecoThemeNode> mNodeList = sortItemByTheme();
		
		// Either early return leaves mGroupedItemsArray as it was and does not notify the
		// listener.
		if(mNodeList == null || mNodeList.size()==0){
			TSLog.w("mNodeList is empty.");
			return;
		}
		
		List<SubCategory> subCategories = ResourceManager.getInstance().getSubCategories();
		if(subCategories == null || subCategories.size() == 0){
			TSLog.w("subCategories is empty.");
			return;
		}		
		
		SparseArray<List<DecoThemeNode>> subcategoryNodeHashMap = new SparseArray<List<DecoThemeNode>>();
		for(DecoThemeNode node : mNodeList){
			if(node != null){ 
				List<DecoThemeNode> subNodes = null;
				// Category 2 nodes go under -1 whatever their subcategory.
				if(node.category == 2){
					subNodes = subcategoryNodeHashMap.get(-1);
					if(subNodes==null){
						subNodes = new ArrayList<DecoThemeNode>(); 
						subcategoryNodeHashMap.put(-1, subNodes);/*put -1*/
						TSLog.w("intelligent......");
					}
				}else{
					subNodes = subcategoryNodeHashMap.get(node.subcategory);
					if(subNodes==null){
						subNodes = new ArrayList<DecoThemeNode>(); 
						subcategoryNodeHashMap.put(node.subcategory, subNodes);
					}
				}
				subNodes.add(node);
			}
		}
		
		List<DecoThemeNode> subNodes = subcategoryNodeHashMap.get(-1);/*检索-1 hostCategory*/
		if(subNodes != null && subNodes.size()!=0){
			mGroupedItemsArray.put(-1, subNodes);
		}
		
		// Only subcategories listed by ResourceManager are copied out, so nodes with an unlisted
		// subcategory are dropped. Example: nodes N1 (category 2, sub 3), N2 (category 1, sub 3)
		// and N3 (category 1, sub 9) with subcategories [3] give -1 with [N1] and 3 with [N2], and
		// N3 is dropped.
		for(SubCategory subCategory : subCategories){
			if(subCategory!=null){
				subNodes = subcategoryNodeHashMap.get(subCategory.id);
				if(subNodes!=null && subNodes.size()!=0){
					TSLog.d("subCategory.id:"+subCategory.id+",subNodes.size:"+subNodes.size());
					mGroupedItemsArray.put(subCategory.id, subNodes);
				}
			}
		}
		
		// Called only after a full regroup, on the thread that ran the sort.
		if(mOnItemPreparedListener!=null)
			mOnItemPreparedListener.onItemPrepared();
	}
}
