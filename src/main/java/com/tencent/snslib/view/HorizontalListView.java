/*
 * Lays the adapter's views in a horizontal LinearLayout inside the scroll view. fill runs on
 * setAdapter and on every data change, passing each existing child to getView for reuse and
 * trimming the leftover children.
 */
package com.tencent.snslib.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of the views an adapter makes, refreshed (reusing the old views)
 * when its data changes.
 */
public class HorizontalListView extends HorizontalScrollView {

	/**
	 * The only child of the scroll view; every adapter view goes in here.
	 */
	private final LinearLayout row;
	private ListAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering stops the old adapter's changes from refilling this view.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		fill();
	}

	private void fill() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = row.getChildAt(i);
			// The old child at this index is offered as the convert view, so the adapter can reuse
			// it.
			View v = adapter.getView(i, old, row);
			// A new view replaces the old one at the same index, so the order matches the adapter.
			if (v != old) {
				if (old != null)
					row.removeViewAt(i);
				row.addView(v, i);
			}
		}
		// E.g. 5 children and a count of 3 remove 2 views from index 3. A null adapter gives 0,
		// which removes them all.
		if (row.getChildCount() > count)
			row.removeViews(count, row.getChildCount() - count);
	}
}
