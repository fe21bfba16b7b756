/*
 * Shows resource items grouped by category in a ViewPager, with a horizontal tab strip kept in
 * step with the selected page. onResume calls obtainData, which builds at once if
 * DecoItemThemeManager already holds data; otherwise this activity stays registered as its
 * listener and waits for onItemPrepared. The local broadcast "intent_comm_res_update" also
 * triggers onItemPrepared. Each rebuild runs initData on a new thread, then hands the lists to
 * mHandler, which swaps the adapter, rebuilds the tabs and restores the page on the main thread.
 * The selected page is saved to preferences in onDestroy and read back by initPos.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.listener.OnItemPreparedListener;
import com.tencent.qqpicshow.mgr.DecoItemThemeManager;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.model.DecoThemeNode;
import com.tencent.qqpicshow.model.ItemTabContent;
import com.tencent.qqpicshow.model.SubCategory;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.adapter.DecoItemPagerAdapter;
import com.tencent.qqpicshow.ui.adapter.NavigationAdapter;
import com.tencent.qqpicshow.ui.view.NavigationHorizontalScrollView;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 浏览资源中心的所有资源合集的Activity
 */
public class BatchItemActivity extends BaseActivity implements
		OnItemPreparedListener {

	/**
	 * What mHandler handles once a worker thread has finished initData.
	 */
	public static final int MSG_CODE_ITEM_OBTAINED = 0x1122;
	/**
	 * Intent extra holding a tab name; initPos turns it into a page index that overrides the saved
	 * position.
	 */
	public static String SELECT_INDEX = "select_index";

	private NavigationHorizontalScrollView mNavigation;

	private Button mCloseButton;

	private ViewPager mPager;

	private DecoItemPagerAdapter mPagerAdapter;

	/**
	 * mPageTabContent and mPageData are parallel lists: entry i of each describes the same tab and
	 * page. Only initData fills them, building new lists that replace both on the main thread.
	 */
	private List<ItemTabContent> mPageTabContent = new ArrayList<ItemTabContent>();
	private List<List<DecoThemeNode>> mPageData = new ArrayList<List<DecoThemeNode>>();
	private ResLoadPicThread mLoader;

	/**
	 * Tracks the selected page through onPageSelected; onDestroy writes it to preferences.
	 */
	private int mCurrentPos = 0;

	/**
	 * Maps subcategory id to that category's nodes, with key -1 holding the group shown first as
	 * "智能贴纸".
	 */
	private SparseArray<List<DecoThemeNode>> mOrigData;

	/**
	 * Set false when obtainData found data and already called tryGetUpdateIndex itself, so the
	 * handler does not call it a second time.
	 */
	private boolean mContinueUpdateIndex = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deco_item_pager_layout);
		mLoader = new ResLoadPicThread(this);
		mLoader.start();
		initUI();
		registerBroadcast();
		showLoadingView("数据加载中...");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so data that arrived while paused is picked up.
		obtainData();
	}

	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent_comm_res_update");
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(receiver, intentFilter);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				TSLog.d("rec broadcast action:" + action);
				if (action
						.equals("intent_comm_res_update")) {
					// Rebuilds the pages from the manager's current data on a worker thread.
					onItemPrepared();
				}
			}
		}

	};

	private void initPos() {
		// Starts from the saved page, stored as a long and cast back to int.
		mCurrentPos = (int) ((BaseApp) (getApplication())).getPreferenceStore()
				.getLong("res_center_item_viewpager_pos", 0);
		if (savedIntent.hasExtra(SELECT_INDEX)) {
			// The extra wins over the saved page, even when the name is not found:
			// getIndexByContext then returns 0, the first tab.
			mCurrentPos = getIndexByContext(savedIntent
					.getStringExtra(SELECT_INDEX));
		}
		mNavigation.setInitPosition(mCurrentPos);
	}

	/**
	 * Returns the position of the first tab whose name equals content, or 0 for an empty name or
	 * no match. For example, with tabs [X, B], "B" gives 1 and "C" gives 0.
	 */
	public int getIndexByContext(String content) {
		TSLog.d("content:" + content);
		if (!TextUtils.isEmpty(content) && mPageTabContent != null) {
			int i = 0;
			for (ItemTabContent tabContent : mPageTabContent) {
				if (content.equals(tabContent.name)) {
					return i;
				} else {
					i++;
				}
			}
		}
		return 0;
	}

	/**
	 * If the map is null or empty, the listener set here stays in place and the build happens
	 * later through onItemPrepared.
	 */
	private void obtainData() {
		DecoItemThemeManager.getInstance().setListener(this);
		mOrigData = DecoItemThemeManager.getInstance()
				.getSubcategoryNodeHashMap();
		if (mOrigData != null && mOrigData.size() > 0) {
			mContinueUpdateIndex = false;
			// The listener is cleared before building so the manager does not trigger a second
			// rebuild for the same data.
			DecoItemThemeManager.getInstance().setListener(null);
			onItemPrepared();
			ResourceManager.getInstance().tryGetUpdateIndex();
		}
	}

	private void initUI() {

		mNavigation = (NavigationHorizontalScrollView) findViewById(R.id.horizontal_scrollview);
		// Stays hidden until the first MSG_CODE_ITEM_OBTAINED, so an empty tab strip is never
		// shown.
		mNavigation.setVisibility(View.GONE);

		mPager = (ViewPager) findViewById(R.id.deco_item_pager);
		mCloseButton = (Button) findViewById(R.id.deco_item_cancel_btn);
		mCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mNavigation
				.setOnNavigationItemClickListener(new NavigationHorizontalScrollView.OnNavigationItemClickListener() {

					@Override
					public void click(int position) {
						mPager.setCurrentItem(position, true);
					}
				});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				mNavigation.onSelectPosition(pos);
				mCurrentPos = pos;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	private void initMenu() {
		// With no tabs, the previous navigation adapter is left in place and only a warning is
		// logged.
		if (mPageTabContent != null && mPageTabContent.size() > 0) {
			NavigationAdapter adapter = new NavigationAdapter(this,
					mPageTabContent);
			mNavigation.reset();
			mNavigation.setAdapter(adapter);
		} else {
			TSLog.w("no tab content.");
		}
	}

	/**
	 * Runs on a worker thread. It fills local lists and hands them over through mHandler.post, so
	 * the main thread never sees half-filled lists. The post is queued before the message sent by
	 * onItemPrepared on the same handler, so the swap always happens before the handler reads
	 * mPageData.
	 */
	private void initData() {
		final List<ItemTabContent> pageTabContent = new ArrayList<ItemTabContent>();
		final List<List<DecoThemeNode>> pageData = new ArrayList<List<DecoThemeNode>>();
		ResourceManager.getInstance().updateMaterials();
		mOrigData = DecoItemThemeManager.getInstance()
				.getSubcategoryNodeHashMap();
		List<SubCategory> subCategories = ResourceManager.getInstance()
				.getSubCategories();

		// The -1 group, when not empty, always becomes tab 0, so tab indexes are shifted by one
		// against the subcategory order.
		List<DecoThemeNode> nodes = mOrigData.get(-1);
		if (nodes != null && nodes.size() > 0) {
			ItemTabContent tabContent = new ItemTabContent();
			tabContent.name = "智能贴纸";
			tabContent.isShowTag = DecoItemThemeManager
					.getInstance().isHotTheme(nodes);
			pageTabContent.add(tabContent);
			pageData.add(nodes);

		}
		for (SubCategory sc : subCategories) {
			if (sc != null) {
				String typeName = ResourceManager.getInstance()
						.getCategoryById(sc.id);
				List<DecoThemeNode> categoryNodes = mOrigData.get(sc.id);
				// Categories with no name or no nodes get no tab, which keeps both lists the same
				// length and in the same order.
				if (!TextUtils.isEmpty(typeName) && categoryNodes != null
						&& categoryNodes.size() > 0) {
					ItemTabContent tabContent = new ItemTabContent();
					tabContent.name = typeName;
					tabContent.isShowTag = DecoItemThemeManager
							.getInstance().isHotTheme(categoryNodes);
					pageTabContent.add(tabContent);
					pageData.add(categoryNodes);
				}
			}
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mPageTabContent = pageTabContent;
				mPageData = pageData;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter and stops the loader before the receiver is removed and the
		// position is saved.
		if (mPagerAdapter != null) {
			mPagerAdapter.doRelease();
		}
		if (mLoader != null) {
			mLoader.finish();
		}
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(receiver);
		((BaseApp) (getApplication()))
				.getPreferenceStore()
				.putLong("res_center_item_viewpager_pos",
						mCurrentPos);
	}

	/**
	 * Returns the chosen item id as "result_decoid" with RESULT_OK and closes through the base
	 * back handling.
	 */
	public void onItemClicked(int id) {
		TSLog.d("id:" + id);
		Intent intent = new Intent();
		intent.putExtra("result_decoid", id);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CODE_ITEM_OBTAINED:
				dismissLoadingView();
				mNavigation.setVisibility(View.VISIBLE);
				// The new adapter is attached before the old one is released, so the pager never
				// holds a released adapter.
				if (mPageData != null && mPageData.size() > 0) {
					DecoItemPagerAdapter oldAdapter = mPagerAdapter;
					mPagerAdapter = new DecoItemPagerAdapter(mPageData,
							BatchItemActivity.this, mLoader);
					mPager.setAdapter(mPagerAdapter);
					if (oldAdapter != null) {
						oldAdapter.doRelease();
					}
				}
				// initMenu must come before initPos, because setInitPosition and the tab-name
				// lookup depend on the freshly built tabs.
				initMenu();
				initPos();
				if (mPageData != null && mPageData.size() > 0) {
					mPager.setCurrentItem(mCurrentPos);
				}
				if (mContinueUpdateIndex)
					ResourceManager.getInstance().tryGetUpdateIndex();
				break;
			}
		};
	};

	public ResLoadPicThread getLoader() {
		return mLoader;
	}

	@Override
	public void onItemPrepared() {
		TSLog.d("onItemPrepared...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				initData();
				// Clears the listener after the message is sent, so later manager updates reach
				// this screen only through the broadcast or the next onResume.
				mHandler.obtainMessage(MSG_CODE_ITEM_OBTAINED).sendToTarget();
				DecoItemThemeManager.getInstance()
						.setListener(null);
			}
		}).start();

	}

}
