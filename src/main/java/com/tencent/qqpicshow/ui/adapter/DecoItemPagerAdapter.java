/*
 * Pages a list of DecoThemeNode groups, one ListView page per group. instantiateItem only inflates
 * an empty page. Its DecoItemListAdapter is attached 150 ms after the pager makes the page
 * primary, and only if the ListView has no adapter yet, so repeated primary calls build it once.
 * destroyItem releases each DecoItemCollectionView row still attached before removing the page.
 * doRelease only logs.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.listener.IViewReleaseCallback;
import com.tencent.qqpicshow.model.DecoThemeNode;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.activity.BatchItemActivity;
import com.tencent.qqpicshow.ui.view.DecoItemCollectionView;
import com.tencent.snslib.statistics.TSLog;

import java.util.List;

public class DecoItemPagerAdapter extends PagerAdapter implements IViewReleaseCallback {

    private List<List<DecoThemeNode>> mThemeList = null;
    private BatchItemActivity mCtx;

    public DecoItemPagerAdapter(List<List<DecoThemeNode>> themeList, BatchItemActivity ctx, ResLoadPicThread loader) {
        mCtx = ctx;
        mThemeList = themeList;
    }

    @Override
    public int getCount() {
        return mThemeList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated layouts themselves, so the key returned from instantiateItem is
        // compared directly with the view.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        TSLog.d("destroyItem, pos:" + position);
        ListView listView = (ListView) ((View) object).findViewById(R.id.deco_item_listview);
        if (listView != null) {
            // Only attached children are visited. Rows no longer held by the ListView are not
            // released here.
            for (int i = 0; i < listView.getChildCount(); i++) {
                View child = listView.getChildAt(i);
                if (child != null && child instanceof DecoItemCollectionView) {
                    DecoItemCollectionView decoView = (DecoItemCollectionView) child;
                    decoView.doRelease();
                }
            }
        }
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        final View view = (View) object;
        if (view != null) {
            Handler handler = new Handler();
            // 延迟设置列表内容
            handler.postDelayed(new Runnable() {
                public void run() {
                    ListView listView = (ListView) view.findViewById(R.id.deco_item_listview);
                    Adapter adapter = listView.getAdapter();
                    if (adapter == null && listView != null && position < mThemeList.size()) {
                        DecoItemListAdapter mAdapter = new DecoItemListAdapter(mThemeList.get(position), mCtx);
                        listView.setAdapter(mAdapter);
                    }
                }
            }, 150);
       }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TSLog.d("instantiateItem, pos:" + position);

        // The page is inflated without a parent and added by hand, and it stays in the container
        // until destroyItem removes it.
        View itemListLayout = LayoutInflater.from(mCtx).inflate(R.layout.deco_item_list_layout, null);
        container.addView(itemListLayout);
        return itemListLayout;
    }

    @Override
    public void doRelease() {
        TSLog.d("doRelease...");
    }
}
