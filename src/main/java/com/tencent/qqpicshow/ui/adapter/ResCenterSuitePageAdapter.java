/*
 * Turns a list of (ItemStyle, suite list) pairs into ViewPager pages, where page i shows the
 * suites of pair i as a grid. Each page is a freshly inflated layout that carries a
 * ResCenterSuitPageGridHolder as its tag. That holder owns a new ResCenterSuiteGridAdapter for the
 * pair's suites, set up with the pair's style id. The page view itself serves as the pager's key
 * object. destroyItem takes a page apart in a fixed order: it detaches the view, then releases the
 * page holder, the holder of each grid item still attached, and finally the grid adapter's data.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.DecoPackage;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.qqpicshow.model.ItemStyle;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitPageGridHolder;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitePageGridItemHolder;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;

import java.util.List;

/**
 * pager adapter with pages which show suite of one {@link ItemStyle}. Adapt to the 
 * {@link ViewPager} in {@link ResCenterActivity}.
 * <p>Each page holds a {@link ResCenterSuitPageGridHolder}.</p>
 *
 */
public class ResCenterSuitePageAdapter extends PagerAdapter {

	private List<DecoPackage>mPackage = null;
	private Context mContext;
	//main content data
	private List<Pair<ItemStyle, List<DecoSuite>>> mData;
	/**
	 * The order of items sets the page order; pkgs is kept only so that clearData can drop it.
	 */
	public ResCenterSuitePageAdapter(Context c, List<Pair<ItemStyle, List<DecoSuite>>> items, List<DecoPackage> pkgs){
		mContext = c;
		mData = items;
		mPackage = pkgs;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TSLog.d("instantiate item:"+position);
		// The page view is also the returned key, which is why isViewFromObject can compare by
		// identity.
		View v = getListViewAt(position);
		container.addView(v);
		TSLog.d("child count:"+container.getChildCount());
		return v;
	}
	/** return initialized resource center page grid view(not added into container yet)
	 * @param idx page index
	 * @return page layout holding a ResCenterSuitPageGridHolder as tag
	 */
	private View getListViewAt(int idx) {
		TSLog.d("get view at"+idx);
		RelativeLayout v = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.resource_center_grid, null);
		ResCenterSuitPageGridHolder item = new ResCenterSuitPageGridHolder(v);
		v.setTag(item);
		// Each page gets its own grid adapter; the style id passed here is what a suite click
		// later hands back to the activity or the camera.
		ResCenterSuiteGridAdapter gridviewAdapter = new ResCenterSuiteGridAdapter(mContext,mData.get(idx).second);
		gridviewAdapter.setStyleId(mData.get(idx).first.id);
		item.setGridViewAdapter(gridviewAdapter);
		return v;
	}
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so replacing
		// the pairs always refreshes every grid.
		return POSITION_NONE;
	}

	public void clearData(){
		mData = null;
		mPackage = null;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		TSLog.i("destroyItem:"+position);
		if(object instanceof View){
			View v = (View)object;
			container.removeView(v);
			//release resources
			ResCenterSuitPageGridHolder holder = (ResCenterSuitPageGridHolder) v.getTag();
			holder.release();
			v.setTag(null);
			GridView gridview = (GridView) v.findViewById(R.id.id_grid_view);
			// Only grid children that are currently attached are visited, and tags of any other
			// type are skipped.
			for (int i = 0; i < gridview.getChildCount(); ++i){
				View item = gridview.getChildAt(i);
				if(item == null || item.getTag() == null) continue;
				if(item.getTag() instanceof ResCenterSuitePageGridItemHolder){
					ResCenterSuitePageGridItemHolder itemViewHolder = (ResCenterSuitePageGridItemHolder) item.getTag();
					itemViewHolder.release();
					item.setTag(null);
				}
			}
			// Dropping the adapter's list makes its getCount return 0 for the discarded grid.
			ResCenterSuiteGridAdapter adapter = (ResCenterSuiteGridAdapter)gridview.getAdapter();
			if(adapter != null)
				adapter.cleanUpData();
		}
	}

	@Override
	public int getCount() {
		return ArrayUtil.len(mData);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private void showToast(String string) {
		Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();
	}
	
	private void showToast(int resid){
		Toast.makeText(mContext, resid, Toast.LENGTH_LONG).show();
	}
}
