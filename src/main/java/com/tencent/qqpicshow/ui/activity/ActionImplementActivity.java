/*
 * Edits the action elements of one item chosen by intent id. Each element gets a ViewPager page,
 * and a NavigationLayout tab strip is kept in step with the pages. onCreate validates the id, then
 * initData clones the item from ItemManager, picks the starting page from HOTITEM_INDEX and builds
 * the tab labels, and initUI wires the adapters. Edits stay on the clone until the confirm button
 * commits every element and stores the clone under its SId, finishing with RESULT_OK.
 * lbsWeatherManager starts on resume only when some element has the LBS subtype, and it is stopped
 * on every pause.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.ItemManager;
import com.tencent.qqpicshow.model.ItemTabContent;
import com.tencent.qqpicshow.model.element.Element;
import com.tencent.qqpicshow.ui.adapter.ActionPageAdapter;
import com.tencent.qqpicshow.ui.adapter.NavigationAdapter;
import com.tencent.qqpicshow.ui.view.NavigationLayout;
import com.tencent.qqpicshow.ui.view.ShareNavBar;
import com.tencent.snslib.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

public class ActionImplementActivity extends BottomInBaseActivity {
    /**
     * Of these keys, onCreate reads HOTITEM_ID and HOTITEM_INDEX.
     */
    public static final String BASEIMAGE = "baseImage";
    public static final String HOTITEM_ID = "hotitem_id";
    public static final String HOTITEM_INDEX = "hotitem_index";
    public static final String POSX = "posX";
    public static final String POSY = "posY";

    private int itemid;
    private Item mItem;
    private ViewPager mViewPager;
    private List<Element> mList;
    private List<ItemTabContent> mNavs;
    private ActionPageAdapter mPageAdapter;
    private NavigationLayout mMenuView;
    /**
     * Position in mList of the element whose index equals elementIndex; stays 0 if no element
     * matches.
     */
    private int viewpagerIndex;
    private int elementIndex;
    ShareNavBar mShareNavBar;
    LbsWeatherManager lbsWeatherManager;
    /**
     * Set in initData when any element has the LBS subtype; gates lbsWeatherManager.start in
     * onResume.
     */
    private boolean hasLbs = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // A missing intent, or an id of 0 or less (the default when the extra is absent), finishes
        // the activity before any layout is set.
        if (savedIntent == null) {
            finish();
        } else {
            itemid = savedIntent.getIntExtra(HOTITEM_ID, 0);
            if (itemid <= 0) {
                finish();
            } else {
                elementIndex = savedIntent.getIntExtra(HOTITEM_INDEX, 0);
                initData();
                // initData finishes the activity when the item is missing
                if (!isFinishing()) {
                    initUI();
                }
            }
        }
    }

    private void initData() {
        lbsWeatherManager = ((BaseApp) getApplicationContext()).getLbsWeatherManager();
        Item item = ItemManager.getInstance().getItem(itemid);
        if (item == null) {
            finish();
        } else {
            // Pages edit this clone, so the copy held by ItemManager changes only when confirm
            // puts the clone back.
            mItem = item.clone();
            // A null result becomes an empty list, so the size loops and adapters below never see
            // null.
            mList = mItem.getActionElement(1);
            if (mList == null) {
                mList = new ArrayList<Element>();
            }
            if (mList != null && mList.size() > 0) {
                for (int i = 0; i < mList.size(); i++) {
                    // A later match overwrites an earlier one, so duplicate indexes select the
                    // last. For example, indexes 3, 5, 7 with elementIndex 5 give viewpagerIndex
                    // 1.
                    if (mList.get(i).index == elementIndex) {
                        viewpagerIndex = i;
                    }
                    if (mList.get(i).subtype == Element.ELEMENT_SUBTYPE_LBS) {
                        hasLbs = true;
                    }
                }
            }

            // Checks the starting element when getActionElement(1) returned at least one element.
            if (mList.size() > 0) {
                mList.get(viewpagerIndex).setCheck(true);
            }

            // One tab per element, in page order, so a tab position equals a page position.
            mNavs = new ArrayList<ItemTabContent>();
            for (int i = 0; i < mList.size(); i++) {
                Element element = mList.get(i);
                String text = element.getActionName();
                ItemTabContent tabContent = new ItemTabContent();
                tabContent.name = text;
                tabContent.isShowTag = false;
                mNavs.add(tabContent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasLbs) {
            if (lbsWeatherManager == null) {
                lbsWeatherManager = ((BaseApp) getApplicationContext()).getLbsWeatherManager();
            }
            lbsWeatherManager.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, so the manager's listener is cleared and the manager stopped
        // whether or not hasLbs started it.
        if (lbsWeatherManager == null) {
            lbsWeatherManager = ((BaseApp) getApplicationContext()).getLbsWeatherManager();
        }
        lbsWeatherManager.setLocationListener(null);
        lbsWeatherManager.stop();
    }

    private void initUI() {
        setContentView(R.layout.action_implement);

        mViewPager = (ViewPager) findViewById(R.id.id_content_viewpager);
        mPageAdapter = new ActionPageAdapter(this, mList);
        mViewPager.setAdapter(mPageAdapter);
        // Page-change syncing is wired only for two or more pages; with one or none there is no
        // other page to switch to.
        if (ArrayUtil.len(mList) > 1) {
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int pos) {

                    mMenuView.onSelectPosition(pos);
                    mPageAdapter.showActionView(pos);

                    // Clears all checks and then checks the selected page, keeping exactly one
                    // element checked as initData set up.
                    for (int i = 0; i < mList.size(); i++) {
                        mList.get(i).setCheck(false);
                    }
                    mList.get(pos).setCheck(true);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            mViewPager.setOnPageChangeListener(null);
        }
        // Deferred to the view's message queue so it runs after onCreate returns. The first page's
        // action view is shown, then the pager scrolls to the starting page, and that scroll fires
        // onPageSelected to sync the tabs and checks.
        mViewPager.post(new Runnable() {

            @Override
            public void run() {
                if (mList.size() > 0) {
                    mPageAdapter.showActionView(0);
                }
                if (viewpagerIndex != 0) {
                    mViewPager.setCurrentItem(viewpagerIndex, true);
                }
            }
        });

        mMenuView = (NavigationLayout) findViewById(R.id.menuview);
        NavigationAdapter adapter = new NavigationAdapter(this, mNavs, R.layout.navigation_action_item);
        mMenuView.setAdapter(adapter);
        mMenuView.setOnNavigationItemClickListener(new NavigationLayout.OnNavigationItemClickListener() {

            @Override
            public void click(int position) {
                // Tapping a tab only moves the pager; the page listener then updates the tabs and
                // checks.
                mViewPager.setCurrentItem(position, true);
            }
        });

        mShareNavBar = (ShareNavBar) findViewById(R.id.navbar);
        mShareNavBar.setActionBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter's views are committed first, then each element is unchecked and its
                // data confirmed, and only then is the clone stored, replacing the entry under its
                // SId.
                mPageAdapter.confirmActionView();
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).setCheck(false);
                    mList.get(i).confirmData();
                }
                ItemManager.getInstance().putItem(mItem.getSId(), mItem);
                setResult(RESULT_OK);
                finish();
                // Called right after finish, this sets the bottom-out exit animation.
                overridePendingTransition(0, R.anim.bottom_out);
            }
        });
        mShareNavBar.setBackIcon(R.drawable.login_back_icon);
    }
}
