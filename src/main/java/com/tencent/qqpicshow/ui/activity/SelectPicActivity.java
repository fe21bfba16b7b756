/*
 * Lets the user pick a set number of images from one device folder and hands the chosen paths back
 * to the caller or on to a dress screen. The folder's image files are listed newest first into
 * mFileList, which the grid adapter shows; each tap adds the path to the shared
 * JigsawSelectPicManager and a thumbnail to a horizontal strip, and the strip's delete buttons
 * remove by the same index. The back action opens an album picker for a result, and its reply can
 * close this screen, confirm the selection, or switch the folder and rebuild the grid. Bitmaps are
 * released on stop and reloaded on the next resume.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.JigsawSelectPicManager;
import com.tencent.qqpicshow.ui.adapter.SDPicGridAdapter;
import com.tencent.qqpicshow.ui.view.GridViewExt;
import com.tencent.qqpicshow.ui.viewholder.SelectPicViewHolder;
import com.tencent.qqpicshow.util.ThumbUtil;
import com.tencent.qqpicshow.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectPicActivity extends BaseActivity{
	private ImageView mBackBtn;
	private GridViewExt mPicsGridView;
	private TextView mSelectPicInfo,mTitle;
	private Button mCancelBtn;
	/**
	 * Image paths of the current folder; a grid position indexes straight into this list, so it
	 * must stay in the adapter's order.
	 */
	private List<String> mFileList = new ArrayList<String>();
	private SDPicGridAdapter sdPicGridAdapter;
	private Button mJigsawButton;
    
	/**
	 * Shared selection store; it outlives this screen, so cancel and exit paths clear it
	 * explicitly.
	 */
	private JigsawSelectPicManager mPicManager = JigsawSelectPicManager.getInstance();
	private String mDefaultPicFilePath;
	
	//需要选择的图片数量
	private int mNeedSelectPicNum=0;
	/**
	 * Kept in step with the manager's list size; onResume re-reads it from the manager.
	 */
	private int mSelectedPicNum=0;//已经选择的图片数量
	private boolean mFromOtherApp;//是否是来自其他程序的请求
	
	private View mSelectedPicZone;
	private LinearLayout mGallery;
	
	private Bundle mIntentExtras;
	/**
	 * Set when bitmaps are recycled in onStop so the next onResume repaints the grid.
	 */
	private boolean mIsReloadImages = false;
	public static final String PRESS_BUTTON = "press_button" ;
	public static final String NEED_SELECT_PIC_NUM = "need_select_pic_num";

	public static final String SELECT_PIC_FILE_PATH = "select_pic_file_path" ; 
	public static final String EXIT = "exit" ;
	public static final String ALL_SELECTED_PIC = "all_selected_pic";
	public static final String TO_ACTIVITY = "to_activity";
	private static final int SELECT_ALBUM = 0;
	public static final int RESULT_DRESS = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic);
		if(getIntent() != null){
			mIntentExtras = getIntent().getExtras();
		}
		if(mIntentExtras!=null){
			mFromOtherApp = mIntentExtras.getBoolean("IsFromOtherApp",false);
			// Defaults to 0 when the extra is absent, which makes every tap fail the "enough
			// pictures" check.
			mNeedSelectPicNum = mIntentExtras.getInt(NEED_SELECT_PIC_NUM);
			mPicManager.setNeedSelectNum(mNeedSelectPicNum);
		}
		// initUI must run first because initializePicFilePath writes into mTitle and the gallery
		// needs mNeedSelectPicNum.
		initUI();
		initializePicFilePath();
		readPicContentFromPath(mDefaultPicFilePath);
		showPicContent();
		showPromotionPageDelayed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mSelectedPicNum = mPicManager.getAllSelectedPic().size();
		if(mIsReloadImages){
			reloadImagesToGridView();
		}
	}
	private void initUI(){
		mBackBtn = (ImageView)findViewById(R.id.btn_back);
		mTitle = (TextView)findViewById(R.id.text_title);
		mCancelBtn = (Button)findViewById(R.id.btn_cancel);
		mPicsGridView = (GridViewExt)findViewById(R.id.pics);
		mSelectPicInfo = (TextView)findViewById(R.id.select_pic_info);
		mJigsawButton = (Button) findViewById(R.id.select_pic_ok);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Cancel drops the whole selection, unlike back, which keeps it and goes to the album
		// picker.
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPicManager.clearSelectPic();
				finish();
		        overridePendingTransition(0,R.anim.bottom_out);
		        
			}
		});
		mJigsawButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (mSelectedPicNum < mNeedSelectPicNum) {
					mCenterTips.show(getResources().getString(
							R.string.jigsaw_select_pic_not_enough), null,null);
				} else {
					returnSelectPicData();
				}
			}
		});
		mSelectedPicZone =findViewById(R.id.select_pic_zone);
		mGallery = (LinearLayout)findViewById(R.id.selected_pic);
		initSelectedGallery();
	}
	private void initSelectedGallery(){
		//User can only select one pic
		if(mNeedSelectPicNum == 1){
			mSelectedPicZone.setVisibility(View.GONE);
			ViewGroup.MarginLayoutParams  layoutParams =
					(ViewGroup.MarginLayoutParams )mPicsGridView.getLayoutParams();
			layoutParams.bottomMargin = Util.dip2px(getApplicationContext(), 0);
			mPicsGridView.setLayoutParams(layoutParams);
		}
		
		// Rebuilds the strip from selections that already exist in the manager, e.g. those made
		// before this screen was recreated.
		for(int i=0; i< mPicManager.getAllSelectedPic().size() ; i++){
			mSelectedPicNum++;
			addSelectPicToGallery(mPicManager.getAllSelectedPic().get(i));
		}
		displaySelectInfo();
	}
	private void showPicContent() {
		sdPicGridAdapter = new SDPicGridAdapter(this, mFileList);
		sdPicGridAdapter.setGridViewEx(mPicsGridView);
		mPicsGridView.setAdapter(sdPicGridAdapter);
		setAdapterSize();
		mPicsGridView.setOnMovingStateChangedListener(sdPicGridAdapter);
		mPicsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//save select path
				((BaseApp)getApplicationContext()).getPreferenceStore()
				.put("default_file_select_pic", mDefaultPicFilePath);
				if(mSelectedPicNum >= mNeedSelectPicNum){
					mCenterTips.show(getResources().getString(
							R.string.jigsaw_enough_pic), null,null);
				}else{
					mPicManager.addSelectedPic(mFileList.get(position));
					mSelectedPicNum++;
					addSelectPicToGallery(position);
					displaySelectInfo();
					
					// A single pick needs no confirm button and returns right after the tap.
					if(mNeedSelectPicNum == 1){
						returnSelectPicData();
					}
					sdPicGridAdapter.notifyDataSetChanged();
				}
				
				
			}
			
		});
	}

	private void setAdapterSize(){
		int screenWidth = getScreenWidth();
		int gridViewListWidth = Util.dip2px(this, 24);
		// Three square columns: with a 1080 px screen and 24 dp coming to 72 px, each cell is
		// (1080 - 72) / 3 = 336 px.
		int width = (screenWidth-gridViewListWidth)/3;
		sdPicGridAdapter.setItemSize(width, width);
	}
	
	private void displaySelectInfo(){
		// Zero shows the "please select N" prompt; otherwise a "selected x/y" count.
		if(mSelectedPicNum == 0 ){
			mSelectPicInfo.setText(String.format(getString(R.string.jigsaw_select_pic_please), String.valueOf(mNeedSelectPicNum)));
		}else{
			mSelectPicInfo.setText(String.format("已选择%d/%d张照片",mSelectedPicNum,mNeedSelectPicNum));
		}
	}

	private void addSelectPicToGallery(int position){
		String path = mFileList.get(position);
		addSelectPicToGallery(path);
	}
	/**
	 * Each strip item is appended at the end, as the manager appends each path, so a child's index
	 * in mGallery matches its index in the manager's list.
	 */
	private void addSelectPicToGallery(String path){
		final RelativeLayout picView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.jigsaw_selected_pic, null);
		ImageView pic = (ImageView)picView.findViewById(R.id.selected_jigsaw_pic);
		ImageView deletePic =(ImageView)picView.findViewById(R.id.delete_jigsaw_pic);
		pic.setImageBitmap(ThumbUtil.getImageThumbNail(path
				, Util.dip2px(this, 100), Util.dip2px(this, 100)));
		deletePic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The index is read at click time, not captured, because earlier deletions shift
				// later items left.
				int position = mGallery.indexOfChild(picView);
				mPicManager.removeSelectedPic(position);
				mGallery.removeView(picView);
				mSelectedPicNum--;
				displaySelectInfo();
			}
		});
		mGallery.addView(picView);
		// Scrolls after a short delay, presumably so the new child has been laid out before the
		// scroll view measures its right edge.
		new Handler().postDelayed(new Runnable() {  
            @Override  
            public void run() {  
                // 滚动到最右端   
                ((HorizontalScrollView)mGallery.getParent()).fullScroll(View.FOCUS_RIGHT);    
                 }  
            }, 100);  
	}
	
	/**
	 * Appends to mFileList, so a caller switching folders must hand in a fresh list first.
	 */
	private void readPicContentFromPath(String filePath){
		if(TextUtils.isEmpty(filePath)){
			mCenterTips.show(getResources().getString(R.string.jigsaw_empty_directory), null,null);
		}else{
			File file = new File(filePath);
			if(!file.exists()){
				// A missing folder sends the user to the album picker instead of showing an empty
				// grid.
				onBackPressed();
				return;
			}
			File[] fileContent = file.listFiles();
			if(fileContent == null){
				mCenterTips.show(getResources().getString(R.string.jigsaw_directory_no_pics), null,null);
			}else{
				//sort files by last modified time, newest first
				ArrayList<File> fileArrayList = new ArrayList<File>();
				for(int i=0; i< fileContent.length ; i++ ){
					if(fileContent[i].isFile()){
						fileArrayList.add(fileContent[i]);
					}
				}
				Collections.sort(fileArrayList, new CompratorByFileTime());
				for(int i=0; i<fileArrayList.size() ; i++){
					// Zero-length files are skipped, along with names whose extension fileIsPic
					// rejects.
					if (fileArrayList.get(i).isFile() && fileArrayList.get(i).length() != 0) {
						String fileName = fileArrayList.get(i).getName();
						if (fileIsPic(fileName)){
							mFileList.add(fileArrayList.get(i).getAbsolutePath());
						}
					}
				}
				if(mFileList.size() == 0){
					mCenterTips.show(getResources().getString(R.string.jigsaw_directory_no_pics), null,null);
				}
			}
		}
	}
	private boolean fileIsPic(String filename){
		// Case-insensitive extension test: "IMG_01.JPG" passes, "a.webp" does not.
		String name = filename.toLowerCase();
		return (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".bmp") || name.endsWith(".gif")
				|| name.endsWith(".jpeg"));
	}
	
	private void initializePicFilePath(){
		initializePicFilePath("");
	}
	private void initializePicFilePath(String filePath){
		// The saved folder wins over the camera folder under DCIM, and a non-empty argument wins
		// over both.
		mDefaultPicFilePath = ((BaseApp)getApplicationContext()).getPreferenceStore()
				.get("default_file_select_pic", 
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera" );
		if(!TextUtils.isEmpty(filePath)){
			mDefaultPicFilePath = filePath;
		}
		// The title shows only the last path segment, cut to 9 chars plus "..": "Screenshots_x"
		// (13 chars) becomes "Screensho..".
		String[] pathInfo = mDefaultPicFilePath.split("/");
		String pathShort = pathInfo[pathInfo.length-1];
		if (pathShort.length() > 10) {
			pathShort = pathShort.substring(0, 9) + "..";
		}
		mTitle.setText(pathShort);
	}
	//handles the album selection and dress results
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_ALBUM: //Select Album
			if (resultCode == Activity.RESULT_OK) {
				// The album picker can ask this screen to close and drop the selection.
				if (data.getBooleanExtra(EXIT, false)) {
					mPicManager.clearSelectPic();
					finish();
					overridePendingTransition(0, R.anim.bottom_out);
				}
				// Otherwise it either confirms the current selection or names a new folder, which
				// rebuilds the list and the adapter.
				if (data.getBooleanExtra(PRESS_BUTTON, false)) {
					returnSelectPicData();
				} else {
					String filePath = data.getStringExtra(SELECT_PIC_FILE_PATH);
					if(!TextUtils.isEmpty(filePath)){
						initializePicFilePath(filePath);
						mFileList = new ArrayList<String>();
						readPicContentFromPath(mDefaultPicFilePath);
						showPicContent();
					}
				}
			}
			break;
		case RESULT_DRESS:
			// Relays the dress screen's capture result to this screen's own caller.
			if(resultCode == Activity.RESULT_OK){
				//对拍照后的图片进行处理。
				if(data != null){
					String result = data.getStringExtra("capture_result");
					if (!TextUtils.isEmpty(result)) {
						Intent intent = new Intent();
						intent.putExtra("capture_result", result);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}
		}
	}
	
	private static class CompratorByFileTime implements Comparator<File> {
		@Override
		public boolean equals(Object object) {
			return true;
		}
		@Override
		public int compare(File lhs, File rhs) {
			long diff = 1;
			try {
				diff = rhs.lastModified() - lhs.lastModified();
			} catch (NullPointerException e) {
			}
			return diff > 0 ? 1 : (diff == 0 ? 0 : -1);
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, SelectAlbumsActivity.class);
		if(sdPicGridAdapter != null){
			sdPicGridAdapter.clearImageCache(mFileList);
		}
		startActivityForResult(intent, SELECT_ALBUM);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	@Override
	protected void onDestroy() {
		// Stops the adapter's loading work and frees bitmaps before the adapter's executor is
		// cleared.
		recycleBitmapsFromGridView();
		if(sdPicGridAdapter != null){
			sdPicGridAdapter.clearExecutorService();
		}
		super.onDestroy();
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Frees bitmaps whenever the screen leaves view; onResume sees mIsReloadImages and reloads
		// them.
		recycleBitmapsFromGridView();
	}
	private void recycleBitmapsFromGridView(){
		if(sdPicGridAdapter != null){
			sdPicGridAdapter.clearThreads();
		}
		// Visible cells get the loading image before the cache is cleared, so no cell keeps
		// drawing a freed bitmap.
		setDefaultImageToGridView(mPicsGridView);
		if(sdPicGridAdapter != null){
			sdPicGridAdapter.clearImageCache(mFileList);
		}
		mIsReloadImages = true;
	}
	/**回收图片前，先给GridView中的每一项设置默认图片
	 * **/
	private void setDefaultImageToGridView(GridViewExt gridViewExt){
		if(gridViewExt != null){
			for(int i =0 ; i< gridViewExt.getChildCount(); i++){
				ViewGroup viewGroup = (ViewGroup)gridViewExt.getChildAt(i);
				ImageView imageView = (ImageView)viewGroup.findViewById(R.id.jigsaw_pic);
				imageView.setImageResource(R.drawable.bg_loading);
				//标记为尚未加载图片
				SelectPicViewHolder
				holder = (SelectPicViewHolder)viewGroup.getTag();
				if(holder != null){
					// Marking the holder as not loaded lets the adapter load its image again on
					// the next refresh.
					holder.setInitPiced(false);
				}
			}
		}
	}
	private void reloadImagesToGridView(){
		//设置标识位，得到刷新ui的机会
		mIsReloadImages = false;
		if(sdPicGridAdapter != null){
			sdPicGridAdapter.notifyDataSetChanged();
		}
	}
	private void returnSelectPicData(){
		Intent intent = new Intent();
		List<String> pic = mPicManager.getAllSelectedPic();
		// The selection is cleared from the manager as soon as it is read, whichever route
		// follows.
		mPicManager.clearSelectPic();
		if (pic.size()>0) {
			// The target is compared by reference with DressActivity.class; only the first
			// selected path is passed on as "tempfilename".
			if (getIntent().getExtras()!=null && getIntent().getExtras().get(TO_ACTIVITY)==DressActivity.class) {
				mSelectedPicNum--;
				intent.setClass(this, DressActivity.class);
				Bundle dressBundle = new Bundle();
				dressBundle.putString("tempfilename",pic.get(0));
				intent.putExtras(dressBundle);
				// Requests from another app wait for the dress result so it can be sent back
				// through onActivityResult.
				if(mFromOtherApp){
					intent.putExtra("IsFromOtherApp", true);
					gotoActivityForResult(intent, RESULT_DRESS);
				}else{
					gotoActivity(intent, 0);
				}
			}else {
				// Any other caller gets every selected path under ALL_SELECTED_PIC with RESULT_OK;
				// an empty selection does nothing.
				intent.putStringArrayListExtra(ALL_SELECTED_PIC, (ArrayList<String>)pic);
				setResult(Activity.RESULT_OK,intent);
				finish();
				overridePendingTransition(0, R.anim.bottom_out);
			}
		}
	}
	
	private int getScreenWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width in physical pixels, as used by setAdapterSize.
		return dm.widthPixels;
	}

}
