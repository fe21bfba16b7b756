/*
 * Lists albums with a name, an image count and a cover thumbnail. Each getView tags the cover
 * ImageView with its position and queues a cover decode on a seven-thread pool shared by all
 * instances. The worker sends the bitmap to mHandler, which looks up the ImageView by that
 * position tag in mListView. A row reused for another position therefore no longer matches, and
 * the stale result is dropped.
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
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.QQAlbumInfo;
import com.tencent.qqpicshow.util.ThumbUtil;
import com.tencent.qqpicshow.util.Util;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 
 * @Description: 相册相册适配器
 */
public class SelectAlbumAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<QQAlbumInfo> mData;
	private ListView mListView;
	private Context mContext;
	/**
	 * Static, so every adapter instance shares these seven threads for the life of the class.
	 */
	private static ExecutorService service;
	static {
		service =Executors.newFixedThreadPool(7);
	}
	
	private Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj!=null){
				// findViewWithTag compares tags with equals, so the boxed position in arg1 matches
				// the Integer set in getView.
				ImageView img = (ImageView) mListView.findViewWithTag(msg.arg1);
				if(img!=null){
					img.setImageBitmap((Bitmap) msg.obj);
				}
			}
		}
	};
	
	public SelectAlbumAdapter(Context context,List<QQAlbumInfo> list,ListView listview){
		mContext = context;
		mData = list;
		mListView = listview;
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
	public View getView(final int i, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.jigsaw_album_item,
					null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.album_name);
		ImageView cover = (ImageView) convertView.findViewById(R.id.album_cover_image);
		TextView num = (TextView) convertView.findViewById(R.id.album_num);
		
		// Clearing the cover keeps a reused row from showing the previous album's picture until
		// its own thumbnail arrives.
		cover.setImageBitmap(null);
		cover.setTag(i);//把position放在tag里
		
		name.setText(mData.get(i).getName());
		num.setText(String.valueOf(mData.get(i).getImageCount()));
		// A decode is queued on every bind, including repeated binds of the same position.
		service.execute(new Runnable() {
			
			@Override
			public void run() {
				// A null thumbnail is ignored by the handler, which leaves the cover blank.
				Bitmap cover = ThumbUtil.getImageThumbNail(mData.get(i).getCover(), Util.dip2px(mContext, 100), Util.dip2px(mContext,100));
				Message msg = mHandler.obtainMessage();
				msg.obj = cover;
				msg.arg1 = i;
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

}
