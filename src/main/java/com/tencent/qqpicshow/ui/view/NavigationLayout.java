package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A row of tabs, one per adapter item, rebuilt when the adapter's data changes. The selected tab
 * is marked with setSelected; a click on a tab goes to the listener.
 */
public class NavigationLayout extends LinearLayout {
	public interface OnNavigationItemClickListener {
		void click(int position);
	}

	private BaseAdapter mAdapter;
	private OnNavigationItemClickListener mListener;
	private int mSelected;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			build();
		}
	};

	public NavigationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		build();
	}

	public void setOnNavigationItemClickListener(OnNavigationItemClickListener listener) {
		mListener = listener;
	}

	public void onSelectPosition(int position) {
		mSelected = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}

	/** Drops the tabs and selects the first one again. */
	public void reset() {
		removeAllViews();
		mSelected = 0;
	}

	private void build() {
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			View item = mAdapter.getView(i, null, this);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.click(position);
					}
				}
			});
			addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		onSelectPosition(mSelected);
	}
}
