/*
 * Draws a two-tab header, history and hot star, with a cursor image half the screen wide that
 * slides under the chosen tab. The caller sets the listener and the first index, then calls
 * init(). init binds the child views and places the cursor, so updateTab can only run after it.
 * Tab clicks go to OnTabClickListener, and when no listener is set they are ignored.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ui.activity.BaseActivity;

public class EmojiPagerTabView extends LinearLayout implements View.OnClickListener {
	private int mInitTabIndex;

	private ImageView mTabCursor;

	private TextView mTabHistory;
	private TextView mTabHotStar;

	private OnTabClickListener mTabClickListener;

	public EmojiPagerTabView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(
				R.layout.emoji_head_pager_view_tab, this, true);
	}

	public EmojiPagerTabView setTabClickListener(OnTabClickListener listener) {
		this.mTabClickListener = listener;

		return this;
	}

	public EmojiPagerTabView setInitTabIndex(int index) {
		mInitTabIndex = index;

		return this;
	}

	public void init() {
		initView();

		initTab(mInitTabIndex);
	}

	private void initView() {
		mTabCursor = (ImageView) findViewById(R.id.emoji_head_tab_cursor);

		mTabHistory = (TextView) findViewById(R.id.emoji_head_tab_history);
		mTabHotStar = (TextView) findViewById(R.id.emoji_head_tab_hotstar);

		mTabHistory.setOnClickListener(this);
		mTabHotStar.setOnClickListener(this);
	}

	private void initTab(int nFirstPagerId) {
		int nScreenWidth = BaseActivity.mScreenWidth;
		// The static screen width is halved, so the cursor covers one tab. A width of 1080 gives
		// 540.
		int nWidth = nScreenWidth / 2;
		
		ViewGroup.LayoutParams lp = mTabCursor.getLayoutParams();
		lp.width = nWidth;
		mTabCursor.setLayoutParams(lp);

		// Index 1 moves the cursor to the right half almost at once with a 1 ms animation, and
		// fillAfter keeps it there. That position belongs to the hot-star tab.
		if (nFirstPagerId == 1) {
			TranslateAnimation animation = new TranslateAnimation(
					0, nWidth, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(1);
			mTabCursor.startAnimation(animation);
			mTabHotStar.setPressed(false);
			mTabHistory.setPressed(true);
		} else {
			mTabHotStar.setPressed(true);
			mTabHistory.setPressed(false);
		}
	}

	public void updateTab(int nPageFrom, int nPageTo){
		// Page 1 makes hot star white and history grey; initTab's index 1 marks history as
		// pressed.
		mTabHotStar.setTextColor(nPageTo == 1 ? Color.WHITE : 0xff939495);
		mTabHistory.setTextColor(nPageTo == 1 ? 0xff939495 : Color.WHITE);

		// The cursor moves only when the page actually changes. Going to page 0 slides it back
		// from its own width to 0, and any other page slides it from 0 to its width. It takes 300
		// ms and fillAfter holds the end position.
		if (nPageFrom != nPageTo) {
			TranslateAnimation animation = null;
			if (nPageTo == 0) {
				animation = new TranslateAnimation(
						mTabCursor.getWidth(), 0, 0, 0);
			} else {
				animation = new TranslateAnimation(
						0, mTabCursor.getWidth(), 0, 0);
			}
			animation.setFillAfter(true);
			animation.setDuration(300);
			mTabCursor.startAnimation(animation);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emoji_head_tab_history:
			if (mTabClickListener != null) {
				mTabClickListener.onHistoryTabClicked();
			}
			break;
		case R.id.emoji_head_tab_hotstar:
			if (mTabClickListener != null) {
				mTabClickListener.onHotStarTabClicked();
			}
			break;
		}
	}
	//listener
	public interface OnTabClickListener {

		public void onHistoryTabClicked();

		public void onHotStarTabClicked();

	}

}
