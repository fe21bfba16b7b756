/*
 * Keeps a database-backed history of recently used decoration suites, one DecoSuiteHistory row per
 * suite id with a use time. getAllDecoSuitesHistory reads the rows ordered by use_time, and when
 * the table is empty it first seeds it with the five default suite ids, so every read path sees a
 * non-empty history. update stamps the current time on a suite's row; for a new suite it also
 * creates the row and trims older rows beyond the limit. remove deletes a row. The recent-category
 * style and the default ids are static and shared.
 */
package com.tencent.qqpicshow.mgr;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.tencent.qqpicshow.model.DecoSuiteHistory;
import com.tencent.qqpicshow.model.ItemStyle;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SuiteHistoryManager {
	/**
	 * Upper bound on stored rows: update trims to 19 before saving a new row, so the total stays
	 * at 20.
	 */
	private static final int MAX_SUITE_HISTORY_SIZE = 20;
	private static SuiteHistoryManager _instance;
	private static ItemStyle _itemStyle;
	private static final String Default_Recent_Category_Icon = "http://icons.example/recent.png";
	/**
	 * 默认历史记录中的套装ID
	 */
	private static Integer[] defaultSuites = {30,36,40,65,67};
	private SuiteHistoryManager(){};
	public static SuiteHistoryManager getInstance(){
		if (_instance == null) {
			_instance = new SuiteHistoryManager();
		}
		return _instance;
	}
	
	/**
	 * Built once and shared by every caller, so a change one caller makes to the returned style is
	 * seen by all.
	 */
	public static ItemStyle getRecentItemStyle(){
		if (_itemStyle == null) {
			_itemStyle = new ItemStyle();
			_itemStyle.name = "最近";
			_itemStyle.iconUrl = Default_Recent_Category_Icon;
		}
		return _itemStyle;
	}
	
	/**
	 * @return the default suite ids
	 */
	public static List<Integer> getDefaultSuiteIds(){
		// Arrays.asList is backed by defaultSuites: set writes through to the array, while add or
		// remove throw.
		return Arrays.asList(defaultSuites);
	}
	
	public List<Integer> getAllIds(){
		List<DecoSuiteHistory> list = getAllDecoSuitesHistory();
		List<Integer> idlist = null;
		// The null result is not reached while defaults exist, because getAllDecoSuitesHistory
		// seeds an empty table.
		if(list != null && list.size() != 0){
			idlist = new ArrayList<Integer>();
			for(DecoSuiteHistory hist : list){
				idlist.add(hist.id);
			}
		}
		return idlist;
	}
	private List<DecoSuiteHistory> getAllDecoSuitesHistory(){
		From fr = new Select().from(DecoSuiteHistory.class);
		
		fr.orderBy("use_time", true);
		
		List<DecoSuiteHistory> list = fr.execute();
		if(list == null || list.size() ==0){
			list = new ArrayList<DecoSuiteHistory>();
			// Walking the defaults backwards while inserting at index 0 leaves the list in array
			// order, 30 first and 67 last; each row is saved with the current time.
			for(int i = defaultSuites.length - 1; i >= 0; i--){
				DecoSuiteHistory item = new DecoSuiteHistory();
				item.id = defaultSuites[i];
				item.useTime = System.currentTimeMillis();
				item.save();
				list.add(0,item);
			}
		}
		
		return list;
	}
	/**
	 * call this when a new suite being used
	 */
	public void update(int id){
		DecoSuiteHistory item = get(id);
		if(item == null){
			item = new DecoSuiteHistory();
			item.id = id;
			List<DecoSuiteHistory> list = getAllDecoSuitesHistory();
			if(list != null){
				int size = list.size();
				// Starting at index MAX_SUITE_HISTORY_SIZE - 1 keeps the first 19 rows in query
				// order; with 25 rows, indices 19 to 24 are deleted, and saving the new row brings
				// the count back to 20.
				for(int i = MAX_SUITE_HISTORY_SIZE -1; i < size; i++){
					DecoSuiteHistory ditem = list.get(i);
					if(ditem != null){
						ditem.delete();
					}
				}
			}
		}
		item.useTime = System.currentTimeMillis();	
		item.save();
	}
	
	public void remove(int id){
		DecoSuiteHistory item = get(id);
		if(item != null){
			item.delete();
		}
	}
	
	public DecoSuiteHistory get(int id){
		return (DecoSuiteHistory)new Select().from(DecoSuiteHistory.class).
				where("sid = ?", id).executeSingle();
	}
	
	/**
	 * Writes to and deletes from the stored history while logging sizes, so running it alters the
	 * saved history.
	 */
	public void test(){
		for(int i=0;i<10;i++){
			update(i);
		}
		List<Integer> list = getAllIds();
		
		TSLog.v("size1: "+ list.size());
		
		remove(0);
		
		list = getAllIds();
		
		TSLog.v("size2: "+ list.size());
		
		remove(1);
		
		list = getAllIds();
		
		TSLog.v("size4: "+ list.size());
		
		remove(5);
		list = getAllIds();
		
		TSLog.v("size5: "+ list.size());
		
		list = getAllIds();
		
		TSLog.v("size6: "+ list.size());
		
		for(int i=0;i<10;i++){
			remove(i);
		}
		
		
		list = getAllIds();
		
		TSLog.v("size7: "+ list.size());
	}
}
