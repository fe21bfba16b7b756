/*
 * Shows the user's charm rank among QQ friends as a list with a header and a footer. onCreate
 * builds the views, reads the rank list from CharmPkHelper, starts the image loader thread that
 * the list adapter needs, then fills the list. If the list is empty, it goes back to
 * ResCenterPackActivity instead. onDestroy stops the loader thread.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.CharmRank;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.ui.adapter.CharmValueListviewAdapter;
import com.tencent.qqpicshow.ui.view.CharmHeaderView;
import com.tencent.qqpicshow.util.CharmPkHelper;
import com.tencent.snslib.statistics.TSLog;

import java.util.List;

/**
 * 魅力值排行榜PK - QQ好友
 */
public class CharmValueQQPkActivity extends BaseActivity {

	private Button mEnsureButton;
	private ListView mPKResultListView;
	private CharmHeaderView mHeaderView = null;
	private View mFooterView;
	public boolean mPopupWindowShowed = false;
	/**
	 * Shared list objects from CharmPkHelper; showQQRankList changes their type field in place.
	 */
	private List<CharmRank> mFriendCharms;
	/**
	 * Defaults to -1 when the intent does not carry "intent_key_myrank".
	 */
	private int mMyRank;
	private ResLoadPicThread mWorker;
	
	public final static int CHARM_SHOW_TYPE_LBS_FRIEND = 0;
	public final static int CHARM_SHOW_TYPE_QQ_FRIEND = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TSLog.d("onCreate.");
		setContentView(R.layout.charm_value_list_layout);
		initUI();
		initData();
		// Must run before showQQRankList, because the adapter is given mWorker.
		prepareWorker();
		showQQRankList();
	}

	private void initUI() {
		mEnsureButton = (Button) findViewById(R.id.charm_qq_pk_result_sure);
		mPKResultListView = (ListView) findViewById(R.id.charm_qq_pk_result_listview);

		mFooterView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.charm_value_footer_view_layout, null);
		// Header and footer are created once here and added to the list in decorateView.
		mHeaderView = new CharmHeaderView(getApplicationContext(), null);
		
		mEnsureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void back2HomePage() {
		Intent i = new Intent(this, ResCenterPackActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings back an existing ResCenterPackActivity and closes the
		// activities above it, this one included.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	private void showQQRankList(){
		if (mFriendCharms != null && mFriendCharms.size() != 0) {
			TSLog.d("size:" + mFriendCharms.size());
			for (CharmRank item : mFriendCharms) {
				if (item != null) {
					TSLog.d(item.toString());
					// Marks every entry as a QQ friend so the adapter renders it that way rather
					// than as a nearby friend.
					item.type = CHARM_SHOW_TYPE_QQ_FRIEND;
				}
			}
			mHeaderView.setRank(mMyRank);
			// Header and footer are added before setAdapter, which older ListView versions
			// require.
			decorateView();
			CharmValueListviewAdapter adapter = new CharmValueListviewAdapter(
					mFriendCharms, mWorker);
			mPKResultListView.setAdapter(adapter);

			// The footer stays only when the list has exactly one friend; empty lists never reach
			// this point.
			if (1 < mFriendCharms.size()) {
				mPKResultListView.removeFooterView(mFooterView);
			}

		} else {
			TSLog.w("data is err.");

			back2HomePage();
		}
	}

	private void decorateView(){
		mHeaderView.setTitle(getString(R.string.charm_rank_in_qq_friend));
		mHeaderView.showLocation(false);
		mPKResultListView.addHeaderView(mHeaderView);
		mPKResultListView.addFooterView(mFooterView);
	}

	private void prepareWorker(){
		mWorker = new ResLoadPicThread(this);
		mWorker.start();
	}
	
	private void initData() {
		mMyRank = savedIntent.getIntExtra("intent_key_myrank", -1);
		mFriendCharms = CharmPkHelper.getInstance().getCurQQRankList();
		// Only shows an alert when the SD card is unavailable; loading goes on regardless.
		if (!sdcardAvailable()) {
			showSdAlertDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWorker != null) {
			// Stops the loader thread and interrupts it in case it is blocked, then drops the
			// reference.
			mWorker.finish();
			mWorker.interrupt();
			mWorker = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
