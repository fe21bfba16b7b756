package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;

/**
 * A NavigationLayout that scrolls sideways when its tabs are wider than the screen, keeping the
 * selected tab in the middle.
 */
public class NavigationHorizontalScrollView extends HorizontalScrollView {
	public interface OnNavigationItemClickListener extends NavigationLayout.OnNavigationItemClickListener {
	}

	private NavigationLayout mLayout;

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mLayout = new NavigationLayout(context, null);
		addView(mLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(BaseAdapter adapter) {
		mLayout.setAdapter(adapter);
	}

	public void setOnNavigationItemClickListener(OnNavigationItemClickListener listener) {
		mLayout.setOnNavigationItemClickListener(listener);
	}

	/** Selects a tab; before the tabs exist it is the one selected when they are made. */
	public void setInitPosition(int position) {
		onSelectPosition(position);
	}

	public void onSelectPosition(final int position) {
		mLayout.onSelectPosition(position);
		// After layout, so the tab has its place.
		post(new Runnable() {
			@Override
			public void run() {
				View tab = mLayout.getChildAt(position);
				if (tab != null) {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			}
		});
	}

	public void reset() {
		mLayout.reset();
		scrollTo(0, 0);
	}
}
