/*
 * Pages FlagFaceItem groups, one grid page per FlagFaceStyle pair in mData. instantiateItem only
 * inflates an empty page with a ResCenterSuitPageGridHolder in its tag. The
 * FlagFaceItemGridAdapter for the pair's item list is made 150 ms after the pager makes the page
 * primary. destroyItem releases each cell holder and the page holder and clears their tags, which
 * also lets a pending delayed task see that its page is gone. getItemPosition reports
 * POSITION_NONE, so new data from setPackData followed by notifyDataSetChanged rebuilds every
 * page.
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
import com.tencent.qqpicshow.model.FlagFaceItem;
import com.tencent.qqpicshow.model.FlagFaceStyle;
import com.tencent.qqpicshow.ui.activity.BaseGridLoadPicActivity;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitPageGridHolder;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitePageGridItemHolder;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

public class FlagFaceItemPageAdapter extends PagerAdapter {

    private BaseGridLoadPicActivity mContext;

    private List<Pair<FlagFaceStyle, ArrayList<FlagFaceItem>>> mData = null;

    public FlagFaceItemPageAdapter(BaseGridLoadPicActivity context, List<Pair<FlagFaceStyle, ArrayList<FlagFaceItem>>> data) {
        mContext = context;
        mData = data;
    }

    public void setPackData(List<Pair<FlagFaceStyle, ArrayList<FlagFaceItem>>> data) {

        // A null argument keeps the current data; clearData is the call that drops it.
        if (data != null) {
            mData = data;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View v = getListViewAt(position);
        container.addView(v);

        return v;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        TSLog.d("setPrimaryItem, pos:" + position);
        final View curPage = (View) object;
        // Pages without a tag have been destroyed, or were not inflated by getListViewAt, and are
        // skipped.
        if (curPage != null && curPage.getTag() != null) {
            ResCenterSuitPageGridHolder viewHolder = (ResCenterSuitPageGridHolder)curPage.getTag();
            final ResCenterSuitPageGridHolder viewHolderFinal = viewHolder;
            // An adapter already present means the page was filled on an earlier call, so nothing
            // is posted.
            if (viewHolder.getGridViewAdapter() != null) {
                TSLog.d("has content");
                preloadView(container, position);

            } else {
                Handler handler = new Handler();
                // 延迟创建网格内容
                handler.postDelayed(new Runnable() {
                    public void run() {

                        if (viewHolderFinal.getGridViewAdapter() != null) {
                            TSLog.d("has content");

                        } else if (mData != null && position < mData.size() && curPage.getTag() == viewHolderFinal) {
                            // Reached only when the data still covers this position and the page's
                            // tag is still the same holder. destroyItem sets the tag to null, so a
                            // destroyed page is never filled.
                            FlagFaceItemGridAdapter adapter = new FlagFaceItemGridAdapter(mContext, mData.get(position).second);
                            viewHolderFinal.setGridViewAdapter(adapter);
                            preloadView(container, position);
                        }
                    }
                }, 150);
            }
        }

    }

    private void preloadView(ViewGroup container, int position) {
    }

    private View getListViewAt(int idx) {

        TSLog.d("get item tab:" + idx);
        // Each call inflates a new page; nothing is reused between positions.
        View layout = (LayoutInflater.from(mContext)).inflate(R.layout.flag_choose_grid, null);
        ResCenterSuitPageGridHolder viewHolder = new ResCenterSuitPageGridHolder(layout);
        layout.setTag(viewHolder);

        return layout;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void clearData() {
        mData = null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        TSLog.d("destroyItem:" + position);
        // Cell holders are released before the page holder. Each tag is cleared so that later
        // lookups find no released holder.
        if (object instanceof View) {
            View v = (View) object;
            container.removeView(v);
            GridView gridView = (GridView) v.findViewById(R.id.id_grid_view);
            for (int i = 0; i < gridView.getChildCount(); i++) {
                View gridItem = gridView.getChildAt(i);
                if (gridItem != null && gridItem.getTag() != null) {
                    if (gridItem.getTag() instanceof ResCenterSuitePageGridItemHolder) {
                        ResCenterSuitePageGridItemHolder itemViewHolder = (ResCenterSuitePageGridItemHolder)gridItem.getTag();
                        itemViewHolder.release();
                    }
                    gridItem.setTag(null);
                }
            }

            if (v.getTag() != null) {
                if (v.getTag() instanceof ResCenterSuitPageGridHolder) {
                    ResCenterSuitPageGridHolder holder = (ResCenterSuitPageGridHolder)v.getTag();
                    holder.release();
                }
                v.setTag(null);

            } else {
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
        return view == o;
    }
}
