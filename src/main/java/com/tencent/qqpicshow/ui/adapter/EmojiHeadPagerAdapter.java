/*
 * Serves two prebuilt pages to a ViewPager: the face history page at position 0 and the hot star
 * page at position 1. Both are created and initialised in initView, and instantiateItem reuses
 * them, so the pager only adds and removes the same two views. Fixed view ids let destroyItem
 * release only the hot star page. The same ids let clickEditBtn, clickCancel and updateHistoryFace
 * find the history page in the list and forward the call to it.
 */
package com.tencent.qqpicshow.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.qqpicshow.ui.view.FaceRecordPagerSubView;
import com.tencent.qqpicshow.ui.view.HotStarPagerSubview;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.List;

public class EmojiHeadPagerAdapter extends PagerAdapter {
    /**
     * Private ids set on the two pages so they can be told apart by getId rather than by position.
     */
    private static final int VIEW_ID_HOT_STAR = 0x101;
    private static final int VIEW_ID_HISTORY = 0x102;

    private List<View> mViewList;

    private BaseActivity mActivity;
    private ResLoadPicThread mLoader;
    private FaceRecordPagerSubView.IntentPackData mIntentPackData;

    public EmojiHeadPagerAdapter(BaseActivity activity, ResLoadPicThread loader, FaceRecordPagerSubView.IntentPackData packData) {
        mActivity = activity;
        mLoader = loader;
        mIntentPackData = packData;
        initView();
    }

    private void initView() {
        if (mViewList == null) {
            mViewList = new ArrayList<View>();
        }

        // Clearing first makes a repeat call rebuild both pages instead of appending two more.
        mViewList.clear();

        HotStarPagerSubview hotstarView = new HotStarPagerSubview(mActivity, null, mLoader);
        FaceRecordPagerSubView historyView = new FaceRecordPagerSubView(mActivity, null);

        hotstarView.setId(VIEW_ID_HOT_STAR);
        historyView.setId(VIEW_ID_HISTORY);

        // The pack data is set in the same chain before init runs on the history page.
        historyView.setIntentPackData(mIntentPackData).init();
        hotstarView.init();

        // Insertion order fixes the positions: history at 0, hot star at 1.
        mViewList.add(historyView);
        mViewList.add(hotstarView);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        container.addView(mViewList.get(position));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        TSLog.d("destroyItem, pos:" + position);
        if (mViewList == null) {
            TSLog.d("fail to destroy, list is null.");
        } else {
            View view = mViewList.get(position);
            // Only the hot star page is released; the history page is removed from the container
            // without a release.
            if (view.getId() == VIEW_ID_HOT_STAR) {
                HotStarPagerSubview hotStarPagerSubview = (HotStarPagerSubview) view;
                hotStarPagerSubview.doRelease();
                TSLog.d("destroy,pos->" + position);
            }
            // Removes the view passed in, which is the list entry itself because instantiateItem
            // returns that same instance.
            container.removeView((View) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE makes the pager drop and re-instantiate every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void clickEditBtn() {
        for (View view : mViewList) {
            if (view != null && view.getId() == VIEW_ID_HISTORY) {
                FaceRecordPagerSubView targView = (FaceRecordPagerSubView) view;
                targView.clickEditBtn();
                return;
            }
        }
    }

    public boolean clickCancel() {
        for (View view : mViewList) {
            if (view != null && view.getId() == VIEW_ID_HISTORY) {
                FaceRecordPagerSubView targView = (FaceRecordPagerSubView) view;
                // Returns what the history page reports for the cancel, or false when no history
                // page is in the list.
                return targView.clickCancelBtn();
            }
        }

        return false;
    }

    public void updateHistoryFace() {
        for (View view : mViewList) {
            if (view != null && view.getId() == VIEW_ID_HISTORY) {
                FaceRecordPagerSubView targView = (FaceRecordPagerSubView) view;
                targView.reloadHistoryFace();
            }
        }
    }
}
