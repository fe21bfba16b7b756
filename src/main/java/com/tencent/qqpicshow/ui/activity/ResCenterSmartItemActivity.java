/*
 * Shows smart compound stickers in a ViewPager, one page per subcategory, with a horizontal tab
 * strip kept in step with the pages. onCreate fetches the item list synchronously, builds the tabs
 * and then the pages from it, and selects the page given by the SELECT_INDEX extra. Tapping a tab
 * scrolls the pager, and swiping moves the tab highlight when there is more than one page.
 */
package com.tencent.qqpicshow.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Pair;

import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.ItemManager;
import com.tencent.qqpicshow.model.ItemTabContent;
import com.tencent.qqpicshow.ui.adapter.NavigationAdapter;
import com.tencent.qqpicshow.ui.adapter.ResCenterItemPageAdapter;
import com.tencent.qqpicshow.ui.view.NavigationHorizontalScrollView;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;
import com.tencent.snslib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class ResCenterSmartItemActivity extends BaseGridLoadPicActivity {
    
    public final static String SELECT_INDEX = "select_index";
    
    private ResCenterItemPageAdapter mPageAdapter;
    private List<Pair<ItemManager.ItemSubcategory, List<Item>>> itemList;   

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the base class's item type to 1 before the data is built.
        mItemType = 1;
        mNavBar.setTitle("智能贴纸");
        mNavigation.setOnNavigationItemClickListener(new NavigationHorizontalScrollView.OnNavigationItemClickListener() {
            
            @Override
            public void click(int position) {
                mViewPager.setCurrentItem(position, true);
                TSLog.e("positon:" + position);
            }
        });
        
        initData();
        
        // Falls back to page 0 when the launching intent has no SELECT_INDEX extra.
        mViewPager.setCurrentItem(savedIntent.getIntExtra(ResCenterSmartItemActivity.SELECT_INDEX, 0), true);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the failure tip reappears whenever the screen returns
        // without a network.
        if (!NetworkUtil.isNetworkAvailable()) {
            mCenterTips.showNetWorkFailure();
        }
    }
    
    private void initData() {
    	// Tabs and pages come from the same list, so tab i matches page i.
    	itemList = ItemManager.getInstance().getCompoundItemList();
    	initMenu();
    	initPage();
    }
    
    private void initPage() {
		mPageAdapter = new ResCenterItemPageAdapter(this, itemList);
        mViewPager.setAdapter(mPageAdapter);
        // A single page needs no sync with the tab strip, so the listener is removed.
        if(ArrayUtil.len(itemList) > 1){
        	mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

    			@Override
    			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    			}
    			@Override
    			public void onPageSelected(int pos) {
    				mNavigation.onSelectPosition(pos);
    			}
    			@Override
    			public void onPageScrollStateChanged(int state) {
    				
    			}
        		
        	});
        }else{
        	mViewPager.setOnPageChangeListener(null);
        }
        // Keeps up to 10 pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        mViewPager.setOffscreenPageLimit(10);
	}
    
    private void initMenu() {
		List<ItemTabContent> navs = new ArrayList<ItemTabContent>();
        // itemList must be non-null here; each tab takes its subcategory's name.
        for(int i=0; i<itemList.size(); i++){
        	ItemTabContent tabContent = new ItemTabContent();
        	tabContent.name = itemList.get(i).first.name;
        	tabContent.isShowTag = false;
        	navs.add(tabContent);
        }
        
        NavigationAdapter adapter = new NavigationAdapter(this, navs);
        mNavigation.setAdapter(adapter);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's data, then detaches it from the pager.
        if(mPageAdapter != null){
			mPageAdapter.clearData();
		}
		if(mViewPager != null){
			mViewPager.setAdapter(null);
		}

    }

}
