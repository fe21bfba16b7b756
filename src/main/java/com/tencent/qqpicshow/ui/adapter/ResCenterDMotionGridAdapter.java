/*
 * Adapts a list of DEmojiTheme entries into card cells for a grid. getView inflates
 * dmotioncarditem only when no recycled view is given and keeps a theme holder in that view's tag.
 * It then binds the label, id, download state, thumbnail and name of the theme at that position.
 * Thumbnails load through the adapter's own ResLoadPicThread, which runs until cleanUpData.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.DEmojiTheme;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.qqpicshow.ui.viewholder.ResCenterSuitePageGridThemeHolder;
import com.tencent.snslib.statistics.TSLog;

import java.util.List;

/**
 * Grid of DEmojiTheme cards. Unlike the frame and item grids, it owns a ResLoadPicThread, created
 * and started in the constructor, so each instance starts one thread; cleanUpData stops it.
 */
public class ResCenterDMotionGridAdapter extends BaseAdapter {

	private List<DEmojiTheme> mDEotionThemes = null;
	private BaseActivity mContext;
	/**
	 * Size of the theme list, taken once in the constructor and 0 when the list is null.
	 * cleanUpData does not refresh it, so getCount keeps reporting the old size afterwards.
	 */
	private int num;

	private ResLoadPicThread mThread;

	public ResCenterDMotionGridAdapter(BaseActivity c,
			List<DEmojiTheme> themes) {
		mContext = c;
		mDEotionThemes = themes;
		if (mDEotionThemes != null) {
			num = mDEotionThemes.size();
		}
		mThread = new ResLoadPicThread(mContext);
		mThread.start();
	}

	@Override
	public int getCount() {
		return num;
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position, or a list already cleared by cleanUpData, yields a plain
		// Object instead of null. getView then takes its non-theme branch and leaves the recycled
		// cell as it was.
		if (mDEotionThemes != null && position >= 0
				&& position < mDEotionThemes.size()) {
			return mDEotionThemes.get(position);
		} else {
			return new Object();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 删除控件所有数据
	 * The loader thread is stopped too.
	 * */
	public void cleanUpData() {
		mDEotionThemes = null;
		mThread.finish();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Object obj = getItem(position);
		if (obj == null) {
			TSLog.e("Item obj is nulllllllll.");
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dmotioncarditem, null);
			// The holder is created once per inflated view and reused on every later bind of that
			// view.
			convertView.setTag(new ResCenterSuitePageGridThemeHolder(mContext,
					convertView, 3));
		}

		TSLog.v("func getView begins, pos:" + position + ",count:"
				+ parent.getChildCount());

		final ResCenterSuitePageGridThemeHolder holder = (ResCenterSuitePageGridThemeHolder) convertView
				.getTag();
		if (obj instanceof DEmojiTheme) {
			final DEmojiTheme theme = ((DEmojiTheme) obj);
			if (theme != null) {
				holder.initView(ResourceHelpManager.getInstance()
						.getResourceLabel(theme.label, theme.modifytime));
				holder.setThemeId(theme.id);
				holder.bindToThemeDownloadList(theme);
				// The adapter's own thread is passed in, so this grid's image loads go through the
				// thread started in the constructor and not through an activity-wide loader.
				holder.setBitmapWithLocalUrl(theme.thumb, mThread);
				holder.setType("download_key_item");
				((TextView)convertView.findViewById(R.id.dmotion_item_name)).setText(theme.name);
			}
		} else {
			TSLog.w("NOT instance of Item");
		}
		return convertView;
	}

}
