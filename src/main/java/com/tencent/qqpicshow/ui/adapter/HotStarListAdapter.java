/*
 * Lays out hot star entries three to a row. Each ListView row is a HotStarContainerView given the
 * sublist of up to three HotStarDetails for that row. setStarInfo replaces the whole list and
 * redraws. getCount rounds the entry count up to whole rows, and getItem slices out the matching
 * sublist, so the last row may hold one or two entries.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.qqpicshow.model.HotStarDetails;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.qqpicshow.ui.view.HotStarContainerView;
import com.tencent.qqpicshow.util.Util;

import java.util.ArrayList;
import java.util.List;

public class HotStarListAdapter extends BaseAdapter {

    private List<HotStarDetails> mStarsInfoList;
    private ResLoadPicThread mLoader;
    private BaseActivity mActivity;

    public HotStarListAdapter(BaseActivity activity, ResLoadPicThread loader) {
        mActivity = activity;
        mLoader = loader;
    }

    public void setStarInfo(List<HotStarDetails> starInfo) {
        mStarsInfoList = starInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // 每行显示三个
        int count;
        if (mStarsInfoList != null) {
            // Example: 7 entries give 7 / 3 = 2 full rows with a remainder of 1, so 3 rows; 6
            // entries give exactly 2.
            int leftSize = mStarsInfoList.size() % 3;
            count = mStarsInfoList.size() / 3;
            if (leftSize != 0) {
                count ++;
            }

        } else {
            count = 0;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        List<HotStarDetails> rtnList = new ArrayList<HotStarDetails>();
        int i = 0;
        int startIndex = position * 3;

        if (mStarsInfoList != null) {
            // Example with 7 entries: row 1 starts at 3 and takes indexes 3, 4 and 5. Row 2 starts
            // at 6, and 6 + 3 exceeds 7, so only index 6 is taken. A null list yields an empty
            // row.
            if (startIndex + 3 <= mStarsInfoList.size()) {
                for (i = 0; i < 3; i++) {
                    rtnList.add(mStarsInfoList.get(startIndex + i));
                }

            } else {
                for (i = 0; i < mStarsInfoList.size() - startIndex; i++) {
                    rtnList.add(mStarsInfoList.get(startIndex + i));
                }
            }
        }

        return rtnList;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HotStarContainerView curView = null;
        if (convertView == null) {
            curView = new HotStarContainerView(mActivity, null);
            // The 8 dp spacing above and below is applied only when a row view is first created.
            int rowSpace = Util.dip2px(mActivity.getApplicationContext(), 8);
            curView.setPadding(0, rowSpace, 0, rowSpace);
            convertView = curView;

        } else {
            curView = (HotStarContainerView)convertView;
        }

        Object object = getItem(position);
        if (object != null) {
            List<HotStarDetails> curStarInfo = (List<HotStarDetails>)object;
            // Every call rebinds the loader and this row's entries, because a recycled view may
            // have shown another row.
            curView.setImgLoader(mLoader).setHotStarDetails(curStarInfo);
        }

        return convertView;
    }
}
