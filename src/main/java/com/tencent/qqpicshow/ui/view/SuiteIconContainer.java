/*
 * Shows a row of suite icons, one SuiteIconView per DecoSuite, and keeps at most one highlighted
 * through lastView. A click highlights the tapped icon and reports its child index to the
 * SuiteStyleContainer given by setParent. setParent must be called before any click or animation
 * end, since both call the parent. closeWithAnimation scales the row horizontally and tells the
 * parent when the list has opened or closed, and release frees each icon and empties the row.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.tencent.qqpicshow.model.DecoSuite;

import java.util.List;

public class SuiteIconContainer extends LinearLayout {
	private Context context;
	private SuiteIconView lastView;
	private SuiteStyleContainer parent;
	
	public void setParent (SuiteStyleContainer parent) {
		this.parent = parent;
	}
	
	public SuiteIconContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Only the icon whose position equals defaultCurIndex is highlighted, so an index outside the
	 * list leaves none highlighted.
	 */
	public void InitWithDecoSuites (List<DecoSuite> decoSuites, int defaultCurIndex) {
		if (lastView != null) {
			lastView.setHighlighted(false);
			lastView = null;
		}
		for (int i = 0; i < decoSuites.size(); i++) {
			DecoSuite ds = decoSuites.get(i);
			SuiteIconView iconView = new SuiteIconView(context);
			iconView.InitWithDecoSuite(ds);
			iconView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OnSuiteClicked((SuiteIconView)v);
				}
			});
			addView(iconView);
			if (defaultCurIndex == i) {
				lastView = iconView;
				lastView.setHighlighted(true);
			}
		}
	}
	
	public void setCurrentSuite (int suiteIndex) {
		// An out-of-range index is ignored and the current highlight stays as it was.
		if (suiteIndex < 0 || suiteIndex >= getChildCount()) return;
		
		if (lastView != null) {
			lastView.setHighlighted(false);
		}
		lastView = (SuiteIconView) getChildAt(suiteIndex);
		lastView.setHighlighted(true);
	}
	
	private void OnSuiteClicked (SuiteIconView clickedIcon) {
		if (lastView != null) {
			lastView.setHighlighted(false);
		}
		clickedIcon.setHighlighted(true);
		// The index reported is the clicked icon's position among this row's children.
		parent.onSuiteClicked(indexOfChild(clickedIcon));
		lastView = clickedIcon;
	}

	public void release() {
		for (int i = 0; i < getChildCount(); i++) {
			SuiteIconView iconView = (SuiteIconView) getChildAt(i);
			iconView.release();
		}
		
		removeAllViews();
		lastView = null;
	}

	
	public void closeWithAnimation (final boolean close) {
		float X0 = 0;
		float X1 =1;
		if (close) {//动画关闭列表时，反些X0,X1
			float temp =X0;
			X0=X1;
			X1=temp;
		}
		
		// With the pivot at (0,0) the row scales from its left edge: width goes from 0 to 1 on
		// open and from 1 to 0 on close, and the height stays unchanged.
		ScaleAnimation animation = new ScaleAnimation(X0, X1, 1f, 1f, 0f, 0f);
		// The duration is 110 ms per icon, clamped to 440..880 ms: 3 icons give 330, raised to
		// 440; 6 give 660; 10 give 1100, cut to 880.
		int time = 11 * getChildCount() * 10;
		if (time < 44 * 10) {
			time = 44 * 10;
		}
		if (time > 88 * 10) {
			time = 88 * 10;
		}
		animation.setDuration(time);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (close) {
					parent.onSuiteListClosed();
				} else {
					parent.onSuiteListOpened();
				}
			}
		});
		startAnimation(animation);
	}

}
