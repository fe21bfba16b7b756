/*
 * Backs a ViewPager with one pack grid page per item style in mData, where each pair holds the
 * style and its packs. Pages are inflated from the cardlist layout with a
 * ResCenterSuitPageGridHolder tag. When a page becomes primary, it gets a ResCenterPackGridAdapter
 * 150 ms later, built with the style's id. setPackData swaps the data, and POSITION_NONE then
 * rebuilds every page. destroyItem releases the holders and clears the tags.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.ItemStyle;
import com.tencent.qqpicshow.model.Pack;
import com.tencent.qqpicshow.ui.activity.BaseGridLoadPicActivity;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitPageGridHolder;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitePageGridItemHolder;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;

import java.util.List;

public class ResCenterPackPageAdapter extends PagerAdapter{

    private BaseGridLoadPicActivity mContext;
    private List<Pair<ItemStyle,List<Pack>>> mData;

    public ResCenterPackPageAdapter(BaseGridLoadPicActivity context, List<Pair<ItemStyle,List<Pack>>> data){
        mContext = context;
        mData = data;
    }

    /**
     * A null argument is ignored. Otherwise clear() empties the previous list object itself, and
     * any caller that still holds it will see it empty.
     */
    public void setPackData(List<Pair<ItemStyle,List<Pack>>> data){
        if(data!=null){
            if(mData!=null){
                mData.clear();
            }
            mData = null;
            mData = data;
            notifyDataSetChanged();
        }
    }
    /**
     * No position map is kept here, so only the primary page ever gets an adapter. Neighbours are
     * not preloaded.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TSLog.d("instantiate item:"+position);
        View v = getListViewAt(position);
        container.addView(v);
        TSLog.d("child count:"+container.getChildCount());
        return v;
    }
    @Override
    public void setPrimaryItem(ViewGroup container, final int position, Object object) {
        final View curPage = (View) object;
        if(curPage==null || curPage.getTag()==null){
            return;
        }
        final ResCenterSuitPageGridHolder viewHolder  = (ResCenterSuitPageGridHolder) curPage.getTag();
        ResCenterPackGridAdapter adapter = (ResCenterPackGridAdapter) viewHolder.getGridViewAdapter();
        if(adapter==null){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                public void run() {
                    if(viewHolder.getGridViewAdapter()==null){ //Double Check.
                        if(mData!= null && position < mData.size() && curPage.getTag()==viewHolder){
                            // The style id from the pair's first value becomes the grid adapter's
                            // style id.
                            ResCenterPackGridAdapter adapter= new ResCenterPackGridAdapter(mContext,mData.get(position).second, mData.get(position).first.id);
                            viewHolder.setGridViewAdapter(adapter);
                        }
                    }
                }
            }, 150);
        }
    }

    public View getListViewAt(int idx){
        TSLog.d("get item tab:" + idx);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.cardlist, null);
        ResCenterSuitPageGridHolder viewHolder = new ResCenterSuitPageGridHolder(layout);
        layout.setTag(viewHolder);
        return layout;
    }
    /**
     * Returning POSITION_NONE makes setPackData's notifyDataSetChanged destroy and re-instantiate
     * all pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    /**
     * Any delayed runnable still pending will then see null and build nothing.
     */
    public void clearData(){
        mData = null;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        TSLog.d("destroyItem:"+position);
        if (object instanceof View) {
            View v = (View) object;
            container.removeView(v);

            final GridView gridView= (GridView)v.findViewById(R.id.id_grid_view);
            // Releases the item holders of the cells currently attached to the grid and clears
            // their tags.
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

            // Clearing the page tag makes pending setPrimaryItem runnables and later calls skip
            // this view.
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
