/*
 * One rank entry that shows a flag background and a rank label. Ranks 1 to 3 get their own flag,
 * localized label and text color, and every other rank shows its number on a common flag.
 * setSelfRank replaces the entry with the current user's flag and label instead of a number.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.snslib.statistics.TSLog;

public class CharmRankView extends LinearLayout {

	public static final int RANK_CHAMPION = 1;
	public static final int RANK_SEC_PLACE = 2;
	public static final int RANK_THIRD_PLACE = 3;

	private LinearLayout mFlagBackground = null;
	private TextView mRank = null;
	private Context mCtx;

	/**
	 * Declared in XML; initUI inflates the row layout into this view so the flag and label lookups
	 * find its children.
	 */
	public CharmRankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		initUI();
	}

	private void initUI() {

		LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.charm_value_rank_item_layout, this);
		mFlagBackground = (LinearLayout) findViewById(R.id.rank_flag_background_ll);
		mRank = (TextView) findViewById(R.id.rank_value_tv);
	}

	// 突出显示自己
	public void setSelfRank() {
		// Overwrites whatever setRank last set, so the later call of the two decides what shows.
		mFlagBackground.setBackgroundResource(R.drawable.flag_my_place);
		mRank.setText(mCtx.getText(R.string.charm_myself));
		mRank.setTextColor(mCtx.getResources().getColor(R.color.text_color1));
	}

	public void setRank(int rank) {
		TSLog.v("rank:" + rank);
		// Ranks 1, 2 and 3 match the constants above; zero, negative or larger values all take the
		// default branch.
		switch (rank) {
		// 第一名
		case RANK_CHAMPION:
			mFlagBackground.setBackgroundResource(R.drawable.flag_champion);
			mRank.setText(mCtx.getText(R.string.charm_champion));
			mRank.setTextColor(mCtx.getResources().getColor(R.color.text_color1));
			break;
		case RANK_SEC_PLACE:
			mFlagBackground.setBackgroundResource(R.drawable.flag_sec_place);
			mRank.setText(mCtx.getText(R.string.charm_sec_place));
			mRank.setTextColor(mCtx.getResources().getColor(R.color.text_color1));
			break;
		case RANK_THIRD_PLACE:
			mFlagBackground.setBackgroundResource(R.drawable.flag_third_place);
			mRank.setText(mCtx.getText(R.string.charm_third_place));
			mRank.setTextColor(mCtx.getResources().getColor(R.color.text_color1));
			break;
		default:
			mFlagBackground.setBackgroundResource(R.drawable.flag_common_rank);
			// Integer.toString avoids setText(int), which would read the rank as a resource id;
			// for example rank 7 shows "7".
			mRank.setText(Integer.toString(rank));
			mRank.setTextColor(mCtx.getResources().getColor(R.color.common_rank_value));
			break;
		}
	}

}
