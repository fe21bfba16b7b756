/*
 * Fills a three-column grid of square FlagFaceItem cells. Each cell is bound to a download handle
 * and a thumbnail through a ResCenterSuitePageGridItemHolder kept in the cell's tag. Cell size is
 * computed once in the constructor from the screen width. The grid reports scrolling through
 * onMovingStateChanged: during fast scrolling, cells take thumbnails only from the cache. When
 * scrolling stops, the adapter redraws so visible cells load through the activity's picture
 * thread.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.FlagFaceItem;
import com.tencent.qqpicshow.model.downloadable.BatchDownloadable;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.activity.BaseGridLoadPicActivity;
import com.tencent.qqpicshow.ui.view.GridViewExt;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitePageGridItemHolder;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;

import java.util.List;

public class FlagFaceItemGridAdapter extends BaseAdapter implements GridViewExt.OnMovingStateChangedListener {

    private List<FlagFaceItem> mItems = null;
    private BaseGridLoadPicActivity mContext;

    private ResLoadPicThread mThread;
    /**
     * Starts in the stopped state, so the first layout requests thumbnails through the picture
     * thread.
     */
    private GridViewExt.MovingState movingState = GridViewExt.MovingState.STOP_MOVING;

    private AbsListView.LayoutParams mItemLayoutParams;

    public FlagFaceItemGridAdapter(BaseGridLoadPicActivity context, List<FlagFaceItem> items) {
        mContext = context;
        mItems = items;
        mThread = mContext.getLoadPicThread();
        initGridItemLayoutParmater();
    }

    public void cleanUpData() {
        // After this, getCount is 0 and the grid shows no cells.
        mItems = null;
    }

    private void initGridItemLayoutParmater() {
        int nScreenWidth = getScreenWidth();
        int nSpaceWidth = Util.dip2px(mContext, 24);
        // 每行三列的正方形格子
        float fItemWidth = (nScreenWidth - nSpaceWidth) / 3.0f;
        mItemLayoutParams = new AbsListView.LayoutParams((int)fItemWidth, (int)fItemWidth);
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions get a plain Object. setItemHoler logs it as an unknown type and
        // leaves the cell unbound.
        return (position >= 0 && position < mItems.size()) ? mItems.get(position) : new Object();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object decoObj = getItem(position);

        // New cells get the square size and a holder in their tag. Recycled cells reuse the holder
        // from their tag, so only the binding below repeats.
        if (convertView == null) {
            convertView = (LayoutInflater.from(mContext)).inflate(R.layout.flagface_grid_item, null);
            convertView.setLayoutParams(mItemLayoutParams);
            convertView.setTag(new ResCenterSuitePageGridItemHolder(mContext, convertView, 3));
        }

        ResCenterSuitePageGridItemHolder holder = (ResCenterSuitePageGridItemHolder) convertView.getTag();
        setItemHoler(decoObj,holder);
        TSLog.i("func getView ends");
        return convertView;
    }

    private void setItemHoler(Object decoObj, ResCenterSuitePageGridItemHolder holder) {

        ResourceDownloader downloader = ResourceDownloader.getInstance();

        if (decoObj instanceof FlagFaceItem) {
            FlagFaceItem item = (FlagFaceItem)decoObj;
            if (item != null) {
                holder.initView(ResourceHelpManager.getInstance().getResourceLabel(item.label, item.modifytime));
                // The holder is bound to the downloadable the downloader gives for this item id,
                // then given the id and the flagface type key.
                BatchDownloadable batchDownloadable = downloader.getOrCreateFlagFaceItemDownloadable(item.id);
                holder.bindToDownloadAble(batchDownloadable);
                holder.setItemId(item.id);
                holder.setType("download_key_flagface");

                // 快速滑动时只取缓存图片
                if (movingState == GridViewExt.MovingState.FAST_MOVING) {
                    holder.setBitmapWithCacheUrl(item.thumb);
                } else {
                    // In any state other than fast scrolling, the thumbnail is requested through
                    // the activity's picture thread.
                    holder.setBitmapWithLocalUrl(item.thumb, mThread);
                }
            }
        } else {
            TSLog.w("decoObj type unknown");
        }

    }


    @Override

    public void onMovingStateChanged(GridViewExt.MovingState movingState) {
        this.movingState = movingState;
        if (this.movingState == GridViewExt.MovingState.STOP_MOVING) {
            // Stopping redraws the visible cells, so cells drawn from cache during fast scrolling
            // now request their thumbnails through the thread.
            notifyDataSetChanged();
        }
    }

    private int getScreenWidth() {
        // Reads the default display's width in pixels through the activity's window manager.
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
