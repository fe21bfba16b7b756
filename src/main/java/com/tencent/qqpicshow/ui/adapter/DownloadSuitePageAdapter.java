/*
 * Supplies one ViewPager page per DecoPackage: a suite grid with the package icon and title, plus
 * a toggle that downloads or stops the package's suites. Each page's holder is stored as the page
 * tag and registered as a state listener on the suite downloadables it starts. When a page is
 * rebuilt while the package download is under way, the holder is registered again on the suites
 * still downloading. destroyItem releases the page holder and the holders of the grid cells
 * present, then clears the grid's list.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.DecoPackage;
import com.tencent.qqpicshow.model.DecoPackageDownloadable;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.qqpicshow.model.downloadable.SuiteDownloadable;
import com.tencent.qqpicshow.ui.viewholder.DownloadSuitPagerViewHolder;
import com.tencent.qqpicshow.ui.viewholder.DownloadSuiteGridItemViewHolder;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;
import com.tencent.snslib.util.NetworkUtil;

import java.util.List;

public class DownloadSuitePageAdapter extends PagerAdapter {

	private Context mContext;
	private List<DecoPackage> mData = null;
	
	public DownloadSuitePageAdapter(Context context, List<DecoPackage> data) {
		mContext = context;
		mData = data;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TSLog.d("instantiate item:" + position);
		View v = getListViewAt(position);
		container.addView(v);
		TSLog.d("child count:" + container.getChildCount());
		return v;
	}
	
	private View getListViewAt(final int idx) {
		TSLog.d("get view at" + idx);
		RelativeLayout linearLayout = (RelativeLayout) LayoutInflater.from(mContext).
				inflate(R.layout.download_suit_grid_view, null);
		
		final DownloadSuitPagerViewHolder viewHolder = new DownloadSuitPagerViewHolder(linearLayout);
		// The tag lets destroyItem find the holder and release it.
		linearLayout.setTag(viewHolder);
		DecoPackage decoPackage = mData.get(idx);
		final DownloadSuiteGridAdapter adapter = new DownloadSuiteGridAdapter(mContext, decoPackage);
		viewHolder.setGridViewAdapter(adapter);
		viewHolder.setIcon(decoPackage.icon_desc);
		viewHolder.setTitle(decoPackage.name);
		// The package downloadable comes from the shared downloader by package id, so a rebuilt
		// page sees the same state.
		final DecoPackageDownloadable decoPackDownloadable = 
				ResourceDownloader.getInstance().getOrCreateDecoPackageDownloadable(decoPackage.id);
		
		viewHolder.setSuiteDownloadable(decoPackDownloadable);
		
		TSLog.d("download state:" + idx);
		// Runs after setSuiteDownloadable so the header reflects that downloadable.
		viewHolder.showDownloadStateByDownloadable();
		
		ResourceDownloader downloader = ResourceDownloader.getInstance();
		
		// A page rebuilt during a package download subscribes again to suites that still need
		// download and have started. Example: with 4 suites, 1 finished and 3 started, the holder
		// listens to the 3.
		if (decoPackDownloadable.isDownloadStarted()) {
			for (int i = 0; i < adapter.getCount(); i++) {
				DecoSuite suite = (DecoSuite) adapter.getItem(i);
				SuiteDownloadable downloadable = downloader.getOrCreateSuiteDownloadAble(suite.id);
				if (downloadable.needDownload()
						&& downloadable.isDownloadStarted()) {
					downloadable.addStateListener(viewHolder);
				}
			}
		}
		
		
		viewHolder.setDownloadToggleOnClickListenr(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToggleButton t = (ToggleButton)v;
				TSLog.d("t.checked:"+t.isChecked());
				boolean downloading = t.isChecked();
				onToggleClicked(downloading);
			}
			
			@SuppressWarnings("unchecked")
			public void onToggleClicked(boolean downlaoding) {
				// Reads the adapter back from the grid at click time; it is the same adapter set
				// above.
				DownloadSuiteGridAdapter apdapter = (DownloadSuiteGridAdapter)
						viewHolder.getGridView().getAdapter();
				ResourceDownloader downloader = ResourceDownloader.getInstance();
				if (downlaoding) {
					// Offline, the toggle is unchecked again after the toast, so it does not stay
					// in the downloading position.
					if (!NetworkUtil.isNetworkAvailable()) {
						showToast(R.string.hint_network_not_available);
						viewHolder.setToggleButtonUnchecked();
						return;
					}
					
					// The package is marked as downloading before any suite starts.
					decoPackDownloadable.setDownloadingState(true);
					for (int i = 0; i < apdapter.getCount(); i++) {
						DecoSuite suite = (DecoSuite) apdapter.getItem(i);
						SuiteDownloadable downloadable = downloader.getOrCreateSuiteDownloadAble(suite.id);
						// Only suites that need download get the listener and start. With 5 suites
						// of which 2 are downloaded, 3 start.
						if (downloadable.needDownload()) {
							downloadable.addStateListener(viewHolder);
							downloadable.startDownload();
						}
					}
				} else {
					// Stopping calls stopDownload on every suite, whether or not it needs
					// download.
					for (int i = 0; i < apdapter.getCount(); i++) {
						DecoSuite suite = (DecoSuite) apdapter.getItem(i);
						SuiteDownloadable downloadable = downloader.getOrCreateSuiteDownloadAble(suite.id);
						
						if (downloadable != null) {
							downloadable.stopDownload();
						}
					}
				}
			}
		});
		
		return linearLayout;
	}
	
	@Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager rebuild all pages on notifyDataSetChanged.
        return POSITION_NONE;
    }
	
	
	public void cleanUpData() {
		mData = null;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		TSLog.d("destroy item:" + position);
		// The page is detached before its holders are released.
		container.removeView((View) object);
		if (object instanceof View) {
			TSLog.d("destryo item");
			View v = (View)object;
			GridView view = (GridView)v.findViewById(R.id.id_grid_view);
			DownloadSuiteGridAdapter gridViewAdapter = (DownloadSuiteGridAdapter)view.getAdapter();
			
			DownloadSuitPagerViewHolder holder = (DownloadSuitPagerViewHolder) v.getTag();
			holder.release();
			
			// Only the grid's current child views are visited, and children whose tag is not a
			// DownloadSuiteGridItemViewHolder are skipped.
			for (int i = 0; i < view.getChildCount(); i++) {
				View gridItem = view.getChildAt(i);
				if (null == gridItem) continue;
				if (gridItem.getTag() != null) {
					if (gridItem.getTag() instanceof DownloadSuiteGridItemViewHolder) {
						DownloadSuiteGridItemViewHolder itemViewHolder = (DownloadSuiteGridItemViewHolder) gridItem.getTag();
						itemViewHolder.release();
					}
				}
			}
		
			// Clearing the list makes the grid adapter report zero cells.
			if (gridViewAdapter != null)
				gridViewAdapter.cleanUpData();
		} else {
			TSLog.e("object is not grid View");
		}
	}
	
	
	@Override
	public int getCount() {
		return ArrayUtil.len(mData);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by the view itself, as returned from instantiateItem.
		return view == object;
	}
	
	private void showToast(String string) {
    	Toast.makeText(mContext, string, Toast.LENGTH_LONG ).show();
    }
	
	private void showToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG ).show();
	}

}
