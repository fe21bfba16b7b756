/*
 * Shows the cloud text patterns stored in the local database as a list of preview images and keeps
 * the user's chosen pattern in the static mPattern, which other code reads and writes through
 * getPattern and setPattern. onCreate registers a broadcast receiver, takes the starting pattern
 * from the launching intent and calls initUI. initUI shows the database rows at once, starts the
 * picture thread and asks ProtocalManager for patterns. When that request answers, a worker thread
 * queries the database again and hands the list to mHandler, which swaps it into mPaths, restores
 * the highlighted row and refreshes MyAdapter.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.listener.OnCloudPattenObtainedListener;
import com.tencent.qqpicshow.mgr.ProtocalManager;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.CloudPatten;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.cache.mem.BitmapCache;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudtextHistoryActivity extends BaseActivity {
	public static String mSelectPath = "";
	public static String mSelectText = "";
	private static String mPattern = "";
	private ListView mListView;
	private MyAdapter mAdapter;
	private BroadcastReceiver mBroadcastReceiver;
	private List<CloudPatten> mPaths = new ArrayList<CloudPatten>();
	private View mHideView;

	/**
	 * Started once in initUI; loadWebPic queues each missing preview on this same thread.
	 */
	ResLoadPicThread thread = new ResLoadPicThread(this);
	// 998: loading timed out, 999: data loaded, 0: no data and no network
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted with a 10 second delay only when the database was empty at start, and removed
			// when the request callback runs or the activity is destroyed, so the toast shows only
			// if no answer came within that time.
			case 998:
				Util.showToast(CloudtextHistoryActivity.this, "数据拉取超时.请检查你的网络");
				break;
			case 999:
				if (mAdapter != null) {
					// MyAdapter reads mPaths directly, so the list is replaced here on the UI
					// thread before notifyDataSetChanged redraws the rows.
					mPaths = (List<CloudPatten>) msg.obj;
					if(NetworkUtil.isNetworkAvailable()){
						// getSelectPos returns -1 when no pattern is set or none matches, and -1
						// equals no row position, so nothing is highlighted.
						int pos = getSelectPos();
						mAdapter.setSelectIndex(pos);
						mListView.setSelection(pos);
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 0:
				mListView.setVisibility(View.GONE);
				((TextView)findViewById(R.id.no_history_textview)).setText("网络不可用");
				findViewById(R.id.no_history_textview).setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Linear search comparing each row's getPatten with mPattern; for example, if the third row
	 * matches, it returns 2.
	 */
	private int getSelectPos() {
		int ret = -1;
		if (mPattern == null || mPattern.trim().equals(""))
			return ret;
		CloudPatten path;
		for (int i = 0; i < mPaths.size(); i++) {
			path = mPaths.get(i);
			if (path.getPatten().equals(mPattern))
				return i;
		}
		return ret;
	}

	public static String getPattern() {
		return mPattern;
	}

	public static void setPattern(String path) {
		CloudtextHistoryActivity.mPattern = path;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBroadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Network unavailable broadcast
				if (action != null
						&& action.equals(context.getResources().getString(
								R.string.network_invalid_broadcast))) {
					mCenterTips.show("无网络,请稍后再试", R.drawable.no_network_logo, null);
				} else if(action != null && action.equals("com.tencent.qqpicshow.updatetouchmode")){
					// Defaults to true when the extra is missing, which leaves touches passing
					// through.
					final boolean result = intent.getBooleanExtra("touchable", true);
					// Each broadcast replaces the listener; when touchable is false, onTouch
					// returns true and consumes every touch on mHideView, otherwise it returns
					// false and touches pass on.
					mHideView.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(!result)
								return true;
							return false;
						}
				    });
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getResources().getString(
				R.string.network_invalid_broadcast));
		intentFilter.addAction("com.tencent.qqpicshow.updatetouchmode");
		try {
			// Registration errors are ignored; onDestroy likewise ignores errors when
			// unregistering.
			registerReceiver(mBroadcastReceiver, intentFilter);
		} catch (Exception e) {

		}
		// mPattern is set before initUI so the first 999 message can find and highlight it; a
		// missing extra gives null, which getSelectPos treats as no selection.
		mPattern = savedIntent.getStringExtra("pattern");
		initUI();
	}

	private void initUI() {
		this.setContentView(R.layout.cloudtexthistory);
		mHideView = findViewById(R.id.hide_view);
		mHideView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
	    });
		mListView = (ListView) findViewById(R.id.cloud_history_listview);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				// The selection and mPattern change only while the network is available, so
				// getPattern then returns the tapped row's pattern.
				if(NetworkUtil.isNetworkAvailable()){
					mAdapter.setSelectIndex(position);
					mPattern = ((CloudPatten) mAdapter.getItem(position))
							.getPatten();
					mAdapter.notifyDataSetChanged();
				} else {
					mCenterTips.show("无网络,请稍后再试", R.drawable.no_network_logo, null);
				}
			}
		});
		// Without mounted external storage there is no query or request, and only the empty-state
		// text is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The stored rows are shown at once, before any answer to the request.
			List<CloudPatten> patterns = new Select().from(CloudPatten.class).execute();
			mPaths = patterns;
			if(patterns == null || patterns.size() == 0){
				mHandler.sendEmptyMessageDelayed(998, 10000);	
			}
			thread.start();
				// The callback ignores retCode and msg and reloads from the database in every
				// case.
				ProtocalManager.getInstance().getCloudPatten(new OnCloudPattenObtainedListener(){
				@Override
				public void OnCloudPattenObtained(int retCode, String msg) {
					mHandler.removeMessages(998);
					new Thread(){
						public void run(){
							// The database query runs on a worker thread. Its result is handed
							// to the UI thread with message 999, and message 0 reports no data.
							List<CloudPatten> paths = new Select().from(CloudPatten.class).execute();
							// An empty result with network still sends 999, showing an empty list;
							// an empty result without network sends 0, which hides the list and
							// shows the no-network text.
							if(paths ==null||paths.size()==0){
								if(!NetworkUtil.isNetworkAvailable()){
									mHandler.sendEmptyMessage(0);
								}else{
									mHandler.obtainMessage(999, paths).sendToTarget();	
								}
								
							}else{
								mHandler.obtainMessage(999, paths).sendToTarget();	
							}

						}
					}.start();
				
				}
			});
			mListView.setVisibility(View.VISIBLE);
			findViewById(R.id.no_history_textview).setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			findViewById(R.id.no_history_textview).setVisibility(View.VISIBLE);
		}
	}

	private class MyAdapter extends BaseAdapter {
		Context ctxContext;
		int selectIndex;

		/**
		 * Sets selectedIndex, which getView compares with each position to choose the focused or
		 * the normal background.
		 */
		public void setSelectIndex(int i) {
			selectedIndex = i;
		}

		public MyAdapter(Context cxt) {
			this.ctxContext = cxt;
		}

		private int selectedIndex = -1;
		private View lastSelectView;
		private boolean init = false;
		@Override
		public int getCount() {
			return mPaths == null ? 0 : mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths == null ? null : mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				LayoutInflater vi = LayoutInflater.from(ctxContext);
				convertView = vi.inflate(R.layout.cloudtext_history_item, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Looked up again on every call, including for recycled views.
			viewHolder.imgView = (ImageView) convertView
					.findViewById(R.id.historyimg);

			// When no local copy of the URL exists, a download is queued and the loading
			// placeholder is shown. Otherwise the image is decoded from the local copy at 600 by
			// 140.
			if (!ResourceHelpManager.getInstance().existLocalUrl(
					mPaths.get(position).getUrl())) {
				loadWebPic(
						viewHolder.imgView,
						mPaths.get(position));
				viewHolder.imgView.setImageResource(R.drawable.cloudtext_patter_loading);
			} else {
				viewHolder.imgView.setImageBitmap(BitmapUtil.getBitmapFromLocalWithUrl(
						mPaths.get(position).getUrl(), 600, 140));
			}
			if (selectedIndex == position) {
				convertView
						.setBackgroundResource(R.drawable.action_grid_background_focus);
			} else {
				convertView
						.setBackgroundResource(R.drawable.action_grid_background_normal);
			}
			return convertView;

		}

		private void loadWebPic(ImageView v, CloudPatten p) {
		
			Log.i("listviewtest", "call loadwebpic");
			final ResLoadPicThread.LoadPicData data = new ResLoadPicThread.LoadPicData();
			data.url = p.getUrl();
			data.view = v;
			// Tagging the view with its URL lets onFail log which URL failed.
			data.view.setTag(data.url);
			data.type = 1;
			data.w = 600;
			data.h = 140;
			data.handler = new ResLoadPicThread.LoadPicData.CallBack() {

				@Override
				public void onFail(View v) {
					TSLog.w("fail to load pic, url:" + v.getTag());
				}

				@Override
				public void onSuccess(View v, Bitmap bitmap, String url) {
					// The bitmap is not set on the view here; refreshing the adapter makes getView
					// check existLocalUrl again for every visible row.
					mAdapter.notifyDataSetChanged();
				}
			};
			thread.produce(data);
		}

	}

	private class ViewHolder {
		ImageView imgView;
	}

	@Override
	protected void onDestroy() {
		// The pending timeout is dropped so its toast cannot fire after the activity is gone, and
		// cached bitmaps are evicted.
		mHandler.removeMessages(998);
		BitmapCache.evictAll();
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {

		}

		super.onDestroy();
	}
}
