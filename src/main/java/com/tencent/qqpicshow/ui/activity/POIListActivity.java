/*
 * Lets the user pick or type a location label. The list merges saved custom positions, up to 30
 * nearby POI names and the current city from LbsWeatherManager, skipping duplicates. The entry
 * that matches the text passed in the starting intent is moved to the top and checked. The
 * location listener rebuilds the list when new location data arrives, and listening stops once
 * POIs are found. The action button saves non-empty typed text as a custom position and returns it
 * as "position_string" with RESULT_OK.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.lbs.LocationData;
import com.tencent.qqpicshow.lbs.POIData;
import com.tencent.qqpicshow.mgr.CustomLbsManager;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.ui.adapter.CustomPostionAdapter;
import com.tencent.qqpicshow.ui.view.ShareNavBar;
import com.tencent.snslib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class POIListActivity extends BaseActivity {
	private ShareNavBar mNavBar;
	private EditText mPoiText;
	private View mClearPoiText;
	private ListView mPositionList;
	private CustomPostionAdapter mAdapter;
	private List<String> mLbsList = new ArrayList<String>();
	private PreferenceStore mPreference;
	private TextView errorText;
	private static final String LAST_WRITE_LOCATION = "last_write_location";
	private String mSelectText;
	private LbsWeatherManager lbsWeatherManager;
	CustomLbsManager lbsManager =  new CustomLbsManager(this);
	private ProgressBar mProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_list);
		lbsWeatherManager = ((BaseApp)Configuration.getApplication()).getLbsWeatherManager();
		// updateList reads the current location right away; later updates come through the
		// listener that is set afterwards.
		lbsWeatherManager.start();
		mPreference = ((BaseApp)getApplication()).getPreferenceStore();
		initUI();
		updateList();
		lbsWeatherManager.setLocationListener(new Listener() {
			@Override
			public void onUpdate(Object value) {
				_updateList();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Clears the listener so location updates no longer call into this activity after it is
		// destroyed.
		lbsWeatherManager.setLocationListener(null);
		super.onDestroy();
	}

	private void initUI() {
		mNavBar = (ShareNavBar)findViewById(R.id.navbar);
		mNavBar.setActionBtnListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Empty text is still returned as the result but is not saved as a custom
				// position.
				if(!TextUtils.isEmpty(mPoiText.getText().toString()))
					lbsManager.setCustomPosition(mPoiText.getText().toString());
				Intent result = new Intent();
        	    result.putExtra("position_string", mPoiText.getText().toString());
        	    setResult(RESULT_OK, result);
			    onBackPressed();
			}});
		((ImageView)mNavBar.findViewById(R.id.iv_back_icon)).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.login_back_icon));
		mPoiText = (EditText)findViewById(R.id.id_custom_text);
		mClearPoiText = findViewById(R.id.id_cancel);
		mPositionList = (ListView)findViewById(R.id.position_list);
		mProgress = (ProgressBar)findViewById(R.id.id_progress_bar);
		errorText = (TextView)findViewById(R.id.id_no_network);
		// Prefills the text box with the first saved custom position, if there is one.
		if(lbsManager!=null && lbsManager.getCustomPosition() != null 
				&& lbsManager.getCustomPosition().size() != 0) {
			mPoiText.setText((CharSequence) lbsManager.getCustomPosition().get(0)); // 使用第一项
		}
		mClearPoiText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPoiText.setText("");
			}
		});
		// Without a network the spinner is replaced by the error text, and the list is still built
		// from whatever data exists.
		if(!NetworkUtil.isNetworkAvailable()) {
			mProgress.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateList() {
		formData();
		int i = getSelectedIndex();
		// A match is moved to the front, so the checked index given to the adapter becomes 0;
		// otherwise -1 is passed on.
		if(i>=0) {
			mLbsList = setTopOfList(mLbsList, i);
			i=0;
		}
		mAdapter = new CustomPostionAdapter(this, mLbsList, i);
		mAdapter.setCheckable(true);
		if(mPositionList != null) {
			mPositionList.setVisibility(View.VISIBLE);
			mPositionList.setAdapter(mAdapter);
			mPositionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mAdapter.setSelectedIndex(parent, view, position, id);
					String selectText = mLbsList.get(position);
					mPoiText.setText(selectText);
					clearSelectStatus();
					((TextView)view.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.action_text_focus));
					((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.location_pressed);
					// Only a tap on the first row rebuilds the list from fresh location data;
					// other taps just update the text and the highlight.
					if(position > 0) {
						return;
					}
					_updateList();
				}
			});
		}
	}

	private List<String> setTopOfList(List<String> mLbsList, int i) {
		// Example: [A, B, C] with i = 2 becomes [C, A, B]; the list is changed in place and
		// returned.
		String lbs = mLbsList.get(i);
		mLbsList.remove(i);
		mLbsList.add(0, lbs);
		return mLbsList;
	}

	private void clearSelectStatus() {
		// getChildAt covers only rows that are currently laid out, so positions past them return
		// null and are skipped.
		for(int i=0;i<mPositionList.getCount(); i++) {
			View view = mPositionList.getChildAt(i);
			if(view != null) {
				((TextView)view.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.action_text_normal));
				((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.location_normal);
			}
		}
	}

	
	
	
	
	@SuppressWarnings("unchecked")
	private void formData() {
		// Appends to mLbsList without clearing it, so a rebuild has to clear the list first, as
		// _updateList does.
		LocationData data = lbsWeatherManager.getLocation();
		List<String> customPosition = lbsManager.getCustomPosition();
		if(customPosition != null)
			mLbsList.addAll(customPosition);
		// With no POIs and no custom positions the finish is scheduled, but the method goes on and
		// may still add the city.
		if((data == null || data.POIList == null || 
				data.POIList.size() == 0) && 
				(customPosition == null || customPosition.size() == 0)) {
			tipsAndFinish();
		}
		if(data != null && data.POIList != null && data.POIList.size()>0) {
			// Only the first 30 POIs are considered, and names already present, such as a matching
			// custom position, are skipped.
			int size = Math.min(data.POIList.size(), 30);
			for(int i=0;i<size;i++) {
				if(!mLbsList.contains(data.POIList.get(i).Name))
					mLbsList.add(data.POIList.get(i).Name);
			}
			mProgress.setVisibility(View.GONE);
			// Once POIs have arrived, location updates stop and the listener is removed, so the
			// list is not rebuilt again.
			lbsWeatherManager.setLocationListener(null);
			lbsWeatherManager.stop();
		}
		if(data==null||data.City == null)
			return;
		// The city is added last unless it is the literal "unknown" or already in the list.
		if(data != null && !data.City.equals("unknown") && !mLbsList.contains(data.City)/* 当前城市*/)
			mLbsList.add(data.City);
	}

	private void tipsAndFinish() {
		getCenterTips().showFail(getResources().getString(R.string.charm_show_no_poi));
		// The 2.5 s delay gives the failure tip time to be seen before the screen closes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 2500);
	}
	
	/**
	 * 
	 * 返回选中项
	 */
	private int getSelectedIndex() {
		// A text ending in "..." is cut to its first 5 characters and matched as a prefix; for
		// example "Central..." becomes "Centr", which matches "Central Park".
		String text = savedIntent.getStringExtra("intent_charm_default_position_text");
		if(text.endsWith("..."))
			text = text.substring(0, 5);
		if (mLbsList != null) {
			for(int i=0;i<mLbsList.size();i++){
				String lbs = mLbsList.get(i);
				if(lbs != null && lbs.startsWith(text))
					return i;
			}
		}
		// -1 when no entry starts with the text.
		return -1;
	}
	
	private void _updateList() {
		mLbsList.clear();
		formData();
		int i = getSelectedIndex();
		// Unlike updateList, this does not move the match to the top, so the checked index can
		// point anywhere in the list.
		mAdapter.setData(mLbsList, i);
		mAdapter.notifyDataSetChanged();
	}

	
	public void setSelectText(String txt) {
		mSelectText = txt;
	}
}
