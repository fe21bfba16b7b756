/*
 * Album picker for the jigsaw flow: lists image albums, shows the pictures already chosen in a
 * strip, and reports the user's choice back to the caller through the activity result. Selection
 * state lives in the shared JigsawSelectPicManager, which both the strip and the OK button read.
 * Choosing an album returns its directory in "select_pic_file_path"; back and cancel return
 * "exit"; OK returns "press_button" only once enough pictures are chosen.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.JigsawSelectPicManager;
import com.tencent.qqpicshow.model.QQAlbumInfo;
import com.tencent.qqpicshow.ui.adapter.SelectAlbumAdapter;
import com.tencent.qqpicshow.util.AlbumUtil;
import com.tencent.qqpicshow.util.ThumbUtil;
import com.tencent.qqpicshow.util.Util;

import java.io.File;
import java.util.List;

public class SelectAlbumsActivity extends BaseActivity {

	private ImageView mBackBtn;
	private TextView mTitle;
	private Button mCancelBtn;
	private ListView mAlbumsView;

	private List<QQAlbumInfo> mAlbumList;

	private LinearLayout mGallery;
	private TextView mSelectPicInfo;
	private Button mJigsawButton;

	private JigsawSelectPicManager mPicManager = JigsawSelectPicManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jigsaw_select_album);
		initUI();
	}

	/**
	 * 初始化UI
	 */
	private void initUI(){
		mBackBtn = (ImageView)findViewById(R.id.btn_back);
		mTitle = (TextView)findViewById(R.id.text_title);
		mCancelBtn = (Button)findViewById(R.id.btn_cancel);
		mAlbumsView = (ListView)findViewById(R.id.jigsaw_albums);
		mGallery = (LinearLayout)findViewById(R.id.selected_pic);
		mSelectPicInfo = (TextView)findViewById(R.id.select_pic_info);
		mJigsawButton = (Button)findViewById(R.id.select_pic_ok);

		mTitle.setText(R.string.jigsaw_select_album);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("exit",true);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		mJigsawButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mPicManager.getSelectPicSize() < mPicManager.getNeedSelectNum()){
					mCenterTips.show(getResources().getString(R.string.jigsaw_select_pic_not_enough),null,null);
				}else{
					Intent intent = new Intent();
					intent.putExtra("press_button",true);
					setResult(RESULT_OK,intent);
					finish();
				}
			}
		});

		mAlbumList = initData();
		// The adapter is also given the list view.
		SelectAlbumAdapter adapter = new SelectAlbumAdapter(this,mAlbumList,mAlbumsView);
		mAlbumsView.setAdapter(adapter);
		mAlbumsView.setDivider(null);
		mAlbumsView.setDividerHeight(0);
		mAlbumsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	           Intent intent = new Intent();
			   intent.setClass(SelectAlbumsActivity.this,SelectPicActivity.class);
			   // The album's directory is taken from its cover path; the intent only goes back as
			   // the result, so the class set on it does not start anything here.
			   intent.putExtra("select_pic_file_path", new File(mAlbumList.get(position).getCover()).getParent());
			   setResult(RESULT_OK,intent);
			   finish();
			   overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		initSelectedGallery();
	}

	/**
	 * 初始化所有照片的相册数据
	 * @return
	 */
	private List<QQAlbumInfo> initData() {
		List<QQAlbumInfo> list = AlbumUtil.queryBuckets(this, 0);
		for(QQAlbumInfo item:list) {
			File cover = new File(item.getCover());
			String parentPath = cover.getParent();
			if(parentPath != null) {
				File parentFile = new File(parentPath);
				File[] files = parentFile.listFiles();
				File recentFile = null;
				int imageCount = 0;
				if(files != null) {
					for(File f : files) {
						if(f.length() != 0 && fileIsPic(f.getName())) {
							++imageCount;
							if(!cover.exists() &&  (recentFile == null || (f.lastModified() > recentFile.lastModified()))) {
								recentFile = f;
								item.setCover(f.getPath());
							}
						}
					}
				}
				item.setImageCount(imageCount);
			}
		}
		return  list;
	}

	/**
	 * 判断该文件是否是图片类型
	 * @param name
	 * @return
	 */
	private boolean fileIsPic(String name) {
		// Case-insensitive extension match, so "IMG_01.JPG" counts and "photo.webp" does not.
		String loName = name.toLowerCase();
		return loName.endsWith(".jpg") || loName.endsWith(".png") || loName.endsWith(".bmp") || loName.endsWith(".gif") || loName.endsWith(".jpeg");
	}

	/**
	 * 初始化select box
	 */
	private void initSelectedGallery(){
		// With one picture needed the selection strip is hidden and the list's bottom margin is
		// set to zero so it fills the space.
		if(mPicManager.getNeedSelectNum() == 1){
			findViewById(R.id.select_pic_zone).setVisibility(View.GONE);
			RelativeLayout.MarginLayoutParams margin = (RelativeLayout.MarginLayoutParams)mAlbumsView.getLayoutParams();
			margin.bottomMargin = Util.dip2px(getApplicationContext(), 0);
			mAlbumsView.setLayoutParams(margin);
		}
		for(int i = 0;i < mPicManager.getAllSelectedPic().size();i++){
			addSelectPicToGallery(mPicManager.getAllSelectedPic().get(i));
		}
		// This text logic is repeated in the delete handler; both must stay in step.
		if(mPicManager.getSelectPicSize() == 0){
			mSelectPicInfo.setText(String.format(getString(R.string.jigsaw_select_pic_please), String.valueOf(mPicManager.getNeedSelectNum())));
		}else{
			mSelectPicInfo.setText(String.format("已选择%d/%d张照片", mPicManager.getSelectPicSize(),mPicManager.getNeedSelectNum()));
		}
	}

	/**
	 * 添加已选图片到选择栏
	 */
	private void addSelectPicToGallery(String path){
		final RelativeLayout picView = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.jigsaw_selected_pic,null);
		ImageView pic = (ImageView)picView.findViewById(R.id.selected_jigsaw_pic);
		ImageView deletePic = (ImageView)picView.findViewById(R.id.delete_jigsaw_pic);
		pic.setImageBitmap(ThumbUtil.getImageThumbNail(path, Util.dip2px(this,100), Util.dip2px(this,100)));
		deletePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal goes by the view's position in the strip, so the strip's children must
				// stay in the same order as the manager's selected list; this is why the manager
				// entry is removed before the view.
				mPicManager.removeSelectedPic(mGallery.indexOfChild(picView));
				mGallery.removeView(picView);
				if(mPicManager.getSelectPicSize() == 0){
					mSelectPicInfo.setText(String.format(getString(R.string.jigsaw_select_pic_please), String.valueOf(mPicManager.getNeedSelectNum())));
				}else{
					mSelectPicInfo.setText(String.format("已选择%d/%d张照片", mPicManager.getSelectPicSize(),mPicManager.getNeedSelectNum()));
				}
			}
		});
		mGallery.addView(picView);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("exit",true);
		setResult(RESULT_OK,intent);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
