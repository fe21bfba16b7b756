/*
 * Activity that shows the decoration suites grouped by item style in a content pager, with a menu
 * pager of three entries per page and a sliding cursor under the selected entry. onCreate either
 * builds the pages at once or, when a downloaded update still waits to be unpacked, shows a wait
 * dialog and lets the background ResourceUpdateThread unpack it and rebuild the pages on the UI
 * thread. mCurrIndex links the two pager listeners. A static thread reference lets a new instance
 * reuse an update still running from an earlier one. onDestroy releases the adapter and stops the
 * picture-loading thread.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.PackageUpdater;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.model.DecoPackage;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.qqpicshow.model.ItemStyle;
import com.tencent.qqpicshow.model.SuiteManager;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.adapter.ResCenterMenuPageAdapter;
import com.tencent.qqpicshow.ui.adapter.ResCenterSuitePageAdapter;
import com.tencent.qqpicshow.ui.view.ShareNavBar;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;
import com.tencent.snslib.util.NetworkUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResCenterActivity extends BaseActivity {
    public static final String PARAM_RESULT_STYLEID = "result_styleid";
    public static final String PARAM_RESULT_SUITEID = "result_suiteid";
    public static final String EXT_REQUEST_SUITE = "request_suite";
    ShareNavBar mNavBar;
    private ViewPager mViewPager;
    private ViewPager mMenuViewPager;
    ImageView mCursor;

    private int mCursorWidth = 0;
    /**
     * Index of the selected suite page. The cursor offset is mCurrIndex % 3 and the menu page is
     * mCurrIndex / 3.
     */
    private int mCurrIndex = 0;
    private List<Pair<ItemStyle, List<DecoSuite>>> suitList;
    private List<DecoPackage> packageList;

    private ResCenterSuitePageAdapter mPaveAdapter;
    private List<View> menuViews = null;

    private ResLoadPicThread thread;

    // 当前页码变**图标移动位置
    private class SuitePageChangeListener implements
	    ViewPager.OnPageChangeListener {

	public void onPageScrollStateChanged(int index) {

	}

	public void onPageScrolled(int i, float v, int i1) {
	}

	/**
	 * The cursor slides from the old slot to the new slot within a menu page, and the menu pager
	 * follows the content. For example, selecting page 4 with a 360 px cursor moves the cursor to
	 * 360 px (slot 1) and shows menu page 1.
	 */
	public void onPageSelected(int pageId) {
	    // mCursor 移动位置
	    int offset1 = (mCurrIndex % 3) * mCursorWidth;
	    int offset2 = (pageId % 3) * mCursorWidth;

	    mCursor.setVisibility(View.VISIBLE);
	    TranslateAnimation animation = new TranslateAnimation(offset1,
		    offset2, 0, 0);
	    mCurrIndex = pageId;
	    animation.setFillAfter(true); // 动画终止时停留在最后一帧（不然会回到开始位置）

	    animation.setDuration(300);
	    mCursor.startAnimation(animation);
	    mMenuViewPager.setCurrentItem(mCurrIndex / 3);
	}
    }

    private class MenuPageChangeListener implements
	    ViewPager.OnPageChangeListener {

	public void onPageScrollStateChanged(int index) {

	}

	public void onPageScrolled(int i, float v, int i1) {
	}

	/**
	 * The cursor is shown only while the menu page holding the selected suite is visible. It is
	 * put back at its old slot with a zero-length animation, because clearAnimation reset its
	 * offset when it was hidden.
	 */
	public void onPageSelected(int pageId) {
	    // mCursor 移动位置
	    int offset1 = (mCurrIndex % 3) * mCursorWidth;
	    if ((mCurrIndex / 3) == pageId) {
		// 如果mCursor的Visibility为Gone，则显示mCursor
		if (mCursor.getVisibility() == View.GONE) {
		    // 水平偏移位置为Gone前的水平偏移位置
		    mCursor.setVisibility(View.VISIBLE);
		    TranslateAnimation animation = new TranslateAnimation(0,
			    offset1, 0, 0);
		    animation.setFillAfter(true); // 动画终止时停留在最后一帧（不然会回到开始位置）

		    animation.setDuration(0);
		    mCursor.startAnimation(animation);
		}
	    } else {
		// 如果是在其他页，清除mCursor的水平偏移，并Gone掉mCursor
		mCursor.clearAnimation();
		mCursor.setVisibility(View.GONE);
	    }
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// 设置无标题
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.resource_center);

	mNavBar = (ShareNavBar) findViewById(R.id.navbar);
	mCursor = (ImageView) findViewById(R.id.title_cursor);
	mViewPager = (ViewPager) findViewById(R.id.id_content_viewpager);
	mMenuViewPager = (ViewPager) findViewById(R.id.id_menu_viewpager);

	// Started here and stopped in onDestroy. Adapters reach it through getLoadPicThread.
	thread = new ResLoadPicThread(this);
	thread.start();

	if (PackageUpdater.getInstance().getNeedUpdateFlag()) {
	    PackageUpdater.getInstance().setNeedUpdateFlag(false);
	}

	// 判断是否更新到的包,尚未解压,如果是,需要显示进度条,并强行刷新
	if (ResourceManager.getInstance().haveUpdateInLocal()) {
	    showWaitDialog();
	    // resourceUpdateThread is static, so a run started by an earlier instance of this activity
	    // may still be alive; no second one is started, and the running one rebuilds this instance.
	    if (resourceUpdateThread != null && resourceUpdateThread.isAlive()) {
		TSLog.w("ResourceUpdateThread still alive");
		resourceUpdateThread.target = this;
	    } else {
		resourceUpdateThread = new ResourceUpdateThread();
		resourceUpdateThread
			.setType(ResourceUpdateThread.TYPE_REFRESH_ALL_SUITE);
		resourceUpdateThread.start();
	    }
	} else {
	    // initCursor must run before initMenu and initPage, because the listeners those set up
	    // read mCursorWidth.
	    initCursor();
	    initData();
	    initMenu();
	    initPage();
	    if (resourceUpdateThread != null && resourceUpdateThread.isAlive()) {
		TSLog.w("ResourceUpdateThread still alive");
	    } else {
		// With no pending local update, the thread runs with the default type and only refreshes
		// the downloaded suite list.
		resourceUpdateThread = new ResourceUpdateThread();
		resourceUpdateThread.start();
	    }
	}
    }

    @Override
    public void onResume() {
	super.onResume();

	if (!NetworkUtil.isNetworkAvailable()) {
	    showToast(R.string.hint_network_not_available);
	}
    }

    /**
     * Returns null once onDestroy has run.
     */
    public ResLoadPicThread getLoadPicThread() {
	return thread;
    }

    /**
     * Static, so it outlives any one activity instance. It is only reassigned in onCreate and only
     * cleared on the UI thread.
     */
    private static ResourceUpdateThread resourceUpdateThread;

    private void initData() {
	suitList = SuiteManager.getInstance().getSuiteListByItemStyle();

	// When the manager has no list cached yet, it is built once and read again.
	if (suitList == null) {
	    SuiteManager.getInstance().refreshSuiteListByItemStyle();
	    suitList = SuiteManager.getInstance().getSuiteListByItemStyle();
	}

	packageList = ResourceManager.getInstance().getUnEmptyPackageSortById();
	// The comparator subtracts ids, which sorts packages by descending id. With ids 3 and 7,
	// compare(3, 7) returns 4, so 7 comes first.
	Collections.sort(packageList, new Comparator<DecoPackage>() {

	    @Override
	    public int compare(DecoPackage decoPackage, DecoPackage decoPackage1) {
		return decoPackage1.id - decoPackage.id;
	    }

	});
    }

    private void initPage() {
	mPaveAdapter = new ResCenterSuitePageAdapter(this, suitList,
		packageList);
	mViewPager.setAdapter(mPaveAdapter);

	// The cursor listener is attached only when there are at least two style groups to switch
	// between.
	if (ArrayUtil.len(suitList) > 1) {
	    mViewPager.setOnPageChangeListener(new SuitePageChangeListener());
	} else {
	    mViewPager.setOnPageChangeListener(null);
	}
    }

    private void initMenu() {
	ResCenterMenu menu = new ResCenterMenu(this, suitList);
	menuViews = menu.getMenuLayout();
	mMenuViewPager.setAdapter(new ResCenterMenuPageAdapter(this, menuViews));

	menu.setMenuClickListener(new ResCenterMenu.OnMenuClickListener() {
	    @Override
	    public void onClick(View view, int pos) {
		// pos is the index of the tapped suite page. The jump is animated and fires
		// SuitePageChangeListener, which moves the cursor.
		mViewPager.setCurrentItem(pos, true);
	    }
	});
	if (menuViews.size() > 0) {
	    mMenuViewPager.setOnPageChangeListener(new MenuPageChangeListener());
	}
    }

    /**
     * 初始化动画 *
     */
    private void initCursor() {
	// The cursor is one third of the screen width to match three menu entries per page. For
	// example, a 1080 px screen gives 360 px.
	DisplayMetrics dm = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(dm);
	int screenW = dm.widthPixels;
	mCursorWidth = screenW / 3; // Cursor长度 = 屏长 / 3
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mCursorWidth,
		LinearLayout.LayoutParams.MATCH_PARENT);
	mCursor.setLayoutParams(params);
    }

    /**
     * Returns false when the caller gave no such extra.
     */
    public boolean isRequestForSuite() {
	return getIntent().getBooleanExtra(EXT_REQUEST_SUITE, false);
    }

    /**
     * Returns both ids to the caller as RESULT_OK and closes with a slide-right transition. The
     * transition is set after finish so that it applies to this exit.
     */
    public void setResultWithSuiteId(int styleid, int suiteid) {
	Intent intent = new Intent();
	intent.putExtra(PARAM_RESULT_STYLEID, styleid);
	intent.putExtra(PARAM_RESULT_SUITEID, suiteid);
	setResult(RESULT_OK, intent);
	finish();
	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // 资源包更新
    private class ResourceUpdateThread extends Thread {
	public static final int TYPE_REFRESH_DOWNLOAD_SUITE = 0;
	public static final int TYPE_REFRESH_ALL_SUITE = 1;

	private int type = TYPE_REFRESH_DOWNLOAD_SUITE;

	// Activity whose pages are rebuilt; a later instance waiting for this update takes its place.
	private ResCenterActivity target = ResCenterActivity.this;

	@SuppressWarnings("unused")
	public void setType(int t) {
	    // Only 1 selects TYPE_REFRESH_ALL_SUITE. Any other value, for example 2 or -1, falls back
	    // to TYPE_REFRESH_DOWNLOAD_SUITE.
	    if (t <= 0 || t > 1) {
		type = TYPE_REFRESH_DOWNLOAD_SUITE;
	    } else {
		type = t;
	    }
	}

	public void run() {
	    TSLog.d("time stamp 60");
	    // Views may only be touched on the UI thread, so the rebuild is posted there.
	    final Runnable rebuild = new Runnable() {
		@Override
		public void run() {
		    // 重新初始化
		    target.initCursor();
		    target.initData();
		    target.initMenu();
		    target.initPage();
		    target.hideWaitDialog();
		}
	    };
	    // This is true while the wait dialog is shown and the rebuild is not yet posted. If
	    // unpacking throws, the catch still posts the rebuild so that the dialog is hidden and the
	    // pages are built.
	    boolean waiting = false;
	    try {
		// Checked again on this thread; the views are rebuilt only when a local update is
		// pending.
		if (ResourceManager.getInstance().haveUpdateInLocal()) {
		    waiting = true;
		    ResourceManager.getInstance().updateMaterials();
		    SuiteManager.getInstance().refreshSuiteListByItemStyle();

		    // The rebuild may run after the refresh below has started.
		    runOnUiThread(rebuild);
		    waiting = false;

		    SuiteManager.getInstance()
			    .refreshDownloadedSuiteListByItemStyle();
		} else {
		    SuiteManager.getInstance()
			    .refreshDownloadedSuiteListByItemStyle();
		}
	    } catch (Exception e) {
		e.printStackTrace();
		// An exception raised after the rebuild was posted leaves waiting false, so the rebuild is
		// never posted twice.
		if (waiting) {
		    runOnUiThread(rebuild);
		}
	    }
	    TSLog.d("time stamp 61");
	    // Drop the shared reference once done, so the finished thread no longer holds its activity.
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    // The reference is cleared only if it still points to this thread. A thread started
		    // later by another instance stays referenced.
		    if (resourceUpdateThread == ResourceUpdateThread.this) {
			resourceUpdateThread = null;
		    }
		}
	    });
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// The adapter exists only after initPage has run, which may not have happened if an update was
	// still pending.
	if (mPaveAdapter != null) {
	    mPaveAdapter.clearData();
	}

	if (mViewPager != null) {
	    mViewPager.setAdapter(null);
	}

	// The loader is told to finish, then interrupted to wake it from any wait, and the field is
	// nulled so that getLoadPicThread returns null afterwards.
	thread.finish();
	thread.interrupt();
	thread = null;
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();

	finish();
    }
}
