/*
 * Shows a horizontal strip of icons: a leading icon that reports resource-center clicks, one icon
 * per downloaded item style, a SuiteIconContainer holding the selected style's suites placed right
 * after that style's icon, and a trailing "no deco" icon. init builds these children from
 * SuiteManager's downloaded list and restores the selection and scroll offset. Taps go through
 * onSuiteListClicked or onNoSuiteClicked into openSuiteList, closeSuiteList or switchSuite.
 * switchSuite closes the open list, and onSuiteListClosed then opens the queued view once the
 * layout transition has had time to finish. Scrolling goes through the HorizontalScrollView given
 * to setScrollView, which release and the posted scroll runnables dereference. On API 11 and up, a
 * LayoutTransition animates child insertions and removals, and its durations are retuned on each
 * tap.
 */
package com.tencent.qqpicshow.ui.view;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.qqpicshow.model.ItemStyle;
import com.tencent.qqpicshow.model.SuiteManager;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.List;

public class SuiteStyleContainer extends LinearLayout {

	public interface Listener {
		void onSuiteChanged();

		void onResourceCenterClicked();

		void onSuiteListChanged();
	}

	/**
	 * True from API 11 (Honeycomb), the level that LayoutTransition and Animator need; every
	 * transitioner access is gated on it.
	 */
	private static final boolean isAboveVersion11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	private static final int ANIMATED_SCROLL_GAP = 250;

	/**
	 * Copied from the default appearing animator in setupTransition, and stays 0 below API 11.
	 */
	private long ANIMATOR_DURATION;

	private Listener listener;
    private Context context;

	/**
	 * Holds only the style icons, in suiteStylePairs order, so indexOf(view) equals the pair
	 * index; the no-deco icon is not in it, so indexOf returns -1 for that icon.
	 */
	private ArrayList<SuiteIconView> suiteListViews;

	private SuiteIconContainer container;
	/**
	 * Index into suiteStylePairs of the selected style; -1 means the no-deco icon is selected.
	 */
	private int currentSuiteListIndex;
	private int currentSuiteIndex;
	/**
	 * The view to open once the current list has closed during a switch; it is cleared after use
	 * in onSuiteListClosed.
	 */
	private SuiteIconView nextView;
	private SuiteIconView currentView;
	/**
	 * The scroll offset saved by release; -1 means init should scroll to the selected item
	 * instead.
	 */
	private int currentScrollPosition = -1;

	private boolean suiteListOpened;
	/**
	 * Set by switchSuite and cleared by the delayed reopen; taps are ignored while it is set.
	 */
	private boolean inSwitching;
	private boolean initialized;

	private LayoutTransition transitioner;

	private HorizontalScrollView hsv;

	private List<Pair<ItemStyle, List<DecoSuite>>> suiteStylePairs;

	public SuiteStyleContainer(Context context) {
		this(context, null);
	}

	/**
	 * The progress bar is only a placeholder, because init always removes every child before
	 * building the icons.
	 */
	public SuiteStyleContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.currentSuiteListIndex = -1;
		setupTransition();

