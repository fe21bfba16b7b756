/*
 * Shows the items of one decoration category in a row for DecoControl, one DecoIconView per entry,
 * with lastView as the highlighted item. A click moves the highlight and is passed to
 * DecoControl.onListItemClicked, so setParent must be called before any click. For the open
 * animation, showContent trims the row to the first iconCount icons, and addAllViewAfterAnim
 * appends the rest when the animation ends.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qqpicshow.ui.adapter.DecoAdapter;

public class DecoIconViewContainer extends LinearLayout {

	private Context context;
	private DecoControl parent;
	private DecoAdapter decoListAdapter;
	private DecoIconView lastView;

	public DecoIconViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setParent(DecoControl v) {
		parent = v;
	}

	/**
	 * The item at the adapter's current index is highlighted while the row is built.
	 */
	public void init(DecoAdapter dla) {
		decoListAdapter = dla;
		for (int i = 0; i < decoListAdapter.size(); i++) {
			final DecoAdapter da = decoListAdapter.get(i);
			DecoIconView v = new DecoIconView(context);
			v.init(da, i);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					OnViewClicked((DecoIconView)v);
				}
			});

			addView(v);

			if (decoListAdapter.getCurrentListIndex() == i) {
				lastView = v;
				lastView.setHighlighted(true);
			}
		}
	}
	public void setCurrentView(int index){
		if(index >=0 && index < getChildCount()){
			if (lastView != null) {
				lastView.setHighlighted(false);
			}
			lastView = (DecoIconView) getChildAt(index);
			lastView.setHighlighted(true);
		}
	}
	/**
	 * The highlight moves before the parent is told, and lastView changes after.
	 */
	private void OnViewClicked(DecoIconView view) {
		if (lastView != null) {
			lastView.setHighlighted(false);
		}

		view.setHighlighted(true);
		parent.onListItemClicked(view);

		lastView = view;
	}

	/**
	 * Icons release their bitmaps before they are detached.
	 */
	public void release() {
		for (int i = 0; i < getChildCount(); i++) {
			DecoIconView v = (DecoIconView) getChildAt(i);
			v.release();
		}

		removeAllViews();
		lastView = null;
	}

	// number of icons shown while the open animation runs; the rest are added afterwards
	private final int iconCount = 6;

	/**
	 * With 10 items, children 9 down to 6 are released and removed. Going from the end keeps lower
	 * positions valid, and 6 icons remain.
	 */
	public void showContent() {
		if (getChildCount() > iconCount) {
			for (int j = getChildCount() - 1; j >= iconCount; j--) {
				((DecoIconView) getChildAt(j)).release();
				removeViewAt(j);
			}
		}

		int num = Math.min(getChildCount(), iconCount);
		for (int i = 0; i < num; i++) {
			View v = getChildAt(i);
			v.setVisibility(View.VISIBLE);
		}
		setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds positions iconCount up to size minus one from the adapter; a current index among
	 * them becomes lastView again. It expects showContent to have trimmed the row to exactly
	 * iconCount.
	 */
	public void addAllViewAfterAnim() {
		Log.i("suite_icon_container", "addAllViewAfterAnim");
		if (iconCount < decoListAdapter.size()) {
			for (int i = iconCount; i < decoListAdapter.size(); i++) {
				final DecoAdapter da = decoListAdapter.get(i);
				DecoIconView v = new DecoIconView(context);
				v.init(da, i);
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						OnViewClicked((DecoIconView) v);
					}
				});
				v.setVisibility(View.VISIBLE);
				addView(v);
				if (decoListAdapter.getCurrentListIndex() == i) {
					lastView = v;
					lastView.setHighlighted(true);
				}
			}
		}
	}
}
