/*
 * Keeps a database history of recently used frame ids, capped at 20 entries. When the table is
 * empty it is seeded from the first entries of FrameManager's random frame list, so the history is
 * not empty on first use. update refreshes a known id's use time or, for a new id, trims older
 * rows before inserting it, and get looks a row up by sid.
 */
package com.tencent.qqpicshow.mgr;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.tencent.qqpicshow.model.FrameHistory;
import com.tencent.qqpicshow.model.FrameManager;

import java.util.ArrayList;
import java.util.List;

public class FrameHistoryManager {

	private static FrameHistoryManager _instance;
	private static final int MAX_FRAME_HISTORY_SIZE = 20;

	private FrameHistoryManager() {
		
	}
	
	public static FrameHistoryManager getInstance() {
		if(_instance == null) {
			_instance = new FrameHistoryManager();
		}
		return _instance;
	}
	
	public List<Integer> getAllIds() {
		List<Integer> idlist = null;
		List<FrameHistory> list = getAllFrameHistory();
		if(list != null && list.size() != 0) {
			idlist = new ArrayList<Integer>();
			for(FrameHistory hist : list) {
				idlist.add(hist.id);
			}
		}
		return idlist;
	}
	
	/**
	 * 获取最近使用历史
	 */
	private List<FrameHistory> getAllFrameHistory() {
		From fr = new Select().from(FrameHistory.class);
		fr.orderBy("use_time", true);
		
		List<FrameHistory> list = fr.execute();
		// With no stored history, saves up to 20 frames, fewer if FrameManager reports fewer
		// public frames. Each is inserted at index 0, so the returned list runs in reverse of the
		// random list's order.
		if(list == null || list.size() == 0) {
			list = new ArrayList<FrameHistory>();
			
			// 初始化为随机列表里前n个
			int size = Math.min(MAX_FRAME_HISTORY_SIZE, FrameManager.getInstance().sizePublic());
			List<Integer> listPublic = FrameManager.getInstance().getRandomFrames();
			for(int i= 0; i < size; ++i) {
				FrameHistory item = new FrameHistory();
				int id = listPublic.get(i);
				item.id = id;
				item.useTime = System.currentTimeMillis();
				item.save();
				list.add(0, item);
			}
		}
		return list;
		
	}
	
	public void update(int id) {
		FrameHistory item = get(id);
		if(item == null) {
			item = new FrameHistory();
			item.id = id;
			List<FrameHistory> list = getAllFrameHistory();
			// 清除多余的记录
			if(list != null) {
				int size = list.size();
				// Starting at position 19 deletes every entry past the first 19 in list order.
				// With 20 stored rows one is deleted, so saving the new row keeps the total at 20.
				// A known id skips this and only gets a new use time.
				for(int i= MAX_FRAME_HISTORY_SIZE-1; i < size; ++i) {
					FrameHistory ditem = list.get(i);
					if(ditem != null) {
						ditem.delete();
					}
				}
			}
		}
		item.useTime = System.currentTimeMillis();
		item.save();
	}
	
	public void remove(int id) {
		FrameHistory item = get(id);
		if(item != null){
			item.delete();
		}
	}
	
	/**
	 * executeSingle yields null when no row matches, and update uses that null to tell a new id
	 * from a known one.
	 */
	public FrameHistory get(int id) {
		
		return new Select().
				from(FrameHistory.class).
				where( "sid = ?", id).
				executeSingle();
	}
}
