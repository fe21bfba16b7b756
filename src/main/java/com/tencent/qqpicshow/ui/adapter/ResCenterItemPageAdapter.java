/*
 * Backs a ViewPager with one grid page per item subcategory in mData, where each pair holds the
 * subcategory and its items. Pages are inflated empty, with a ResCenterSuitPageGridHolder as their
 * tag. The grid adapter is attached only once a page becomes primary, and then its two
 * instantiated neighbours are filled as well. mPages maps positions to live page views so those
 * neighbours can be found. destroyItem releases the page and item holders and clears their tags.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.ItemManager;
import com.tencent.qqpicshow.ui.activity.BaseGridLoadPicActivity;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitPageGridHolder;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitePageGridItemHolder;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;

import java.util.List;

public class ResCenterItemPageAdapter extends PagerAdapter {

    private BaseGridLoadPicActivity mContext;
    private List<Pair<ItemManager.ItemSubcategory, List<Item>>> mData;
    /**
     * Live page views keyed by pager position. Entries are added in instantiateItem and removed in
     * destroyItem; preloadView reads them.
     */
    private final SparseArray<View> mPages = new SparseArray<View>();

    public ResCenterItemPageAdapter(BaseGridLoadPicActivity context, List<Pair<ItemManager.ItemSubcategory, List<Item>>> data) {
        TSLog.d("ResCenterItemPageAdapter constructor");
        mContext = context;
        mData = data;
    }

    /**
     * The page view itself is the key object, which matches the identity check in
     * isViewFromObject. The grid stays empty until setPrimaryItem gives it an adapter.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TSLog.d("instantiateItem,position:"+position);
        View v = getListViewAt(position);
        container.addView(v);
        mPages.put(position, v);
        return v;
    }
    /**
     * If the current page already has an adapter, only the neighbours are loaded. Otherwise, 150
     * ms later, an adapter is built from mData at this position and then the neighbours are
     * loaded.
     */
    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, Object object) {
        TSLog.d("setPrimaryItem, pos:"+position);
        final View curPage = (View) object;
        // destroyItem clears the tag, so a released page is ignored here.
        if(curPage==null || curPage.getTag()==null){
            return;
        }
        final ResCenterSuitPageGridHolder viewHolder  = (ResCenterSuitPageGridHolder) curPage.getTag();
        if(viewHolder.getGridViewAdapter()!=null) {
            TSLog.d("has content");
            preloadView(container,position);
        }else
        {
            // new Handler() binds to the calling thread's Looper, so the runnable runs on the same
            // thread as this callback.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                public void run() {
                    // Another call may have attached an adapter during the delay. This check keeps
                    // the page from getting a second one.
                    if(viewHolder.getGridViewAdapter()!=null) { //Double Check.
                        TSLog.d("has content");
                    }else{
                        // clearData may have set mData to null during the delay. In that case
                        // nothing is built.
                        if(mData!= null && mData.size()>0){
                            ResCenterItemGridAdapter adapter= new ResCenterItemGridAdapter(mContext, mData.get(position).second, mData.get(position).first.id);
                            viewHolder.setGridViewAdapter(adapter);
                            preloadView(container,position);
                        }
                    }
                }
            }, 150);
        }
    }

    private void preloadView(ViewGroup container, int position){
        // Neighbours are the instantiated pages at position-1 and position+1.
        // Pages that are not instantiated are null, so edge pages load only one side.
        View leftView = mPages.get(position-1);
        View rightView = mPages.get(position+1);
        if(leftView!=null){
            loadView(leftView,position-1);
        }
        if(rightView!=null){
            loadView(rightView,position+1);
        }
    }

    /**
     * Does the same work as the delayed runnable, but at once. A page that already has an adapter
     * keeps it, so swiping back and forth does not rebuild grids.
     */
    private void loadView(View view,int pos){
        ResCenterSuitPageGridHolder viewHolder  = (ResCenterSuitPageGridHolder) view.getTag();
        if(viewHolder.getGridViewAdapter()!=null) { //Double Check.
            TSLog.d("has content");
        }else{
            if(mData!= null && mData.size()>0){
                ResCenterItemGridAdapter adapter= new ResCenterItemGridAdapter(mContext,mData.get(pos).second, mData.get(pos).first.id);
                viewHolder.setGridViewAdapter(adapter);
            }
        }
    }

    /**
     * idx is only logged. Every page starts from the same layout, and its content depends on the
     * adapter that is set later.
     */
    private View getListViewAt(int idx){
        TSLog.d("get item tab:" + idx);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.resource_center_grid, null);
        ResCenterSuitPageGridHolder viewHolder = new ResCenterSuitPageGridHolder(layout);
        layout.setTag(viewHolder);
        return layout;

    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager to destroy and re-instantiate every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
    public void clearData(){
        mData = null;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        TSLog.d("destroyItem:"+position);
        if (object instanceof View) {
            View v = (View) object;
            container.removeView(v);
            // The map entry is removed only if it still holds this exact view.
            if (mPages.get(position) == v) {
                mPages.remove(position);
            }

            final GridView gridView= (GridView)v.findViewById(R.id.id_grid_view);
            // Only grid cells currently attached as children are visited. Each item holder is
            // released and its tag cleared.
            for(int i = 0; i< gridView.getChildCount(); i++){
                final View gridItem = gridView.getChildAt(i);
                if(gridItem!=null && gridItem.getTag()!=null){
                    if(gridItem.getTag() instanceof ResCenterSuitePageGridItemHolder){
                        final ResCenterSuitePageGridItemHolder itemViewHolder = (ResCenterSuitePageGridItemHolder)gridItem.getTag();
                        itemViewHolder.release();
                    }
                    gridItem.setTag(null);
                }
            }

            // Releasing the page holder and clearing the tag makes setPrimaryItem skip this view
            // from now on.
            if(v.getTag() !=null ) {
                if(v.getTag() instanceof ResCenterSuitPageGridHolder) {
                    final ResCenterSuitPageGridHolder holder = (ResCenterSuitPageGridHolder) v.getTag();
                    holder.release();
                }
                v.setTag(null);
            }
            else{
                TSLog.w("holder is nullll");
            }
        }
    }


    @Override
    public int getCount() {
        return ArrayUtil.len(mData);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view==o;
    }
}