		ProgressBar loading = new ProgressBar(context);
		this.addView(loading);
	}

	@TargetApi(11)
	public void resetTransitionTime() {
		if (isAboveVersion11 && transitioner != null) {
			transitioner.setDuration(LayoutTransition.APPEARING, 0);
			transitioner.setDuration(LayoutTransition.CHANGE_APPEARING, 0);
		}
	}

	public void setScrollView(HorizontalScrollView v) {
		this.hsv = v;
	}

	public boolean initialized() {
		return this.initialized;
	}

	/**
	 * Selects the style whose id matches styleId, falling back to suite index 0 when suiteId is
	 * not in that style; for style ids [5, 7], styleId 7 and an unknown suiteId, this gives list
	 * index 1 and suite 0. If no style matches, the earlier indices are kept. The list starts
	 * opened, with no saved scroll.
	 */
	public void init(Listener l, int styleId, int suiteId) {
		// release nulls suiteStylePairs, so the list is fetched after it; init(l) then finds
		// initialized false and only clears the children.
		if (this.initialized)
			this.release();
		this.suiteStylePairs = SuiteManager.getInstance()
				.getDownloadedSuiteListByItemStyle();

		if (styleId >= 0) {
			if (this.suiteStylePairs != null) {
				int listIndex = -1;
				int index = 0;
				for (int i = 0; i < suiteStylePairs.size(); i++) {
					Pair<ItemStyle, List<DecoSuite>> pair = suiteStylePairs
							.get(i);
					if (pair.first.id == styleId) {
						listIndex = i;
						for (int j = 0; j < pair.second.size(); j++) {
							DecoSuite s = pair.second.get(j);
							if (s.id == suiteId) {
								index = j;
								break;
							}
						}
						break;
					}
				}
				if (listIndex >= 0) {
					this.currentSuiteListIndex = listIndex;
					this.currentSuiteIndex = index;
				}
			}
			this.currentScrollPosition = -1;
			this.suiteListOpened = true;
		}
		this.init(l);
	}


	/**
	 * Adds the children in this order: the more icon, each style icon, the container directly
	 * after the selected style icon, then the no-deco icon.
	 */
	public void init(Listener l) {
		if (this.initialized)
			this.release();
		else
		    this.removeAllViews();
		
		this.listener = l;
		this.suiteListViews = new ArrayList<SuiteIconView>();

		this.container = new SuiteIconContainer(context, null);
		this.container.setParent(this);

		// Reuses the list loaded by the overload above, and fetches it only when it is absent.
		if (this.suiteStylePairs == null)
			this.suiteStylePairs = SuiteManager.getInstance()
					.getDownloadedSuiteListByItemStyle();

		// When the manager has no list, an empty one is used, so only the more and no-deco icons
		// are built.
		if (this.suiteStylePairs == null) {
			this.suiteStylePairs = new ArrayList<Pair<ItemStyle, List<DecoSuite>>>();
			this.currentSuiteListIndex = -1;

		}

		SuiteIconView iv = new SuiteIconView(context);
		iv.setIconResource(R.drawable.more_deco);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onResourceCenterClicked();
			}
		});
		this.addView(iv);
		for (int i = 0; i < suiteStylePairs.size(); i++) {
			TSLog.d("load style: " + suiteStylePairs.get(i).first.name);
			iv = new SuiteIconView(context);
			// Decodes each style icon synchronously from the local path kept in iconUrl.
			Bitmap bm = BitmapUtil.getBitmapFromLocalFile(
			        suiteStylePairs.get(i).first.iconUrl, 60, true);
			iv.setIconBitmap(bm);
			iv.removeIconBackground();
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSuiteListClicked(v);

				}
			});
			this.addView(iv);
			this.suiteListViews.add(iv);

			// Only the selected style gets the container; when the list is not opened, the
			// container is hidden and the style icon is highlighted instead.
			if (this.currentSuiteListIndex == i) {
				this.currentView = iv;
				
				this.container.InitWithDecoSuites(getCurrentSuiteList(), currentSuiteIndex);
				this.addView(this.container);

				if (!this.suiteListOpened) {
					this.currentView.setHighlighted(true);
					this.container.setVisibility(View.GONE);
				}
				// With a saved offset, scrolling is left to scrollToPosition below.
				if (this.currentScrollPosition < 0)
					this.scrollToItem(currentSuiteIndex);
			}
		}

		iv = new SuiteIconView(context);
		iv.setIconResource(R.drawable.no_deco);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onNoSuiteClicked((SuiteIconView) v);
			}
		});
		this.addView(iv);

		// No style matched, so the no-deco icon becomes the selection; scrollToItem(-1) scrolls to
		// that icon itself.
		if (this.currentView == null) {
			this.currentSuiteListIndex = -1;
			currentScrollPosition = -1;
			this.currentView = iv;
			currentView.setHighlighted(true);
			this.scrollToItem(-1);
		}
		// Restores the exact offset saved by release; the no-deco branch above has already reset
		// it to -1.
		if (currentScrollPosition >= 0) {
			this.scrollToPosition(currentScrollPosition);
		}	 
		
		this.invalidate(); 
		
		this.initialized = true;

	}

	/**
	 * Hides the strip and waits 500 ms for layout before showing it again and scrolling, so the
	 * jump is not visible.
	 */
	private void scrollToPosition(final int position) {
		this.setVisibility(View.INVISIBLE);
		postDelayed(new Runnable() {

			@Override
			public void run() {
				SuiteStyleContainer.this.setVisibility(View.VISIBLE);
				hsv.scrollTo(position, 0);
			}
		}, 500L);
	}

	/**
	 * Assumes every child, including each suite icon inside the container, is as wide as
	 * currentView. With the current style at child 2 and suite index 3, position is (2 + 3 + 1) ×
	 * width = 6 widths, which is where the fourth suite icon of the container sitting at child 3
	 * lies.
	 */
	private void scrollToItem(final int index) {
		this.setVisibility(View.INVISIBLE);
		final SuiteIconView view = this.currentView;
		postDelayed(new Runnable() {

			@Override
			public void run() {
				SuiteStyleContainer.this.setVisibility(View.VISIBLE);
				int position = SuiteStyleContainer.this.indexOfChild(view);
				if (index >= 0) {
					position = position + (index + 1);
				}
				position = position * view.getWidth();
				hsv.scrollTo(position, 0);
			}
		}, 500L);

	}

	@TargetApi(11)
	private void setupTransition() {
		if (isAboveVersion11) {
			transitioner = new LayoutTransition();

			Animator customAppearingAnim = transitioner
					.getAnimator(LayoutTransition.APPEARING);
			ANIMATOR_DURATION = customAppearingAnim.getDuration();
			Animator customDisappearingAnim = transitioner
					.getAnimator(LayoutTransition.DISAPPEARING);

			Animator customChangingAppearingAnim = transitioner
					.getAnimator(LayoutTransition.CHANGE_APPEARING);
			Animator customChangingDisappearingAnim = transitioner
					.getAnimator(LayoutTransition.CHANGE_DISAPPEARING);

			// Reset animations to non-null, if desired
			transitioner.setAnimator(LayoutTransition.APPEARING,
					customAppearingAnim);
			transitioner.setAnimator(LayoutTransition.DISAPPEARING,
					customDisappearingAnim);
			transitioner.setAnimator(LayoutTransition.CHANGE_APPEARING,
					customChangingAppearingAnim);
			transitioner.setAnimator(LayoutTransition.CHANGE_DISAPPEARING,
					customChangingDisappearingAnim);

			this.setLayoutTransition(transitioner);
		}
	}

	/**
	 * Returns null for index -1 or an index past the end; a caller must check for null.
	 */
	public List<DecoSuite> getCurrentSuiteList() {
		if (this.currentSuiteListIndex >= 0
				&& this.currentSuiteListIndex < this.suiteStylePairs.size())
			return this.suiteStylePairs.get(this.currentSuiteListIndex).second;
		return null;
	}

	public int getCurrentSuiteListIndex() {
		return this.currentSuiteListIndex;
	}

	public int getCurrentSuiteIndex() {
		return this.currentSuiteIndex;
	}

	public ItemStyle getCurrentStyle() {
		if (this.currentSuiteListIndex >= 0
				&& this.currentSuiteListIndex < this.suiteStylePairs.size())
			return this.suiteStylePairs.get(this.currentSuiteListIndex).first;
		return null;
	}

	/**
	 * Returns null when no style is selected or the suite index is outside that style's list.
	 */
	public DecoSuite getCurrentSuite() {
		List<DecoSuite> ds = this.getCurrentSuiteList();
		if (ds != null && ds.size() > 0 && this.currentSuiteIndex >= 0
				&& this.currentSuiteIndex < ds.size())
			return ds.get(this.currentSuiteIndex);
		return null;
	}

	/**
	 * The bound comes from the container's child count, not the suite list's size; an out-of-range
	 * index is ignored and nothing else changes.
	 */
	public void setCurrentSuite(int index) {
		if (this.container != null && index >= 0
				&& index < this.container.getChildCount()) {
			this.currentSuiteIndex = index;
			this.container.setCurrentSuite(index);
		}
	}

	@TargetApi(11)
	private void setTransitionerData(int appear_dur, int appear_delay,
			int disappear_dur, int disappear_delay, int charge_appear_dur,
			int chage_appear_delay, int chage_disappear_dur,
			int chage_disappear_delay) {
		transitioner.setDuration(LayoutTransition.APPEARING, appear_dur);
		transitioner.setDuration(LayoutTransition.DISAPPEARING, disappear_dur);
		transitioner
				.setDuration(LayoutTransition.CHANGE_APPEARING, charge_appear_dur);
		transitioner.setDuration(LayoutTransition.CHANGE_DISAPPEARING,
				chage_disappear_dur);
	}

	/**
	 * With the list closed, the tapped style is opened, even when it is the same one. With the
	 * list open, tapping another style switches to it, and tapping the current one closes it.
	 * Before either, the transition durations are scaled by suite count.
	 */
	private void onSuiteListClicked(View v) {
		if (this.inSwitching) // 正在切换中
			return;

		SuiteIconView view = (SuiteIconView) v;
		boolean suiteChanged = this.currentView != view;

		// Tapping the first style (index 0) leaves the durations unchanged. When neither range
		// matches, size stays 0 and is raised to the minimum of 4 below.
		if (!this.suiteListOpened) {
			int index = suiteListViews.indexOf(view);
			int size = 0;
			if (index > 0) {
				if (index >= 1 && index <= this.currentSuiteListIndex) {
					if (!suiteListOpened)
						size = this.suiteStylePairs.get(index).second.size();
					else
						size = this.suiteStylePairs.get(index - 1).second
								.size();
				} else if (index >= 2 && index >= this.currentSuiteListIndex) {
				    if(!suiteListOpened)
				    	size = this.suiteStylePairs.get(index).second.size();
				    else
				    	size = this.suiteStylePairs.get(index - 2).second.size();
				}
				// The count is clamped to 4 through 16, at 110 ms per suite; 10 suites give 1100
				// ms to appear, with disappearing capped at 1000 ms.
				if (SuiteStyleContainer.isAboveVersion11) {
					size = size >= 16 ? 16 : size;
					size = size <= 4 ? 4 : size;
					int appear_dur = size * 110;
					int appear_delay = size * 10;
					int disappear_dur = size * 110;
					int disappear_delay = size * 10;

					if (disappear_dur > 1000)
						disappear_dur = 1000;
					if (disappear_delay > 400)
						disappear_delay = 400;

					int charge_appear_dur = size * 110;
					int chage_appear_delay = size * 10;
					int chage_disappear_dur = size * 110;
					int chage_disappear_delay = size * 10;

					if (chage_disappear_dur > 1000)
						chage_disappear_dur = 1000;
					if (chage_disappear_delay > 400)
						chage_disappear_delay = 400;

					this.setTransitionerData(appear_dur, appear_delay,
							disappear_dur, disappear_delay, charge_appear_dur,
							chage_appear_delay, chage_disappear_dur,
							chage_disappear_delay);
				}
			}

			this.openSuiteList(view);
		} else {
			// Switching uses 120 ms per suite; 16 suites give 1920 ms to appear, while both
			// disappear durations are capped at 1000 ms.
			if (suiteChanged) {
				int index = suiteListViews.indexOf(view);
				int size = 0;
				if (index > 0) {
					if (index >= 1) {
						size = this.suiteStylePairs.get(index).second.size();
					}
					if (SuiteStyleContainer.isAboveVersion11) {
						size = size >= 16 ? 16 : size;
						size = size <= 4 ? 4 : size;
						int appear_dur = size * 120;
						int appear_delay = size * 10;
						int disappear_dur = size * 120;
						int disappear_delay = size * 10;

						if (disappear_dur > 1000)
							disappear_dur = 1000;
						if (disappear_delay > 400)
							disappear_delay = 400;

						int charge_appear_dur = size * 120;
						int chage_appear_delay = size * 10;
						int chage_disappear_dur = size * 120;
						int chage_disappear_delay = size * 10;

						if (chage_disappear_dur > 1000)
							chage_disappear_dur = 1000;
						if (chage_disappear_delay > 400)
							chage_disappear_delay = 400;

						this.setTransitionerData(appear_dur, appear_delay,
								disappear_dur, disappear_delay,
								charge_appear_dur, chage_appear_delay,
								chage_disappear_dur, chage_disappear_delay);
					}
				}

				this.switchSuite(view);
			} else
				this.closeSuiteList();
		}
	}

	/**
	 * Stores the index without a bounds check, so getCurrentSuite returns null if it is out of
	 * range.
	 */
	public void onSuiteClicked(int index) {
		this.currentSuiteIndex = index;
		if (this.listener != null)
			this.listener.onSuiteChanged();
	}

	/**
	 * On API 11 and up, the list is closed at once, and the LayoutTransition animates the removal.
	 * Below that, the selected icon is first scrolled to the left edge if needed, and the
	 * container's own close animation runs 10 ms later.
	 */
	private void closeSuiteList() {
		if (this.suiteListOpened) {
			int currentIndex = indexOfChild(currentView);
			if (isAboveVersion11) { 
				this.onSuiteListClosed();
			} else if (this.hsv.getScrollX() != this.currentView.getWidth()
					* currentIndex) {
				this.hsv.smoothScrollTo(this.currentView.getWidth()
						* currentIndex, 0);
				postDelayed(new Runnable() {

					@Override
					public void run() {
						container.closeWithAnimation(true);
					}
				}, 10L);
			} else {
				container.closeWithAnimation(true);
			}
		}
	}

	/**
	 * The no-deco icon is not in suiteListViews, so it is highlighted, scrolled to the end, and
	 * selects index -1. A different style resets the suite index to 0 and rebuilds the container;
	 * tapping the same style only shows the existing container again.
	 */
	private void openSuiteList(SuiteIconView view) {
		if (this.initialized == false)
			return;
		boolean changeed = this.currentView != view;
		if (this.currentView != null)
			this.currentView.setHighlighted(false);

		this.currentView = view;
		int currentIndex = suiteListViews.indexOf(currentView);
		if (currentIndex == -1) {
			this.currentView.setHighlighted(true);
			this.hsv.smoothScrollTo(
					(this.getChildCount() - 1) * this.currentView.getWidth(), 0);
			this.currentSuiteListIndex = -1;
			if (this.listener != null)
				this.listener.onSuiteListChanged();
		} else {

			if (changeed) {
				this.currentSuiteListIndex = currentIndex;
				this.currentSuiteIndex = 0;
				if (this.listener != null)
					this.listener.onSuiteListChanged();

				// The old container is removed and released before its replacement is built; the
				// new one is inserted at index + 1 so it follows the tapped icon directly.
				this.removeView(this.container);
				this.container.release();
				 
				this.container = new SuiteIconContainer(context, null);
				this.container.setParent(this);
				
				this.container.InitWithDecoSuites(this.getCurrentSuiteList(), currentSuiteIndex);
				int index = this.indexOfChild(currentView);
				this.addView(this.container, index + 1);
			}
			this.container.setVisibility(View.VISIBLE);
			if (isAboveVersion11)
				this.onSuiteListOpened();
			else
				this.container.closeWithAnimation(false);
		}
	}

	@TargetApi(11)
	public void onSuiteListClosed() {
		this.suiteListOpened = false;
		if (this.container != null) {
			this.container.setVisibility(View.GONE);
			if (this.currentView != null)
				this.currentView.setHighlighted(true);
			if (this.inSwitching) {
				long dur = 10;
				if (isAboveVersion11)
					dur = transitioner.getDuration(LayoutTransition.DISAPPEARING)
							+ transitioner
									.getDuration(LayoutTransition.CHANGE_DISAPPEARING);
				postDelayed(new Runnable() {

					@Override
					public void run() {
						inSwitching = false;
						openSuiteList(nextView);
						nextView = null;
					}
				}, dur);
			}
		}
	}

	@TargetApi(11)
	public void onSuiteListOpened() {
		if (this.container != null) {
			this.suiteListOpened = true;
			if (isAboveVersion11) {
				long duration = transitioner
						.getDuration(LayoutTransition.APPEARING)
						+ transitioner
								.getDuration(LayoutTransition.CHANGE_APPEARING);
				final int currentIndex = indexOfChild(currentView);
				final int offset = currentIndex * currentView.getWidth();
				postDelayed(new Runnable() {

					@Override
					public void run() {
						hsv.smoothScrollTo(offset, 0);
					}
				}, duration);
			} else {
				int currentIndex = indexOfChild(currentView);
				this.hsv.smoothScrollTo(this.currentView.getWidth()
						* currentIndex, 0);
			}
		}
	}

	/**
	 * Queues the target and closes the open list; the reopen happens in onSuiteListClosed because
	 * inSwitching is set.
	 */
	private void switchSuite(SuiteIconView view) {
		this.inSwitching = true;
		this.nextView = view;
		this.closeSuiteList();
	}


	/**
	 * Ignored while switching or when the no-deco icon is already selected.
	 */
	private void onNoSuiteClicked(SuiteIconView v) {
		if (this.inSwitching)
			return;
		if (this.currentView == v)
			return;

		if (!this.suiteListOpened) {
			this.openSuiteList(v);
		} else
			this.switchSuite(v);

	}

	/**
	 * Hides the strip even when it is not initialized. Then it saves the scroll offset for the
	 * next init and releases the container before removing it, so that every remaining child is a
	 * SuiteIconView for the cast in the loop. Nulling suiteStylePairs makes the next init fetch
	 * the list again.
	 */
	public void release() {
		this.setVisibility(View.INVISIBLE);
		if (this.initialized == false)
			return;
		this.currentScrollPosition = this.hsv.getScrollX();
		if (this.container != null) {
			this.container.release();
			this.removeView(this.container);
		}
		if (this.suiteListViews != null) {
			this.suiteListViews.clear();
			this.suiteListViews = null;
		}

		for (int i = 0; i < this.getChildCount(); i++) {
			SuiteIconView v = (SuiteIconView) this.getChildAt(i);
			v.release();
		}
		this.removeAllViews();
		this.listener = null;
		this.currentView = null;
		this.nextView = null;
		this.container = null;
		this.inSwitching = false;
		this.initialized = false;
		this.suiteStylePairs = null;

	}
}
