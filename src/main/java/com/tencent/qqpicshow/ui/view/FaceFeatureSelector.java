/*
 * Builds a two-part emoji theme picker: a horizontally scrolling header with one column per theme
 * plus a final "more" column, and a ViewPager below it whose pages are supplied by the caller.
 * Callers call initial() (or setters, then init()), which builds both parts and adds them to this
 * layout. Header columns and pager pages share one index, so the column lists, mThemes and
 * listViews must stay aligned. Column taps move the pager, and onPageSelected restyles the header,
 * scrolls it, updates the hosting activity's title and page labels, and tells an optional external
 * handler which theme was chosen. addGifView later inserts a column for a newly added theme and
 * refreshes the pager.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.DEmojiManager;
import com.tencent.qqpicshow.mgr.InterDEmojiManager;
import com.tencent.qqpicshow.model.DEmojiTheme;
import com.tencent.qqpicshow.ui.activity.DEmojiActivity;
import com.tencent.qqpicshow.ui.activity.InteractiveEmojiActivity;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FaceFeatureSelector extends LinearLayout {

    private HorizontalScrollView mScrollView;
    private RelativeLayout mTotalLayout;
    private LinearLayout mHeaderLayout;

    private View mHeaderView;
    private View mAdapterView;
    private ViewPager mViewPager;

    private ImageView mTipMoreImg;
    private RelativeLayout mMoreSuiteLayout;

    private TextView mMoreTipTextView;
    private TextView mNewNotifyTagImg;

    private List<View> listViews;
    private List<DEmojiTheme> mThemes = new ArrayList<DEmojiTheme>();
    /**
     * Cursor bars, icons and name labels, one entry per header column with the "more" column last,
     * so index i of each list matches header child i and pager page i.
     */
    private List<ImageView> mCursorViewList;
    private List<ImageView> mIconImgViewList;
    private List<TextView> mNameTextViewList;

    private Context mContext;
    private MyPagerAdapter mPagerAdapter;

    private int bmpW;
    private int offset = 0;
    /**
     * Pager position last handled by onPageSelected; it is compared with the new position to tell
     * the swipe direction.
     */
    private int currIndex = 0;

    /**
     * Header column width in pixels (70dp), set at the end of initial() and used to compute header
     * scroll offsets.
     */
    private int mItemWidth;
    /**
     * Screen width in pixels from setScreenWidth; when swiping right, the header scrolls only once
     * a column's offset reaches this width.
     */
    private int mScreenWidth;
    /**
     * Optional handler owned by the caller; onPageSelected sends it the selected theme's id.
     */
    private Handler mHandler = null;

    /**
     * Internal handler that turns icon clicks back on after a header tap has turned them off.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Posted with an 800 ms delay by every header click listener, so icon taps stay
            // ignored until the page switch has had time to finish.
            case 5213:
                updateIconImgTouchable(true);
                break;
            }
        }
    };

    public FaceFeatureSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public FaceFeatureSelector(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Recycles the drawing-cache bitmaps of the icon and cursor views, which have drawing cache
     * enabled. An exception on one view skips only that view, so the rest are still freed. Both
     * lists are null before init(), and then nothing happens.
     */
    public void doFree() {
        if (mIconImgViewList != null) {
            Bitmap b;
            Iterator<ImageView> iterator = mIconImgViewList.iterator();
            while (iterator.hasNext()) {
                ImageView img = iterator.next();
                try {
                    b = img.getDrawingCache();
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }
        if (mCursorViewList != null) {
            Bitmap b;
            Iterator<ImageView> iterator = mCursorViewList.iterator();
            while (iterator.hasNext()) {
                ImageView img = iterator.next();
                try {
                    b = img.getDrawingCache();
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }

    private void updateHideViewTouchmode(boolean b) {
        Util.showToast(mContext, "setOnTouchListener");
    }    

    public void setScreenWidth(int width) {
        mScreenWidth = width;
    }

    /**
     * Replaces the theme list used by a later init(); it does not rebuild the header that is
     * already shown.
     */
    public void setmThemes(List<DEmojiTheme> mThemes) {
        this.mThemes = mThemes;
    }

    public void setListViews(List<View> listViews) {
        this.listViews = listViews;
    }

    public List<View> getListViews() {
        return listViews;
    }

    /**
     * Sizes this layout, stores the themes and pages, builds everything through init(), then marks
     * column 0 as selected. It uses the same styling onPageSelected gives a selected item: item
     * background and the darker name color. The column width is set only after init(), so page
     * changes that run inside init() see a width of zero.
     */
    public void initial(List<DEmojiTheme> themes, List<View> contentview, int width, int height) {
        this.setLayoutParams(new LayoutParams(width, height));
        this.mThemes = themes;
        this.listViews = contentview;

        init();

        // The "more" column is always added by init(), so these lists are never empty here and
        // index 0 is either the first theme or the "more" column.
        if (mCursorViewList.size() > 0) {
            mCursorViewList.get(0).setVisibility(INVISIBLE);
            mIconImgViewList.get(0).setBackgroundResource(R.drawable.demotion_item_bg);
            mNameTextViewList.get(0).setTextColor(0xffc0743c);
        }
        mItemWidth = Util.dip2px(mContext, 70);
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Shows num on the "more" column's badge, or hides it for zero or a negative value. Before
     * init() the badge view is null and the call does nothing.
     */
    public void setMoreTagNum(int num) {
        if (mNewNotifyTagImg != null) {
            if (num > 0) {
                mNewNotifyTagImg.setVisibility(VISIBLE);
                mNewNotifyTagImg.setText(num + "");

            } else {
                mNewNotifyTagImg.setVisibility(GONE);
                mNewNotifyTagImg.setText("" + 0);
            }
        }
    }

    // 初始化头标
    public void init() {
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_view, null);

        mScrollView = (HorizontalScrollView) mHeaderView.findViewById(R.id.scrollview);
        mTotalLayout = (RelativeLayout) mHeaderView.findViewById(R.id.totallayout);
        mHeaderLayout = (LinearLayout) mHeaderView.findViewById(R.id.linearLayout1);
        // The column lists are recreated just below, so the header is cleared first to keep child
        // indices and list indices equal.
        mHeaderLayout.removeAllViews();

        mCursorViewList = new ArrayList<ImageView>();
        mIconImgViewList = new ArrayList<ImageView>();
        mNameTextViewList = new ArrayList<TextView>();

        // With no themes the header is hidden. The "more" column is still added later by
        // addMoreTipToHeaderView.
        if (mThemes == null || mThemes.size() == 0) {
            mHeaderView.setVisibility(GONE);
        } else {
            mHeaderView.setVisibility(VISIBLE);
            for (int i = 0; i < mThemes.size(); i++) {
                final DEmojiTheme theme = mThemes.get(i);

                // One vertical column per theme, holding a 3dp cursor bar, a 60dp icon and a
                // one-line name label, with a 5dp left margin between columns.
                final LinearLayout layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                layout_params.setMargins(Util.dip2px(mContext, 5f), 0, 0, 0);
                layout.setLayoutParams(layout_params);

                ImageView cursorView = new ImageView(mContext);
                cursorView.setBackgroundColor(0xfff9c631);
                LinearLayout.LayoutParams cursorParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 3));
                cursorView.setLayoutParams(cursorParams);
                cursorView.setId(0);
                cursorView.setDrawingCacheEnabled(true);
                mCursorViewList.add(cursorView);
                cursorView.setVisibility(INVISIBLE);
                layout.addView(cursorView);

                ImageView iconImgView = new ImageView(mContext);
                iconImgView.setDrawingCacheEnabled(true);
                // The icon comes from the theme's locally stored thumbnail. When it cannot be
                // loaded the image is cleared and the column still takes its 60dp slot, so indices
                // stay aligned.
                Bitmap bitmap = BitmapUtil.getBitmapFromLocalWithUrl(theme.thumb, 60f);
                if (bitmap != null) {
                    iconImgView.setImageBitmap(bitmap);
                } else {
                    iconImgView.setImageBitmap(null);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(
                        mContext, 60), Util.dip2px(mContext, 60));
                iconImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImgView.setLayoutParams(params);
                iconImgView.setBackgroundColor(Color.TRANSPARENT);
                mIconImgViewList.add(iconImgView);
                layout.addView(iconImgView);

                TextView nameTextView = new TextView(mContext);
                nameTextView.setTextColor(Color.BLACK);
                nameTextView.setSingleLine(true);
                nameTextView.setEllipsize(TextUtils.TruncateAt.END);
                nameTextView.setTextSize(11);
                nameTextView.setText(theme.name);
                // This overrides the black set above; 0xffbdac8a is the unselected name color that
                // onPageSelected restores.
                nameTextView.setTextColor(0xffbdac8a);
                nameTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                mNameTextViewList.add(nameTextView);
                LinearLayout.LayoutParams nameparams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                nameparams.gravity = Gravity.CENTER_HORIZONTAL;
                nameparams.setMargins(0, Util.dip2px(mContext, 5f), 0, 0);
                nameTextView.setLayoutParams(nameparams);
                layout.addView(nameTextView);

                layout.setClickable(true);
                // Finds this column's index by scanning the header children instead of capturing
                // i. Columns inserted later by addGifView shift the indices, and the scan gives
                // the current one.
                layout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only the icon views are made unclickable; myHandler re-enables them 800
                        // ms later.
                        updateIconImgTouchable(false);
                        int pos = 0;
                        for (int j = 0; j < mHeaderLayout.getChildCount(); j++) {
                            if (layout.equals(mHeaderLayout.getChildAt(j))) {
                                pos = j;
                            }
                        }
                        mViewPager.setCurrentItem(pos);
                        myHandler.sendEmptyMessageDelayed(5213, 800);
                    }
                });

                // The icon has its own listener because it is clickable and would otherwise take
                // the tap away from the column's listener; it does the same index lookup and page
                // switch.
                iconImgView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        updateIconImgTouchable(false);
                        int pos = 0;
                        for (int j = 0; j < mHeaderLayout.getChildCount(); j++) {
                            if (layout.equals(mHeaderLayout.getChildAt(j))) {
                                pos = j;
                            }
                        }
                        mViewPager.setCurrentItem(pos);
                        myHandler.sendEmptyMessageDelayed(5213, 800);
                    }
                });
                mHeaderLayout.addView(layout);
            }

        }

        mAdapterView = LayoutInflater.from(mContext).inflate(R.layout.viewpagerview, null);
        mViewPager = (ViewPager) mAdapterView.findViewById(R.id.vPager);
        // Keeps two pages on each side of the current one attached, so nearby pages are not
        // rebuilt on every swipe.
        mViewPager.setOffscreenPageLimit(2);
        mPagerAdapter = new MyPagerAdapter(listViews);
        mViewPager.setAdapter(mPagerAdapter);
        LinearLayout.LayoutParams viewPage_Params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mViewPager.setLayoutParams(viewPage_Params);
        // This is set before the page change listener is attached, so it does not trigger
        // onPageSelected. The first page title is filled in directly by initFirstPageTitle
        // instead.
        mViewPager.setCurrentItem(0);
        initFirstPageTitle();
        updateSelectHeaderTag(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        this.setOrientation(LinearLayout.VERTICAL);
        // Appended after the theme columns, so the "more" column is the last child and the last
        // entry in each column list.
        addMoreTipToHeaderView();

        this.addView(mHeaderView, 0);
        this.addView(mAdapterView, 1);
    }

    /**
     * Fills in the title for page 0 according to the hosting activity. A DEmojiActivity gets the
     * first column's name plus a suffix. An InteractiveEmojiActivity gets a fixed title. Both also
     * set the page's theme name and item count labels, which are read from the matching manager
     * for the first theme's id. Any other context is left unchanged.
     */
    private void initFirstPageTitle() {
        if (mContext instanceof DEmojiActivity) {
            ((DEmojiActivity) mContext).mTitle.setText(mNameTextViewList.get(0).getText() + "系列");
            ((TextView) listViews.get(0).findViewById(R.id.theme_name)).setText(mNameTextViewList.get(0)
                    .getText() + "系列");
            ((TextView) listViews.get(0).findViewById(R.id.theme_num)).setText("共有"
                    + DEmojiManager.getInstance().getItemsByTheme(mThemes.get(0).id).size() + "套表情");
        }
        if(mContext instanceof InteractiveEmojiActivity){
            ((InteractiveEmojiActivity) mContext).mTitle.setText("互动表情系列");
            ((TextView) listViews.get(0).findViewById(R.id.theme_name)).setText("互动表情系列");
            ((TextView) listViews.get(0).findViewById(R.id.theme_num)).setText("共有"
                    + InterDEmojiManager.getInstance().getItemsByTheme(mThemes.get(0).id).size() + "套表情");            
        }
    }

    /**
     * Builds the trailing "more" column from the more_tip layout and registers its cursor, icon
     * and label in the column lists, so it is styled like the others on page changes. Its badge
     * shows how many themes the manager knows about that are not yet pages. It must run after the
     * pager adapter exists, because it reads the adapter's page count.
     */
    private void addMoreTipToHeaderView() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.more_tip, null);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layout_params.setMargins(Util.dip2px(mContext, 5f), 0, 0, 0);
        layout.setLayoutParams(layout_params);

        ImageView cursorView = new ImageView(mContext);
        cursorView.setBackgroundColor(0xfff9c631);
        LinearLayout.LayoutParams cursorParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 3));
        cursorView.setLayoutParams(cursorParams);
        cursorView.setId(0);
        cursorView.setDrawingCacheEnabled(true);
        mCursorViewList.add(cursorView);
        cursorView.setVisibility(INVISIBLE);
        layout.addView(cursorView);

        ImageView iconImgView = (ImageView) layout.findViewById(R.id.more_tip_img);
        iconImgView.setBackgroundColor(Color.TRANSPARENT);
        mIconImgViewList.add(iconImgView);

        TextView nameTextView = (TextView) layout.findViewById(R.id.more_textview);
        mNameTextViewList.add(nameTextView);

        mMoreTipTextView = (TextView) layout.findViewById(R.id.notify_new_tag_img);
        // Both fields refer to the same badge view: setMoreTagNum writes through one of them and
        // the page count logic through the other.
        mNewNotifyTagImg = mMoreTipTextView;
        mMoreTipTextView.setClickable(false);
        int toDownloadThemeNum = 0;
        // Pages minus one is the number of theme pages, because the last page belongs to the
        // "more" column. Example: a manager with 8 themes and 6 pages (5 themes plus "more") gives
        // a badge of 8 - 5 = 3.
        if(mContext instanceof DEmojiActivity){
            toDownloadThemeNum = DEmojiManager.getInstance().getThemes().size()
                    - (mPagerAdapter.mListViews.size() - 1);            
        }else{
            toDownloadThemeNum = InterDEmojiManager.getInstance().getThemes().size()
                    - (mPagerAdapter.mListViews.size() - 1);
        }
        if (toDownloadThemeNum > 0) {
            mMoreTipTextView.setText(String.valueOf(toDownloadThemeNum));
        } else {
            mMoreTipTextView.setVisibility(View.GONE);
        }
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                updateIconImgTouchable(false);
                // The "more" column always maps to the last page, so no index lookup is needed.
                mViewPager.setCurrentItem(listViews.size() - 1);
                myHandler.sendEmptyMessageDelayed(5213, 800);
            }
        });
        iconImgView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                updateIconImgTouchable(false);
                mViewPager.setCurrentItem(listViews.size() - 1);
                myHandler.sendEmptyMessageDelayed(5213, 800);
            }
        });
        mHeaderLayout.addView(layout);
    }

    /**
     * Turns clicking on or off for every header icon, including the "more" icon. The column
     * layouts themselves stay clickable.
     */
    private void updateIconImgTouchable(boolean b) {
        for (ImageView v : mIconImgViewList) {
            v.setClickable(b);
        }
    }

    /**
     * Inserts a header column for a theme that the caller has already added to mThemes, and whose
     * page is already in listViews. The column goes at the theme's index in mThemes, so the three
     * column lists and the header children stay aligned with the pages. If the theme is not in
     * mThemes, indexOf gives -1 and the list inserts throw. The method then refreshes the pager
     * and badge and jumps to the last page without animation.
     */
    public void addGifView(DEmojiTheme theme) {
        int pos = mThemes.indexOf(theme);
        final LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        layout_params.setMargins(Util.dip2px(mContext, 5f), 0, 0, 0);
        layout.setLayoutParams(layout_params);

        ImageView cursorView = new ImageView(mContext);
        cursorView.setBackgroundColor(0xfff9c631);
        LinearLayout.LayoutParams cursorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Util.dip2px(mContext, 3));
        cursorView.setLayoutParams(cursorParams);
        cursorView.setId(0);
        cursorView.setDrawingCacheEnabled(true);
        mCursorViewList.add(pos, cursorView);
        cursorView.setVisibility(INVISIBLE);
        layout.addView(cursorView);

        ImageView iconImgView = new ImageView(mContext);
        iconImgView.setDrawingCacheEnabled(true);
        Bitmap bitmap = BitmapUtil.getBitmapFromLocalWithUrl(theme.thumb, 60f);
        if (bitmap != null) {
            iconImgView.setImageBitmap(bitmap);
        } else {
            iconImgView.setImageBitmap(null);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(mContext, 60),
                Util.dip2px(mContext, 60));
        iconImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconImgView.setLayoutParams(params);
        // Only the icon gets a click listener here; the new column layout is not made clickable as
        // columns from init() are.
        iconImgView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                updateIconImgTouchable(false);
                int pos = 0;
                for (int j = 0; j < mHeaderLayout.getChildCount(); j++) {
                    if (layout.equals(mHeaderLayout.getChildAt(j))) {
                        pos = j;
                    }
                }
                mViewPager.setCurrentItem(pos);
                myHandler.sendEmptyMessageDelayed(5213, 800);
            }
        });
        iconImgView.setBackgroundColor(Color.TRANSPARENT);
        mIconImgViewList.add(pos, iconImgView);
        layout.addView(iconImgView);

        TextView nameTextView = new TextView(mContext);
        nameTextView.setTextColor(Color.BLACK);
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setTextSize(11);
        nameTextView.setText(theme.name);
        nameTextView.setTextColor(0xffbdac8a);
        nameTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mNameTextViewList.add(pos, nameTextView);
        // Unlike the labels from init(), this label's layout params carry a weight of 1.5.
        LinearLayout.LayoutParams nameparams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f);
        nameparams.gravity = Gravity.CENTER_HORIZONTAL;
        nameparams.setMargins(0, Util.dip2px(mContext, 5f), 0, 0);

        nameTextView.setLayoutParams(nameparams);
        layout.addView(nameTextView);
        mHeaderLayout.addView(layout, pos);

        // Scrolls the header to its right end, where the "more" column sits, so the newly added
        // column near it is in view.
        mScrollView.fullScroll(View.FOCUS_RIGHT);
        // Hands the adapter the current page list and asks the pager to recheck its pages.
        // getItemPosition reports the last two pages as changed, so the new page and the "more"
        // page are rebuilt.
        mPagerAdapter.mListViews = listViews;
        mPagerAdapter.notifyDataSetChanged();
        // Recomputes the badge from the new page count. If no themes remain to download, the badge
        // is hidden, and it is not shown again here.
        int toDownloadThemeNum = 0;
        if(mContext instanceof DEmojiActivity){
            toDownloadThemeNum = DEmojiManager.getInstance().getThemes().size()
                    - (mPagerAdapter.mListViews.size() - 1);            
        }else{
            toDownloadThemeNum = InterDEmojiManager.getInstance().getThemes().size()
                    - (mPagerAdapter.mListViews.size() - 1);
        }
        if (toDownloadThemeNum > 0) {
            mMoreTipTextView.setText(String.valueOf(toDownloadThemeNum));
        } else {
            mMoreTipTextView.setVisibility(View.GONE);
        }
        mViewPager.setCurrentItem(listViews.size() - 1, false);
    }

    public int getCurSelectIndex() {
        return currIndex;
    }

    private void updateSelectHeaderTag(int index) {
    }

    public void setCurrentPage(int position) {
        mViewPager.setCurrentItem(position, false);
    }

    /**
     * Click listener that holds a fixed page index, as opposed to the lookup by header position
     * that the inline listeners use.
     */
    class HeaderItemClickListener implements OnClickListener {
        private int index = 0;

        public HeaderItemClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
            updateSelectHeaderTag(index);
        }
    }

    /**
     * Serves the caller's prebuilt page views by position. The same View objects are reused, and
     * saving or restoring pager state is not supported.
     */
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Public so that addGifView can swap in the page list before calling notifyDataSetChanged.
         */
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // A View that still has a parent cannot be added again, so a page that is still
            // attached is first removed and then re-added.
            if (((ViewPager) container).indexOfChild(mListViews.get(position)) != -1) {
                ((ViewPager) container).removeView(mListViews.get(position));
            }
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * Marks the last two pages as changed so that they are rebuilt after notifyDataSetChanged;
         * this covers the page that addGifView places before the "more" page. All other pages keep
         * their positions. An object that is not in the list gives indexOf -1, which matches
         * neither test unless the list has one or two entries.
         */
        @Override
        public int getItemPosition(Object object) {
            View view = (View) object;
            if (mListViews.indexOf(view) == mListViews.size() - 1
                    || mListViews.indexOf(view) == mListViews.size() - 2) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

    /**
     * Keeps the header, the title and the external handler in step with the pager whenever a new
     * page is selected.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // The direction is taken from currIndex before it is overwritten on the next lines.
            final boolean isTurnRight = position > currIndex;

            final Rect frameRect = new Rect();
            currIndex = position;
            // Every column is reset to the unselected look before the selected one is styled.
            for (ImageView cursorView : mCursorViewList) {
                cursorView.setVisibility(View.INVISIBLE);
            }
            for (ImageView iconView : mIconImgViewList) {
                iconView.setBackgroundColor(Color.TRANSPARENT);
            }
            for (TextView nameTextView : mNameTextViewList) {
                nameTextView.setTextColor(0xffbdac8a);
            }

            mCursorViewList.get(position).setVisibility(View.INVISIBLE);

            // The "more" icon is reset to its normal image first. When the "more" page itself is
            // selected it gets the selected image; a theme page instead gets the item background.
            mIconImgViewList.get(mIconImgViewList.size() - 1).setImageResource(
                    R.drawable.gif_more_suite_noraml);
            if (position != mIconImgViewList.size() - 1) {
                mIconImgViewList.get(position).setBackgroundResource(R.drawable.demotion_item_bg);
            } else {
                mIconImgViewList.get(position).setImageResource(R.drawable.gif_more_suite_selected);
            }

            mNameTextViewList.get(position).setTextColor(0xffc0743c);

            // The last page (index mThemes.size()) is the "more" page and has no theme, so no
            // message is sent for it. Any other position sends code 1024 with the theme's id in
            // arg1.
            if (mHandler != null && (position != mThemes.size())) {
                Log.i("facefeatureselector", "send msg");
                Message msg = mHandler.obtainMessage();
                msg.what = 1024;
                msg.arg1 = mThemes.get(position).id;
                mHandler.sendMessage(msg);
            }

            Log.i("testscroll", "mItemWidth = " + mItemWidth);
            // Swiping right scrolls only once the column's left edge, counting the 5dp margin,
            // reaches the screen width. Example: a 140px column plus a 10px margin at position 5
            // gives 750, and on a 720px screen the header scrolls to 700. Swiping left always
            // scrolls so that the selected column sits at the left.
            if (isTurnRight) {
                if ((mItemWidth + Util.dip2px(mContext, 5)) * position >= mScreenWidth) {
                    mScrollView.scrollTo(mItemWidth * position, 0);
                }
            } else {
                mScrollView.scrollTo(mItemWidth * position, 0);
            }

            // Theme pages are treated as RelativeLayout roots, and they get the theme name and
            // item count from the manager of the hosting activity. If the context is not a
            // DEmojiActivity, this branch casts it to InteractiveEmojiActivity.
            if (listViews.get(position) instanceof RelativeLayout) {
               if(mContext instanceof DEmojiActivity){
                   ((DEmojiActivity) mContext).mTitle.setText(mNameTextViewList.get(position).getText()
                           + "系列");
                   ((TextView) listViews.get(position).findViewById(R.id.theme_num)).setText("共有"
                           + DEmojiManager.getInstance().getItemsByTheme(mThemes.get(position).id).size()
                           + "套表情");                   
               }else{
                   ((InteractiveEmojiActivity) mContext).mTitle.setText(mNameTextViewList.get(position).getText()
                           + "系列");
                   ((TextView) listViews.get(position).findViewById(R.id.theme_num)).setText("共有"
                           + InterDEmojiManager.getInstance().getItemsByTheme(mThemes.get(position).id).size()
                           + "套表情");
               }
                ((TextView) listViews.get(position).findViewById(R.id.theme_name)).setText(mNameTextViewList
                        .get(position).getText() + "系列");
            }

            // A LinearLayout root is treated as the "more" page: the first-use tip image is hidden
            // and the title is set to the generic themes title.
            if (listViews.get(position) instanceof LinearLayout) {
                if(mContext instanceof DEmojiActivity){
                    ((DEmojiActivity) mContext).mDEmotionFirstTipImg.setVisibility(View.GONE);
                    ((DEmojiActivity) mContext).mTitle.setText("表情主题");                    
                }else if (mContext instanceof InteractiveEmojiActivity){
                    ((InteractiveEmojiActivity) mContext).mDEmotionFirstTipImg.setVisibility(View.GONE);
                    ((InteractiveEmojiActivity) mContext).mTitle.setText("表情主题");    
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
