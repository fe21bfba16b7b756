/*
 * Loads every stored LbsDecoItem row through ActiveAndroid into one process-wide instance. It
 * keeps the rows both as an ordered list and in a map keyed by each item's _sid. The constructor
 * and update run the same load: query, call adjustFromData on each row, then index it. Callers
 * read the list through getDecoItem or one item through getDecoItemById, and saveBitmap walks the
 * list to write each item's bitmap to storage.
 */
package com.tencent.qqpicshow.mgr;

import android.content.Context;
import android.os.SystemClock;

import com.activeandroid.query.Select;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.model.DecoItem;
import com.tencent.qqpicshow.model.LbsDecoItem;
import com.tencent.qqpicshow.model.LbsItem;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LbsItemManager{

	private Context mContext;
	List<List<LbsItem>> lbsTemplateList = new ArrayList<List<LbsItem>>();
    private static volatile LbsItemManager instance;
    /**
     * lbsDecoItems holds the rows in query order, and mDecoItems indexes the same objects by _sid.
     */
    List<DecoItem> lbsDecoItems = new ArrayList<DecoItem>();
    HashMap<Integer, DecoItem> mDecoItems = new HashMap<Integer, DecoItem>();
    
    private LbsItemManager()
    {
    	mContext = Configuration.getApplication();
    	lbsDecoItems =  new Select().from(LbsDecoItem.class).execute();
    	// Each row must be an LbsDecoItem for the cast to succeed; a later row with the same _sid
    	// replaces an earlier one in the map.
    	for(int i=0;i<lbsDecoItems.size();++i){
    		LbsDecoItem tmp = (LbsDecoItem)lbsDecoItems.get(i);
    		tmp.adjustFromData();
        	mDecoItems.put(tmp._sid,tmp);
    	}
    }
    public static LbsItemManager getInstance()
    {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from both
        // constructing one.
        if(instance == null) {
            synchronized(LbsItemManager.class) {
                if(instance == null) instance = new LbsItemManager();
            }
        }
        return instance;
    }
    
    /**
     * Replaces the list reference, so lists already returned by getDecoItem keep the old rows; map
     * entries are overwritten per _sid, not cleared.
     */
    public void update(){
    	lbsDecoItems =  new Select().from(LbsDecoItem.class).execute();
    	for(int i=0;i<lbsDecoItems.size();++i){
    		LbsDecoItem tmp = (LbsDecoItem)lbsDecoItems.get(i);
    		tmp.adjustFromData();
        	mDecoItems.put(tmp._sid,tmp);
    	}
    }
    
    public List<DecoItem> getDecoItem() {
        return lbsDecoItems;
    }
    
    public DecoItem getDecoItemById(Integer id){
    	// Returns null when no loaded item has that sid.
    	if (mDecoItems == null || mDecoItems.get(id) ==null){
    		return null;
    	}
    	return mDecoItems.get(id);
    }
    
    public void saveBitmap(){
    	List<DecoItem> decoItems = getDecoItem();
        for(int i=0;i<decoItems.size();++i){
        	TSLog.v("string:"+ i + ","+ decoItems.get(i).toString());
        	BitmapUtil.savePicToStore(mContext, decoItems.get(i).getBitmap());
        	// Sleeps on the calling thread for 2 seconds after each save, so ten items block for
        	// at least 20 seconds.
        	SystemClock.sleep(2000);
        }
    }
}
