/*
 * Shows a grid of image-path thumbnails. Each thumbnail is decoded off the UI thread on a
 * nine-thread pool and cached in BitmapCache by path. getView binds a SelectPicViewHolder, and
 * setPicContent either shows a cached bitmap at once or shows a loading image and queues a decode.
 * The decoded result is posted back through mHandler and applied to whichever visible child of
 * mGridViewExt now holds that path. mListLoading keeps at most one queued decode per path. While
 * the grid reports FAST_MOVING no decodes are queued, and the STOP_MOVING callback redraws so the
 * skipped items load.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ui.view.GridViewExt;
import com.tencent.qqpicshow.ui.view.SafeThumbBitmapDrawable;
import com.tencent.qqpicshow.ui.viewholder.SelectPicViewHolder;
import com.tencent.qqpicshow.util.ThumbUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.cache.mem.BitmapCache;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/** 
 * @Description: 相册图片适配器
 */
public class SDPicGridAdapter extends BaseAdapter implements GridViewExt.OnMovingStateChangedListener{
	private static final String POSITION = "position";
	private LayoutInflater 	mInflater;
	private Context 		mContext;
	private List<String> 	mData;
	/**
	 * Selected item positions in the order they were picked. Each holder's initView receives this
	 * list, and it is emptied when selection mode is switched off.
	 */
	private List<Integer>   selectedPositon = new ArrayList<Integer>();
	private boolean 		mSelectable = false;
	private Handler 		mHandler;
	/**
	 * Updated only by onMovingStateChanged. It decides whether setPicContent queues a decode or
	 * drops pending ones.
	 */
	private GridViewExt.MovingState movingState = GridViewExt.MovingState.STOP_MOVING;//是否在快速滑动
	/**
	 * Paths whose decode is queued or running. It is read and changed under its own monitor from
	 * both the UI thread and pool threads.
	 */
	private ArrayList<String> mListLoading = new ArrayList<String>();
    /**
     * These styling values are applied only to newly inflated item views in getView. Recycled
     * views keep whatever styling they were inflated with.
     */
    boolean	mIsSetItemBgColor = false;
	int		mItemBgColor;
	int		mItemPadding = 0;
	AbsListView.LayoutParams mItemLayoutParams;
	/**
	 * Holds only the most recently created drawable.
	 */
	private SafeThumbBitmapDrawable safeThumbBitmapDrawable;
	private GridViewExt mGridViewExt;

	/**
	 * clearThreads empties this pool's queue but lets running decodes finish. clearExecutorService
	 * shuts the pool down for good, so no getView should queue work after it.
	 */
	private ExecutorService service = Executors.newFixedThreadPool(9);
	
	/**
	 * Sizes the drawable to the item layout when setItemSize was called and tags it with the path
	 * at position. It returns null when position is past the current data, for example when
	 * setData shrank the list before a posted decode result arrived.
	 */
	public SafeThumbBitmapDrawable newSafeThumbBitmapDrawable(View view,Bitmap bitmap, int position){
		if(position >= mData.size()){
			return null;
		}
		safeThumbBitmapDrawable = new SafeThumbBitmapDrawable(bitmap, view);
		if(mItemLayoutParams!=null){
			safeThumbBitmapDrawable.setHeight(mItemLayoutParams.height);
			safeThumbBitmapDrawable.setWidth(mItemLayoutParams.width);
		}
		safeThumbBitmapDrawable.setContext(mContext);
		safeThumbBitmapDrawable.setPath(mData.get(position));
		return safeThumbBitmapDrawable;
	}
	
	public SDPicGridAdapter(Context context,List<String> path) {
		this.mContext = context;
		this.mData = path;
		this.mHandler = new Handler();
	}
	
	/**
	 * Replaces the list without notifying, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setData(List<String> path){
		this.mData = path;
	}
	
	/**
	 * @Description: 回收并清除指定照片的缓存
	 */
	public void clearImageCache(List<String> paths){
		// The bitmap is recycled before its entry is removed. The next setPicContent for that path
		// then misses the cache and decodes again.
		for( String p : paths){
			Bitmap bitmap = BitmapCache.get(p);
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
			BitmapCache.remove(p);
		}

	}
	
	public void clearImageCache(String path){
		Bitmap bitmap = BitmapCache.get(path);
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		BitmapCache.remove(path);

	}
	
	public void clearExecutorService(){
		if(service!=null){
			service.shutdownNow();
		}
		
	}
	
