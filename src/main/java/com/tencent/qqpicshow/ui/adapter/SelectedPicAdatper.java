/*
 * Shows the chosen pictures in a HorizontalListView, each with a delete button. The button removes
 * that index through JigsawSelectPicManager and redraws the list. getView stores the path and
 * position in the holder, tags the picture view with the position, and starts a thread that
 * decodes a 100dp thumbnail when needed. mHandler then finds the picture view by its position tag
 * on the UI thread and shows the bitmap.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.JigsawSelectPicManager;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.ui.viewholder.ViewHolder;
import com.tencent.qqpicshow.util.ThumbUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.view.HorizontalListView;

import java.util.List;

/** 
 * @Description: 显示已选择的照片适配器
 */
public class SelectedPicAdatper extends BaseAdapter {
	
	private LayoutInflater 	mInflater;
	private Context 		mContext;
	private List<String> 	mData;
	private HorizontalListView mListView;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				// A result whose position no longer matches any view's tag is dropped, and a null
				// bitmap is ignored.
				ImageView pic = (ImageView) mListView.findViewWithTag(msg.arg1);
				if (pic != null) {
					pic.setImageBitmap((Bitmap) msg.obj);
				}
				
			}
		}
	};
	
	public SelectedPicAdatper(Context context,List<String> path,HorizontalListView listview) {
		this.mContext = context;
		this.mData = path;
		this.mListView = listview;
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
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final SelectedPicViewHolder holder;
		if(convertView == null){
			convertView = getInflater().inflate(R.layout.jigsaw_selected_pic, null);
			// A fresh holder has a null path, so its first bind always counts as changed.
			holder = new SelectedPicViewHolder(convertView,position);
			convertView.setTag(holder);
		}else{
			holder = (SelectedPicViewHolder)convertView.getTag();
		}
		final SelectedPicViewHolder finalHolder = holder;
		final String path = mData.get(position);
		// Example: after the item at index 0 is deleted, the row at index 0 now shows the old
		// index 1 path. The paths differ, so it decodes.
		final boolean needDecode = !path.equals(finalHolder.path);
		finalHolder.position = position;
		finalHolder.path = path;
		// The tag is updated before the thread starts, so the handler matches this bind's position
		// and not an older one.
		finalHolder.pic.setTag(position);
		// A new thread starts on every bind, even when needDecode is false. In that case it does
		// nothing.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The holder decodes whenever the picture it shows changes, e.g. after a delete
				// shifts the rows, and once for a fresh holder.
				if(needDecode){
					Bitmap thumb = ThumbUtil.getImageThumbNail(path, Util.dip2px(mContext, 100), Util.dip2px(mContext, 100));
					Message msg = mHandler.obtainMessage();
					msg.obj = thumb;
					msg.arg1 = position;
					
					mHandler.sendMessage(msg);	
				}
			}
		});
		thread.start();
		return convertView;
	}
	/**
	 * Keeps the path and position last bound to this row, along with its delete and picture views.
	 */
	class SelectedPicViewHolder extends ViewHolder{
		private String path;
		private int position ;
		private ImageView deletePic;
		private ImageView pic;
		
		/**
		 * The delete listener uses the position the holder currently shows. That index is
		 * removed from the manager and the list is redrawn.
		 */
		SelectedPicViewHolder(View vgroup,final int position){
			this.position = position;
			this.deletePic = (ImageView) vgroup.findViewById(R.id.delete_jigsaw_pic);
			deletePic.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Reads the position field at click time, which getView rewrites on each bind.
					// The constructor argument is not used here.
					JigsawSelectPicManager.getInstance().removeSelectedPic(SelectedPicViewHolder.this.position);
					notifyDataSetChanged();
				}
			});
			this.pic = (ImageView) vgroup.findViewById(R.id.selected_jigsaw_pic);
			pic.setTag(position);
			
		}
		@Override
		public void onUpdate(DownloadMsg d) {
		}

		@Override
		protected void release() {
		}
		
	}
}
