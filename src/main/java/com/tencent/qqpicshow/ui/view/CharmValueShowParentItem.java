/*
 * Shows one row of a charm-value ranking as two side-by-side child items inflated from a layout,
 * filled from a pair of CharmRank entries. Callers construct it with the list's total entry count,
 * then call setData, setWorker with the shared picture loader, and finally loadPic. The total
 * count decides how a left entry with no partner is laid out. A dotted divider appears only for
 * certain entries in the left slot.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.CharmRank;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.snslib.statistics.TSLog;

public class CharmValueShowParentItem extends LinearLayout {
	private Context mCtx;
	private CharmValueShowChildItem mLeftChild;
	private CharmValueShowChildItem mRightChild;
	private DotsView mDivider;
	public static final int RANK_CRITICAL_VALUE = 12;
	private int mTotalSize;
	/**
	 * totalCount is kept only to tell a one-entry list apart from a longer list whose last row has
	 * no right entry.
	 */
	public CharmValueShowParentItem(Context context, AttributeSet attrs, int totalCount) {
		super(context, attrs);
		mCtx = context;
		mTotalSize = totalCount;
		initUI();
	}
	private void initUI(){
		LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.charm_value_pic_group_layout, this);
		mLeftChild = (CharmValueShowChildItem) findViewById(R.id.leftchild_cvsi);
		mRightChild = (CharmValueShowChildItem) findViewById(R.id.rightchild_cvsi);
		mDivider = (DotsView) findViewById(R.id.divider_dv);
	}
	public void setData(CharmRank leftChildInfo, CharmRank rightChildInfo){
		if(leftChildInfo == null){
			TSLog.w("warnning, leftchild is null, setData failure.");
		}else{
			// Both children are made visible first because an earlier setData on this row may have
			// hidden the right one.
			initView();
			mLeftChild.setData(leftChildInfo);	
			mLeftChild.inflateView();
			if(rightChildInfo != null){
				mRightChild.setData(rightChildInfo);
				mRightChild.inflateView();
			}else{
				// With a single entry overall, the right slot is removed and the left child's QQ
				// panel is hidden. Otherwise INVISIBLE keeps the empty slot's space, so the row's
				// layout does not shift.
				if(mTotalSize == 1){
					mRightChild.setVisibility(View.GONE);
					mLeftChild.setQQPanelVisibility(View.GONE);
				}else{
					mRightChild.setVisibility(View.INVISIBLE);
				}
				
				TSLog.v("no right child.");
			}
			isShowDivider();
		}
	}
	private void initView(){
		mRightChild.setVisibility(View.VISIBLE);
		mLeftChild.setVisibility(View.VISIBLE);
	}
	
	private void isShowDivider(){
		// The divider shows only when the left slot holds the viewer's own entry at rank 12 or
		// more; for example, rank 11 hides it and rank 12 shows it.
		if((mLeftChild.getData() != null) && mLeftChild.getData().isSelf() && mLeftChild.getData().rank >= RANK_CRITICAL_VALUE){
			mDivider.setVisibility(View.VISIBLE);
		}else{
			mDivider.setVisibility(View.GONE);
		}
	}
	
	
	public void setWorker(ResLoadPicThread worker){
		mLeftChild.setWorker(worker);
		mRightChild.setWorker(worker);
	}
	
	public void loadPic(){
		if(mLeftChild.getData() != null){
			mLeftChild.loadPic();
		}
		if(mRightChild.getData() != null){
			mRightChild.loadPic();
		}
	}
	
}