	private LayoutInflater getInflater(){
		if (mInflater == null) {
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		return mInflater ;
	}
	
	@Override
	public int getCount() {
		// With null data the grid shows no items, and getItem returns null.
		return mData==null?0:mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData==null?null:mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the data return convertView unchanged, which may be null.
		if(position < mData.size()){
			//只有一项时，复用已显示该路径的子视图
			if(getCount() == 1 && mGridViewExt !=null){
				// A child already showing the path is reused even when convertView is null. Its
				// holder keeps its path and init flag, so the check further down starts no new
				// decode.
				for(int i=0;i<mGridViewExt.getChildCount();i++){
					View target = mGridViewExt.getChildAt(i);
					if (target!=null&&target.getTag()!=null){
						SelectPicViewHolder tmpHolder = (SelectPicViewHolder) target.getTag();
						if(tmpHolder.mPath.equals(mData.get(position))){
							convertView = target;
							break;
						}
					}
				}
			}
			if(convertView == null){
				convertView = getInflater().inflate(R.layout.jigsaw_single_pic, null);
				// The holder starts with the current path. A fresh view therefore decodes only
				// because isInitedPic is still false.
				convertView.setTag(new SelectPicViewHolder(mContext,convertView,mData.get(position)));
				
				if(mIsSetItemBgColor) {
					convertView.setBackgroundColor(mItemBgColor);
				}
				
				if(mItemPadding > 0) {
					ImageView imgContent = (ImageView)convertView.findViewById(R.id.jigsaw_pic);
					imgContent.setPadding(mItemPadding, mItemPadding, mItemPadding, mItemPadding);
				}
			}
			SelectPicViewHolder picViewHolder = (SelectPicViewHolder)convertView.getTag();
			// This runs on every bind, so selection state refreshes even when the picture stays
			// the same.
			initPicContent(picViewHolder,position);
			// Example: a recycled view that showed path A is now bound to path B, so it reloads. A
			// view already showing a loaded B only gets its selection state updated.
			if(!picViewHolder.mPath.equals(mData.get(position)) || !picViewHolder.isInitedPic()){
				picViewHolder.mPath = mData.get(position);
				setPicContent(picViewHolder,position);
				if(mItemLayoutParams != null) {
					convertView.setLayoutParams(mItemLayoutParams);
				}
			} 
		}
		return convertView;
	}
	
	private void initPicContent(SelectPicViewHolder picViewHolder,int position){
		picViewHolder.setSelectable(mSelectable);
		picViewHolder.initView(position,selectedPositon);
	}
	
	/**
	 * The bitmap is looked up in the cache by the path at position. A hit is shown at once. A miss
	 * shows the loading image and either queues a decode or, during fast scrolling, drops the
	 * pending ones.
	 */
	private void setPicContent(final SelectPicViewHolder picViewHolder,final int position){
		Bitmap thumb = BitmapCache.get(mData.get(position));
		// A recycled cached bitmap counts as a miss, and its entry is removed so it is decoded
		// again.
		if(thumb == null || thumb.isRecycled()){
			if(thumb!=null&&thumb.isRecycled()){
				BitmapCache.remove(mData.get(position));
			}
			picViewHolder.mPic.setImageResource(R.drawable.bg_loading);
			// Marking the holder uninitialised makes the next getView for this path retry the
			// load.
			picViewHolder.setInitPiced(false);
			// During fast scrolling, queued decodes are discarded and the in-flight set is
			// emptied, but tasks already running still post their results.
			if(movingState == GridViewExt.MovingState.FAST_MOVING){
				if(thumb == null || thumb.isRecycled()){
					picViewHolder.mPic.setImageResource(R.drawable.bg_loading);
				}
				((ThreadPoolExecutor)service).getQueue().clear();
				synchronized(mListLoading){
					mListLoading.clear();
				}
			}else{
					final String strLoading=mData.get(position);
					synchronized(mListLoading){
						// A second request for a path already loading returns with the loading
						// image shown. When the running task finishes, it finds this view by path.
						if(mListLoading.contains(strLoading)){
							return;
						}
						mListLoading.add(strLoading);
					}
					service.execute(new Runnable() {
						@Override
						public void run() {
							// The cache is checked again because another task may have stored this
							// path after the request was queued.
							Bitmap thumb = BitmapCache.get(strLoading);
							if(thumb == null || thumb.isRecycled()){
								thumb = getThumbBitmap(strLoading);
								if(thumb!=null && !thumb.isRecycled()){
									// If another worker cached this path during the decode, the
									// fresh bitmap is recycled and the cached one is used, so each
									// cache key keeps a single bitmap.
									Bitmap cache = BitmapCache.get(strLoading);
									if(cache!=null && !cache.isRecycled()){
										thumb.recycle();
										thumb =cache;
									}else{
										BitmapCache.put(strLoading, thumb);
									}
								}	
							}
							
							// The path is removed before the result is posted, so a rebind after
							// this point can queue the path again.
							synchronized(mListLoading){
								mListLoading.remove(strLoading);
							}
							final Bitmap bitmapFinal = thumb;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									SelectPicViewHolder viewHolderFinded=null;
									if(mGridViewExt!=null){
										// Visible children are scanned for a holder now showing
										// strLoading, and the last match wins. If none matches,
										// the requesting holder is used.
										for(int i=0;i<mGridViewExt.getChildCount();i++){
											View target = mGridViewExt.getChildAt(i);
											if (target!=null){
												SelectPicViewHolder tmpHolder = (SelectPicViewHolder) target.getTag();
												if(tmpHolder.mPath.equals(strLoading)){
													viewHolderFinded=tmpHolder;
												}
											}
										}
									}
									if (viewHolderFinded==null)
										viewHolderFinded=picViewHolder;
									// If the fallback holder has since been bound to another path,
									// the result is not shown.
									if(viewHolderFinded.mPath.equals(strLoading)){
										final SelectPicViewHolder viewHolderFinal = viewHolderFinded;
										// A failed decode is also marked as initialised. It shows
										// the load-fail image and is not retried until the path
										// changes.
										viewHolderFinal.setInitPiced(true);
										if(bitmapFinal == null || bitmapFinal.isRecycled()){
											viewHolderFinal.mPic.setImageResource(R.drawable.bg_load_fail);
										}else{
											// position is the one captured when the request was
											// made.
											if(position < mData.size())
											viewHolderFinal.mPic.setImageDrawable(newSafeThumbBitmapDrawable(viewHolderFinal.mPic,bitmapFinal,position));
										}
									}
								}
							});
						}
					});
			}
		}else{
			// A cache hit is shown directly and does not touch the holder's init flag.
			picViewHolder.mPic.setImageDrawable(newSafeThumbBitmapDrawable(picViewHolder.mPic,thumb,position));
		}
	}
	
	/** 根据path创建缩略图 */
	private Bitmap getThumbBitmap(String path){
		// Paths ending in lowercase ".gif" are decoded at full size. Other paths are scaled to the
		// item size, or to 100dp square if no size was set. Any exception or OutOfMemoryError
		// returns null, which the UI callback shows as the load-fail image.
		Bitmap thumb = null;
		try{
			if(path.endsWith(".gif")){
				thumb = BitmapFactory.decodeFile(path);
			}else{
				if(mItemLayoutParams != null) {
					thumb = ThumbUtil.getImageThumbNail(path, mItemLayoutParams.width,mItemLayoutParams.height);
				} else {
					thumb = ThumbUtil.getImageThumbNail(path, Util.dip2px(mContext, 100), Util.dip2px(mContext, 100));
				}
			}
		}catch(Exception ex){
			TSLog.d("IllegalArgumentException");
			ex.printStackTrace();
		}catch(java.lang.OutOfMemoryError e){
			e.printStackTrace();
		}
		return thumb;
	}

	/**
	 * Turning selection off also forgets every selected position.
	 */
	public void setSelectable(boolean selectable) {
		this.mSelectable = selectable;
		if (!selectable) {
			selectedPositon.clear();
		}
	}
	
	/**
	 * Toggles the position only in selectable mode. Because the argument is an Integer, remove
	 * deletes that value, not the element at that index.
	 */
	public void changeSelectStatus(Integer postion) {
		if (mSelectable) {
			if (selectedPositon.contains(postion)) {
				selectedPositon.remove(postion);
			} else {
				selectedPositon.add(postion);
			}
		}
	}
	
	/**
	 * @Description: 清除所有选中信息
	 */
	public void clearAllSelectedStatus(){
		selectedPositon.clear();
	}

	@Override
	public void onMovingStateChanged(GridViewExt.MovingState state) {
		movingState = state;
		if(state == GridViewExt.MovingState.STOP_MOVING){
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Drops only queued tasks and the in-flight set. Running decodes still complete and post their
	 * results.
	 */
	public void clearThreads(){
		((ThreadPoolExecutor)service).getQueue().clear();
		synchronized(mListLoading){
			mListLoading.clear();
		}
	}
	
	/**
	 * The one LayoutParams object is set on every reloaded item view and is also read for decode
	 * and drawable sizes, so changing it in place changes all of them.
	 */
	public void setItemSize(int nWidth, int nHeight) {
		if(mItemLayoutParams == null) {
			mItemLayoutParams = new AbsListView.LayoutParams(nWidth, nHeight);
			
		} else {
			mItemLayoutParams.width = nWidth;
			mItemLayoutParams.height = nHeight;
		}
	}
	
	public void setItemBackgroundColor(int nColor) {
		mIsSetItemBgColor = true;
		mItemBgColor = nColor;
	}
	
	public void setItemPadding(int nPadding) {
		mItemPadding = nPadding;
	}

	public void setGridViewEx(GridViewExt mGridViewExt) {
		this.mGridViewExt = mGridViewExt;
	}
}
