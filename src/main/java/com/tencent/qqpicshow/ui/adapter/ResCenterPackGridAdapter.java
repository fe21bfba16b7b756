/*
 * A grid adapter for the packs of one style, with two blank cells before the first pack. Each
 * card's holder gets the pack's thumbnail, id, label and download state. The scroll state from
 * GridViewExt decides where thumbnails come from: during fast moving only the cache is used,
 * otherwise a local load runs on the activity's ResLoadPicThread. When scrolling stops, the grid
 * refreshes so that cards bound during a fling are bound again.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.Pack;
import com.tencent.qqpicshow.model.downloadable.BatchDownloadable;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.activity.BaseGridLoadPicActivity;
import com.tencent.qqpicshow.ui.view.GridViewExt;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitePageGridItemHolder;
import com.tencent.snslib.statistics.TSLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResCenterPackGridAdapter extends BaseAdapter implements GridViewExt.OnMovingStateChangedListener {

    private List<Pack> mPacks = null;
    private BaseGridLoadPicActivity mContext;
    /**
     * Shared load thread taken from the activity. It is passed to each holder for local thumbnail
     * loading.
     */
    private ResLoadPicThread mThread;

    private int 	mStyle = 0;
    /**
     * Starts as STOP_MOVING, so the first binds use the local loading path.
     */
    private GridViewExt.MovingState movingState = GridViewExt.MovingState.STOP_MOVING;
    public void cleanUpData(){
        mPacks=null;
    }
    /**
     * The pack count is fixed here, at 0 for a null or empty list. Later changes to the list do
     * not change getCount.
     */
    public ResCenterPackGridAdapter(BaseGridLoadPicActivity c, List<Pack> pack, int styleId){
        mContext = c;
        mStyle =styleId;
        mPacks = pack;
        mThread = mContext.getLoadPicThread();
        if(pack==null || pack.size()==0){
            size = 0;
        }else{
            size = pack.size();
}
        TSLog.i("Suite size:"+size);

    }

    private int size;
    private void sortPack(List<Pack> packs){ //按照更新时间排序,由近到远
        Collections.sort(packs, new Comparator(){
            public int compare(Object arg0, Object arg1){
                Pack d0 = (Pack) arg0;
                Pack d1 = (Pack) arg1;
				return d1.modifytime - d0.modifytime;
            }
        });
    }
    public int getStyleId(){
        return mStyle;
    }
    @Override
    public int getCount() {
        // For example, 5 packs give 7 cells: positions 0 and 1 are blank, and 2 to 6 are packs.
        return size+2; //头部有2个空格
    }

    @Override
    public Object getItem(int position) {
		// Out of range, a plain Object comes back. setItemHolder then only logs a warning and
		// binds nothing.
		if(position>=0 && position<mPacks.size()){
			return mPacks.get(position);
		}else{
			return new Object();
		}

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        View 			view = null;

        if(position ==0 || 1==position){ //头部2个空白
            // A recycled card has id_imgview and can't be used as a blank, so a new blank view is
            // inflated for it.
            if(convertView==null || convertView.findViewById(R.id.id_imgview)!=null){
                view = LayoutInflater.from(mContext).inflate(R.layout.common_blank_item_layout, null);
            }else{
                view = convertView;
            }
            return view;
        }

        // Maps the grid position to a pack index: position 2 becomes pack 0.
        position-=2;
        Object decoObj = getItem(position);
        if(decoObj==null){
            TSLog.e("pack obj is nulllllllll.");
        }

        // Only a convertView with id_imgview is a card that carries an item holder tag. A recycled
        // blank view fails this check and a new card is inflated instead.
        if(convertView==null|| convertView.findViewById(R.id.id_imgview)==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.carditem, null);
            view.setTag(new ResCenterSuitePageGridItemHolder(mContext, view, 2));
        } else {
            view=convertView;
        }

        final ResCenterSuitePageGridItemHolder holder = (ResCenterSuitePageGridItemHolder)view.getTag();
        setItemHolder(decoObj, holder);

        if(position ==0 || 1==position){
            holder.setBlankVisibility(true);
        }
        else{
            holder.setBlankVisibility(false);
        }
        return view;
    }

    private void setItemHolder(Object decoObj, ResCenterSuitePageGridItemHolder holder){
        ResourceDownloader downloader = ResourceDownloader.getInstance();
        if(decoObj instanceof Pack){
            Pack pack= (Pack)decoObj;
            if(pack==null){
                return;
            }
            holder.setThumbUrl(pack.thumb);
            holder.setSuiteId(pack.id);
            holder.setType("download_key_pack");

            holder.initView(ResourceHelpManager.getInstance().getResourceLabel(pack.label, pack.modifytime));

            // The download state is looked up by pack id and bound to the holder.
            BatchDownloadable batchDownloadable = downloader.getOrCreatePackDownloadable(pack.id);
            holder.bindToDownloadAble(batchDownloadable);
            holder.setMovingState(movingState);
            // During fast moving only the cached bitmap is used. Otherwise the thumbnail is loaded
            // locally on mThread.
            if(movingState == GridViewExt.MovingState.FAST_MOVING){
                holder.setBitmapWithCacheUrl(pack.thumb);
            }else{
                holder.setBitmapWithLocalUrl(pack.thumb, mThread);
            }
        }else{
            TSLog.w("NOT instance of PACK");
        }
    }

    @Override
    public void onMovingStateChanged(GridViewExt.MovingState movingState) {
        this.movingState = movingState;
        // The rebind calls setItemHolder again for the visible cells, with movingState now
        // STOP_MOVING.
        if(movingState == GridViewExt.MovingState.STOP_MOVING){ //停止滑动后刷新
            notifyDataSetChanged();
        }
    }
}
