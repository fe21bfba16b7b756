/*
 * Shows a horizontal strip of decoration categories, one DecoIconView per entry of a DecoAdapter,
 * and unfolds the items of a category in a DecoIconViewContainer placed right after the clicked
 * icon. A click on a type 2 icon goes through onListClicked, which opens, closes or switches the
 * unfolded list. A switch closes the list with an animation, then opens the next list from a
 * posted runnable. The flags inAnimation, listOpened and inSwitching block clicks while these
 * steps run. setScrollView must be called before anything scrolls or saves status, and
 * CurrentStatus keeps the scroll offset and selection across release and restore.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valtetor.filter.BaseFilterTool;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.FilterManager;
import com.tencent.qqpicshow.model.Frame;
import com.tencent.qqpicshow.model.FrameManager;
import com.tencent.qqpicshow.ui.adapter.DecoAdapter;
import com.tencent.qqpicshow.util.Util;

import java.util.List;
import java.util.Vector;

public class DecoControl extends LinearLayout {
	private DecoAdapter decoListAdapter;
	private Context context;

	private Listener listener;
	private DecoIconViewContainer container;

	/**
	 * The top-level icon whose list is open or was opened last.
	 */
	private DecoIconView currentView;
	private HorizontalScrollView hsv;

	/**
	 * The icon to open once the close started by a switch has been queued; it is cleared after
	 * that open.
	 */
	private DecoIconView nextView;
	private boolean initialized;
	private boolean inAnimation;
	private boolean listOpened;
	private boolean inSwitching;

	/**
	 * The last saved snapshot; a scroll position of -1 means no saved offset, which restore treats
	 * as 0.
	 */
	private CurrentStatus currentStatus;
	/**
	 * Width of a top-level icon, read the first time it is positive and then reused for every
	 * scroll offset.
	 */
	private int currentViewWidth;

	public class CurrentStatus {
		public int currentScrollPosition = -1;
		public int currentListIndex = -1;
		public int currentDecoIndex = 0;
	}

	public DecoControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		currentStatus = new CurrentStatus();
	}

	public DecoControl(Context context) {
		super(context);
		this.context = context;
		currentStatus = new CurrentStatus();
		setBackgroundColor(getResources().getColor(R.color.dress_cover_color));
	}

	public void setScrollView(HorizontalScrollView v) {
		hsv = v;
	}

	public boolean initialized() {
		return initialized;
	}

	/**
	 * Rebuilds the strip, selects listId and decoId in the adapter and opens that list without
	 * animation. The scroll position that the rebuild's release just saved is reset to -1, so a
	 * later restore starts at 0. A negative listId keeps the saved state and opens nothing. With
	 * an empty adapter nothing is built, and the method returns before openList.
	 */
	public void init(DecoAdapter dla, Listener l, int listId, int decoId) {
		init(dla, l);

		if (listId >= 0) {
			decoListAdapter.setSelected(listId, decoId);
			currentStatus.currentScrollPosition = -1;
			if (!initialized) {
				return;
			}

			// The child position equals the adapter index here, because no container has been
			// added to the layout yet.
			DecoIconView view = (DecoIconView) getChildAt(decoListAdapter
					.getCurrentListIndex());
			boolean anim = false;
			openList(view, anim);
		}
	}

	/**
	 * Tears down earlier content: release if built, otherwise removeAllViews, which also drops an
	 * earlier ProgressBar. An empty adapter shows only a ProgressBar and leaves initialized false
	 * and listener unset.
	 */
	public void init(DecoAdapter dla, Listener l) {
		if (initialized) {
			release();
		} else {
			removeAllViews();
		}

		decoListAdapter = dla;
		decoListAdapter.init();
		if (decoListAdapter.size() == 0) {
			ProgressBar bar = new ProgressBar(context);
			addView(bar);
		} else {
			listener = l;
			// This empty container is never added to the layout; openList releases it and replaces
			// it.
			container = new DecoIconViewContainer(context, null);
			container.setParent(this);
			for (int i = 0; i < decoListAdapter.size(); i++) {
				final DecoAdapter da = decoListAdapter.get(i);
				DecoIconView iv = new DecoIconView(context);
				iv.init(da, i);
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// While the open animation runs, clicks are dropped and the listener is
						// not told.
						if (inAnimation) {
							return;
						}
						DecoIconView view = (DecoIconView) v;

						// type 2 is an item that opens a sub list
						if (view.adapter.type == 2) {
							onListClicked(view);
						}
						if (listener != null) {
							listener.onClicked(view);
						}
					}
				});

				LinearLayout.LayoutParams layoutParams = 
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
				// Leaves a 15dp gap after each top-level icon.
				layoutParams.rightMargin = Util.dip2px(getContext(), 15);
				addView(iv, layoutParams);
			}
			initialized = true;
			invalidate();
		}
	}

	/**
	 * The strip is hidden, then shown and scrolled from a posted runnable. The jump therefore
	 * happens on a later pass of the UI thread's queue, not during this call.
	 */
	private void scrollToPosition(final int position) {
		setVisibility(View.INVISIBLE);
		postDelayed(new Runnable() {

			@Override
			public void run() {
				setVisibility(View.VISIBLE);
				hsv.scrollTo(position, 0);
			}
		}, 0);
	}

	/**
	 * Linear search over FilterManager's list. It returns the first position whose name matches,
	 * or -1 for a null, blank or unknown name.
	 */
	public int getFilterIndexByName(String filterName) {
		if (filterName == null || filterName.trim().equals("")) {
			return -1;
		}
		int itemIndex = -1;
		Vector<BaseFilterTool> filterList = FilterManager.getInstance()
				.getFilterList();
		for (int i = 0; i < filterList.size(); i++) {
			BaseFilterTool filter = filterList.get(i);
			if (filter.getName().equals(filterName)) {
				itemIndex = i;
				break;
			}
		}
		return itemIndex;
	}

	/**
	 * Makes two lookups. First it maps the url to a frame id among the public frames, matching
	 * getUrl(1). Then it maps that id to a position among the list adapters. Any miss gives -1.
	 * Example: a url of frame 42 with adapter ids 7, 42 gives 1.
	 */
	public int getFrameIndexByUrl(String url) {
		if (decoListAdapter == null || url == null || url.trim().equals("")) {
			return -1;
		}
		int frameId = -1;
		List<Integer> ids = FrameManager.getInstance().getPublicFrames();
		for (int i = 0; i < ids.size(); i++) {
			Frame f = FrameManager.getInstance().getFrame(ids.get(i));
			if (f != null && url.equals(f.getUrl(1))) {
				frameId = f.id;
				break;
			}
		}

		if (frameId == -1) {
			return -1;
		}

		int itemIndex = -1;
		List<DecoAdapter> adapters = decoListAdapter.getListAdapter();
		if (adapters == null || adapters.size() == 0) {
			return itemIndex;
		}
		for (int i = 0; i < adapters.size(); i++) {
			DecoAdapter adapter = adapters.get(i);
			if (adapter.id == frameId) {
				itemIndex = i;
				break;
			}
		}
		return itemIndex;
	}

	/**
	 * index counts the children of the open container; an index out of range, or no container,
	 * does nothing. Only a type 2 current adapter records the index.
	 */
	public void setCurrentIndex(int index) {
		if (container == null || index < 0 || index >= container.getChildCount()) {
			return;
		}
		DecoAdapter da = decoListAdapter.getCurrentAdapter();
		if (da != null && da.type == 2) {
			da.setCurrentListIndex(index);
		}
		Log.i("dress_activity", "container.setCurrentView(index)");
		container.setCurrentView(index);
	}

	/**
	 * Four cases. Closed list and another icon: select it, then open. Closed and the same icon:
	 * open again. Open list and another icon: switch. Open and the same icon: close. Clicks are
	 * ignored while a switch is in progress.
	 */
	private void onListClicked(DecoIconView view) {
		if (inSwitching) {
			return;
		}
		boolean changed = currentView != view;
		if (!listOpened) { // 当前没有打开列表
			if (changed) {
				decoListAdapter.setCurrentListIndex(view.index);
			}
			openList(view, true);
		} else { // 当前打开了一个列表
			if (changed) {
				switchDeco(view);
			} else {
				closeList();
			}
		}
	}

	/**
	 * Called by the container after it has moved its highlight. It stores the item position in the
	 * current category's adapter before it notifies the listener.
	 */
	public void onListItemClicked(DecoIconView view) {
		DecoAdapter da = decoListAdapter.getCurrentAdapter();
		da.setCurrentListIndex(view.index);
		if (listener != null) {
			listener.onClicked(view);
		}
	}

	/**
	 * Each item fades in over 300ms while it slides in from one own width to the left over 400ms.
	 * The start of each child is staggered by 0.08. Reverse order makes the last child start
	 * first.
	 */
	private LayoutAnimationController getListAnim(
			final DecoIconViewContainer container) {
		AnimationSet set = new AnimationSet(true);
		{
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(300);
			set.addAnimation(animation);
		}

		{
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(400);
			set.addAnimation(animation);
		}

		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// The container listener set in openList also clears this flag.
				inAnimation = false;
			}
		});

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.08f);
		controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
		return controller;
	}

	/**
	 * Each child slides left by one parent width over 400ms, staggered by 0.1. When the slide
	 * ends, the whole container goes GONE and clicks work again.
	 */
	private LayoutAnimationController getListAnimDismiss(final LinearLayout view) {
		AnimationSet set = new AnimationSet(true);
		{
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(500);
		}

		{
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(400);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
					inAnimation = false;
				}
			});
			set.addAnimation(animation);
		}
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.1f);
		return controller;
	}

	/**
	 * Moves the highlight off the previous icon and puts a fresh container for the current adapter
	 * right after the icon. With animation, showContent keeps only the first icons during the
	 * slide-in. The rest are added when it ends, and the list counts as open only then. Without
	 * animation, all items are present and the list is open at once.
	 */
	private void openList(DecoIconView view, boolean useAnimation) {
		if (!initialized) {
			return;
		}
		if (currentView != null) {
			currentView.setHighlighted(false);
		}

		currentView = view;
		// The old container is detached, and its icons free their bitmaps before the replacement
		// is built.
		removeView(container);
		// 释放上一次的
		container.release();
		// 增加新的
		container = new DecoIconViewContainer(context, null);
		container.setParent(this);
		container.init(decoListAdapter.getCurrentAdapter());

		// Plus one puts the list directly after its category icon.
		int index = indexOfChild(currentView) + 1;
		addView(container, index);

		if (useAnimation) { // 需要动画
			inAnimation = true;
			container.setLayoutAnimation(getListAnim(container));
			container.setLayoutAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					container.setLayoutAnimation(null);
					container.addAllViewAfterAnim();
					onListOpened();
					inAnimation = false;
				}
			});
			container.showContent();
		} else {
			onListOpened();
		}

		// Posted, so the icon is laid out and has a width. The strip scrolls to index times width:
		// icon 3 at 120px goes to 360.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if (currentView != null) {
					if (currentViewWidth <= 0) {
						currentViewWidth = currentView.getWidth();
					}
					final int offset = currentView.index * currentViewWidth;
					hsv.smoothScrollTo(offset, 0);
				}
			}
		}, 0);

	}

	/**
	 * Does nothing unless a list is open. listOpened is cleared at once, so clicks during the
	 * dismiss see a closed list. The category icon is highlighted again.
	 */
	public void closeList() {
		if (!listOpened) { // 需要打开列表才能做的动作
			return;
		}
		listOpened = false;
		if (container != null) {// 播放列表 收起 动画
			inAnimation = true;
			LayoutAnimationController controller = getListAnimDismiss(container);
			controller.setInterpolator(new DecelerateInterpolator());
			container.setLayoutAnimation(controller);
			container.startLayoutAnimation();
			hsv.scrollBy(1, 0);
			if (currentView != null) {
				currentView.setHighlighted(true);
			}

			if (inSwitching) {
				// This runs after switchDeco has stored the new index, so openList builds the
				// container from the newly chosen category.
				postDelayed(new Runnable() {

					@Override
					public void run() {
						inSwitching = false;
						openList(nextView, true);
						nextView = null;
					}
				}, 0);
			}
		}
	}

	/**
	 * A list counts as open only while a container exists.
	 */
	public void onListOpened() {
		if (container != null) {
			listOpened = true;
		}
	}

	/**
	 * inSwitching and nextView are set before closeList, so that closeList queues the reopen. The
	 * index is stored after closeList returns but before the queued reopen runs.
	 */
	private void switchDeco(DecoIconView view) {
		inSwitching = true;
		nextView = view;
		closeList();
		decoListAdapter.setCurrentListIndex(view.index);
	}

	/**
	 * index is a child position; when there is no child there, nothing happens. The highlight
	 * moves, then a posted runnable smooth-scrolls the strip, as openList does.
	 */
	public void setCurrentListIndex(final int index) {
		DecoIconView v = (DecoIconView) getChildAt(index);
		if (v != null) {
			setCurrentView(v);
			postDelayed(new Runnable() {

				@Override
				public void run() {
					if (currentView != null) {
						if (currentViewWidth <= 0) {
							currentViewWidth = currentView.getWidth();
						}
						final int offset = currentView.index * currentViewWidth;
						hsv.smoothScrollTo(offset, 0);
					}
				}
			}, 0);
		}
	}

	/**
	 * Records the index in the adapter and moves the highlight; no list is opened.
	 */
	public void setCurrentView(DecoIconView view) {
		decoListAdapter.setCurrentListIndex(view.index);

		if (currentView != null) {
			currentView.setHighlighted(false);
		}
		currentView = view;
		currentView.setHighlighted(true);
	}

	public void unHighlightedCurrentView() {
		if (currentView != null) {
			currentView.setHighlighted(false);
			invalidate();
		}
	}

	/**
	 * Hides the control even when it is not built. The status is saved before teardown, so scroll
	 * and selection survive a rebuild. Children are cast only when the adapter is non-empty,
	 * because otherwise the only child is the ProgressBar. All flags are reset, and init must run
	 * again.
	 */
	public void release() {

		setVisibility(View.INVISIBLE);

		if (!initialized) {
			return;
		}

		if (decoListAdapter.size() != 0) {
			saveCurrentStatus();

			if (container != null) {
				container.release();
				removeView(container);
			}

			// The container was removed first, so every remaining child is a top-level
			// DecoIconView.
			for (int i = 0; i < getChildCount(); i++) {
				DecoIconView v = (DecoIconView) getChildAt(i);
				v.release();
			}
		}
		removeAllViews();

		listener = null;
		currentView = null;
		nextView = null;
		container = null;
		inSwitching = false;
		initialized = false;
		inAnimation = false;
		listOpened = false;
		decoListAdapter = null;
	}

	/**
	 * Needs hsv to be set. When there is no current adapter, the earlier deco index is kept.
	 */
	public void saveCurrentStatus() {
		currentStatus.currentScrollPosition = hsv.getScrollX();
		Log.i("decoControl", "scrollPosition = "
				+ currentStatus.currentScrollPosition);
		if (decoListAdapter != null) {
			currentStatus.currentListIndex = decoListAdapter
					.getCurrentListIndex();

			if (decoListAdapter.getCurrentAdapter() != null) {
				currentStatus.currentDecoIndex = decoListAdapter
						.getCurrentAdapter().getCurrentListIndex();
			}
		}
	}

	/**
	 * Returns a copy, so later saves don't change what the caller holds.
	 */
	public CurrentStatus getCurrentStatus() {
		saveCurrentStatus();
		CurrentStatus cs = new CurrentStatus();
		cs.currentDecoIndex = currentStatus.currentDecoIndex;
		cs.currentListIndex = currentStatus.currentListIndex;
		cs.currentScrollPosition = currentStatus.currentScrollPosition;
		return cs;
	}

	public void restoreCurrentStatus() {
		// A negative position, such as the default -1, scrolls to 0.
		if (currentStatus.currentScrollPosition >= 0) {
			scrollToPosition(currentStatus.currentScrollPosition);
		} else {
			scrollToPosition(0);
		}
	}

	/**
	 * Adopts the given object itself; null resets all fields to their defaults, which scrolls to
	 * 0.
	 */
	public void restoreCurrentStatus(CurrentStatus cs) {
		if (cs != null) {
			currentStatus = cs;
		} else {
			currentStatus = new CurrentStatus();
		}
		restoreCurrentStatus();
	}

	public interface Listener {
		public void onClicked(DecoIconView view);
	}
}
