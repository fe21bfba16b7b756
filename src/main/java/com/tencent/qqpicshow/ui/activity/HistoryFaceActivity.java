/*
 * Shows face images from the history folder as a grid and lets the user either pick one or delete
 * several. Loading lists the folder on a worker thread, keeps the 40 newest files in mFileList,
 * then signals mHandler, whose initData builds the adapter and click handling on the main thread.
 * A tap in normal mode returns the path to the caller or opens DEmojiActivity, depending on the
 * task type and the need-data-back extra. Edit mode collects tapped positions in
 * mListPhotoSelected; Delete removes those files on a worker thread and then rebuilds mFileList
 * from disk on the UI thread.
 */
package com.tencent.qqpicshow.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.emoji.EmojiHelper;
import com.tencent.qqpicshow.hotstars.StarInfoUpdater;
import com.tencent.qqpicshow.ui.adapter.SDPicGridAdapter;
import com.tencent.qqpicshow.ui.view.GridViewExt;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.AnalysisAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryFaceActivity extends BaseActivity implements
	View.OnClickListener
{
	/**
	 * Intent extra keys; the face path key is the one read back by callers such as HotStarActivity
	 * when the result code is RESULT_CODE_FACE_PATH.
	 */
	public static final String INTENT_KEY_NEED_DATA_BACK = "intent_key_need_data_back";
	public static final String INTENT_KEY_FACE_PATH = "intent_key_face_path";
	public static final String INTENT_KEY_TASK_TYPE = "intent_key_task_type";
	
    public static final int REQUEST_CODE_FACE_PATH  = 0x0000022a;
    public static final int RESULT_CODE_FACE_PATH   = 0x0000ffcd;
    
    /**
     * Two task types: MAKE_EMOJI is the default and allows editing, while UPLOAD_TASK hides Edit
     * and always returns the tapped path.
     */
    public static final int TASK_TYPE_GET_PATH_AND_MAKE_EMOJI = 0x0000cc02;
    public static final int TASK_TYPE_GET_PATH_AND_UPLOAD_TASK = 0x0000cc01;
    
    /**
     * Cap applied in getLatest40Faces after sorting by modification time, newest first.
     */
    public static final int MAX_HISTORY_FACE_NUM = 40;
	private RelativeLayout mDeletePanelLayout;
	private TextView mSelCountTextView;
	private Button mDelButton;
	private Button mCancelButton;
    private Button mEditButton;
    
	private GridViewExt mFaceGridView;
	private TextView mTitleTextView;
	private ImageView mNoHistoryFaceImageView;
	
    /**
     * Absolute paths in grid order; readPicContentFromPath only appends, so callers clear it first
     * when reloading.
     */
    private List<String> mFileList = new ArrayList<String>();
	private SDPicGridAdapter mFaceAdapter = null;
	private boolean mIsEdit = false;
	/**
	 * Selected grid positions stored as boxed Integers, which are indices into mFileList.
	 */
	private ArrayList<Integer> mListPhotoSelected = new ArrayList<Integer>();
	
	private boolean mIsNeedDataBack = false;
    private boolean mFromOtherApp;
    private boolean mFromWeixin;
    private boolean mFromQZone;
    private int	mTaskType = TASK_TYPE_GET_PATH_AND_MAKE_EMOJI;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_face_layout);
		
		Intent intent = this.getIntent();
		mIsNeedDataBack = intent
		        .getBooleanExtra(INTENT_KEY_NEED_DATA_BACK, false);
		
		mFromOtherApp = intent.getBooleanExtra("IsFromOtherApp", false);
		mFromWeixin = intent.getBooleanExtra("IsFromWeixin", false);
        mFromQZone = intent.getBooleanExtra("IsFromQZone", false);
        // Must be read before initUI, which picks the title and Edit visibility from it.
        mTaskType = intent.getIntExtra(INTENT_KEY_TASK_TYPE, TASK_TYPE_GET_PATH_AND_MAKE_EMOJI);
		initUI();
	
		// Runs after initUI because the handler callback reaches initData, which uses the views
		// found there.
		readHistoryFace();
		// 更新热星相关信息
		StarInfoUpdater.getInstance().tryUpdateInfo();
	}
	
	private void initUI()
	{
		mDeletePanelLayout = (RelativeLayout) findViewById(R.id.history_face_bottom_bar_rl);
		mSelCountTextView = (TextView) findViewById(R.id.history_face_selected_count_tv);
		mDelButton = (Button) findViewById(R.id.history_face_delete_btn);
		mCancelButton = (Button) findViewById(R.id.history_face_cancel_btn);
		mEditButton = (Button) findViewById(R.id.history_face_edit_btn);
		mFaceGridView = (GridViewExt) findViewById(R.id.history_face_gridview);
		mTitleTextView = (TextView) findViewById(R.id.history_face_title_tv);
		mNoHistoryFaceImageView = (ImageView) findViewById(R.id.no_history_face_tip_iv);
		mDelButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
        
        	// Delete starts disabled and dimmed, since no face is selected yet;
        	// updateSelectedCount enables it once the selection is non-empty.
        	mDelButton.setEnabled(false);
            mDelButton.setTextColor(getResources().getColor(
                    R.color.next_step_unenabled));

        if (mTaskType == TASK_TYPE_GET_PATH_AND_MAKE_EMOJI) {
            mTitleTextView.setText(getString(R.string.emoji_head_tab_history));
        } else if (mTaskType == TASK_TYPE_GET_PATH_AND_UPLOAD_TASK) {
            mTitleTextView.setText(getString(R.string.emoji_recommend_head));
            mEditButton.setVisibility(View.GONE);
        }
        Util.setViewBgAlpha(mDelButton, 0.5f);
	}
	
	private void readHistoryFace()
	{
		// The folder is listed off the main thread; the empty message to mHandler only signals
		// that mFileList is filled.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String path = EmojiHelper.getInstance().getHistoryFacePath();
				readPicContentFromPath(path);
				mHandler.obtainMessage().sendToTarget();
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            initData();
        }
	};
	
	private void initData()
	{
		// Enables Edit or shows the no-history tip depending on whether loading found any files.
		initEnables();

		mFaceAdapter = new SDPicGridAdapter(this, mFileList);
		mFaceGridView.setAdapter(mFaceAdapter);
		mFaceGridView.setOnMovingStateChangedListener(mFaceAdapter);
		mFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id)
			{
				if (mIsEdit)
				{
					// Boxing to Integer makes remove(pos) remove by value, not by index; with
					// selection [3, 5], tapping position 3 removes the entry 3 rather than the
					// item at index 3.
					Integer pos = position;
					if (mListPhotoSelected.contains(pos))
					{
						mListPhotoSelected.remove(pos);
					} else
					{
						mListPhotoSelected.add(pos);
					}
					mFaceAdapter.setSelectable(true);
					mFaceAdapter.changeSelectStatus(pos);
					mFaceAdapter.notifyDataSetChanged();
					updateSelectedCount();
				} else
				{
					String facePath = mFileList.get(position);
					Intent intent = new Intent();
					intent.putExtra("intent_key_face_path", facePath);
					// Upload mode always hands the path back and closes; emoji mode only does so
					// when the caller asked for data back, otherwise it opens the editor.
					if (mTaskType == TASK_TYPE_GET_PATH_AND_UPLOAD_TASK) {
					    setResult(RESULT_CODE_FACE_PATH, intent);
		                onBackPressed();
        			} else if (mTaskType == TASK_TYPE_GET_PATH_AND_MAKE_EMOJI){
    					if (!mIsNeedDataBack)
    					{
    						tryBuildDEmotion(facePath);
    					} else
    					{
    						setResult(RESULT_CODE_FACE_PATH, intent);
    						onBackPressed();
    					}
        			}
					// 记录点击事件
					AnalysisAdapter.getInstance().reportEvent(HistoryFaceActivity.this, "stat_emotion_history_click");
				}
			}
		});
	}
	
	/**
	 * Opens DEmojiActivity on the chosen file, passing on the source-app flags this activity
	 * received, with picdatatype 0.
	 */
	private void tryBuildDEmotion(String filePath) 
	{
        Intent intent = new Intent(HistoryFaceActivity.this, DEmojiActivity.class);
        intent.putExtra("IsFromOtherApp", mFromOtherApp);
        intent.putExtra("IsFromWeixin", mFromWeixin);
        intent.putExtra("IsFromQZone", mFromQZone);
        intent.putExtra("picdatatype", 0);
        intent.putExtra("tempfilename", filePath);
        gotoActivity(intent);
	}
	
	/**
	 * Does nothing outside edit mode; otherwise shows the selection count and enables Delete only
	 * while at least one face is selected.
	 */
	private void updateSelectedCount()
	{
		if (mIsEdit)
		{
			String strSelectCount = String.format(
			        getString(R.string.preview_text_select_photo),
			        mListPhotoSelected.size());
			mSelCountTextView.setText(strSelectCount);
			
			if (mListPhotoSelected.size() > 0)
			{
			    Util.setViewBgAlpha(mDelButton, 1f);
				mDelButton.setEnabled(true);
                mDelButton.setTextColor(getResources().getColor(
                        R.color.text_color1));
			} else
			{
				mDelButton.setEnabled(false);
                mDelButton.setTextColor(getResources().getColor(
                        R.color.next_step_unenabled));
				Util.setViewBgAlpha(mDelButton, 0.5f);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.history_face_cancel_btn:
			// In edit mode Cancel clears the selection and restores the normal UI instead of
			// closing the screen; mIsEdit is reset last, after updateSelectedCount has refreshed
			// the counter.
			if (mIsEdit)
			{
				mListPhotoSelected.clear();
				mEditButton.setVisibility(View.VISIBLE);
				mDeletePanelLayout.setVisibility(View.GONE);
				mFaceAdapter.clearAllSelectedStatus();
				mFaceAdapter.setSelectable(false);
				mFaceAdapter.notifyDataSetChanged();
				mTitleTextView.setText("历史头像");
				updateSelectedCount();
				initEnables();
				mIsEdit = false;

			} else
			{
				onBackPressed();
			}
			break;
		case R.id.history_face_edit_btn:
			// Edit is ignored until the background load has created the adapter.
			if (mFaceAdapter == null)
			{
				break;
			}
			mEditButton.setVisibility(View.GONE);
			mIsEdit = true;
			mDeletePanelLayout.setVisibility(View.VISIBLE);
			mFaceAdapter.setSelectable(true);
			mFaceAdapter.notifyDataSetChanged();
			mTitleTextView.setText("编辑");
			break;
		case R.id.history_face_delete_btn:
			doDelete();
			// 记录点击事件
			AnalysisAdapter.getInstance().reportEvent(HistoryFaceActivity.this, "stat_emotion_history_delete");
			break;
		default:
			break;
		}
	}
	
	private void doDelete()
	{
		// Copies are taken so the worker thread works from the selection and paths as they were
		// when Delete was pressed, independent of later UI-thread changes.
		final List<Integer> selected = new ArrayList<Integer>(mListPhotoSelected);
		final List<String> files = new ArrayList<String>(mFileList);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				for (Integer i : selected)
				{
					if (i != null)
					{
						// Each selected position indexes the copied path list, matching the grid
						// the user tapped; missing files are skipped.
						String filePath = files.get(i);
						if (!TextUtils.isEmpty(filePath))
						{
							File file = new File(filePath);
							if (file.exists())
							{
								file.delete();
							}
						}
					}
				}
				// The list is rebuilt from disk instead of removing entries one by one, so it
				// shows what is actually left in the folder.
				// Views and adapter can only be touched on the UI thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Cleared first because readPicContentFromPath appends to the list.
						mFileList.clear();
						String path = EmojiHelper.getInstance().getHistoryFacePath();
						readPicContentFromPath(path);
						dismissLoadingView();
						mListPhotoSelected.clear();
						updateSelectedCount();
						mFaceAdapter.clearAllSelectedStatus();
						mFaceAdapter.notifyDataSetChanged();
						mCenterTips.showSuccess(getString(R.string.preview_text_delete_file_finish));
						initEnables();
					}
				});
			}
		}).start();
	}
	
	/**
	 * An empty list shows the no-history image and disables and dims Edit; a non-empty list
	 * reverses all three.
	 */
	private void initEnables()
	{
		if (mFileList == null || mFileList.size() <= 0)
		{
		    mNoHistoryFaceImageView.setVisibility(View.VISIBLE);
			mEditButton.setTextColor(getResources().getColor(
			        R.color.next_step_unenabled));
			mEditButton.setEnabled(false);
			Util.setViewBgAlpha(mEditButton, 0.5f);
		} else
		{
		    mNoHistoryFaceImageView.setVisibility(View.GONE);
			mEditButton.setEnabled(true);
			mEditButton.setTextColor(getResources()
			        .getColor(R.color.text_color1));
			Util.setViewBgAlpha(mEditButton, 1f);
		}
	}
	
	/**
	 * Appends at most 40 of the newest entries to mFileList; an empty path shows a tip and
	 * returns, and a missing folder returns with the list unchanged. The 40 cap is applied before
	 * the isFile check, so subdirectories take slots and are then dropped.
	 */
	private void readPicContentFromPath(String path)
	{
		if (TextUtils.isEmpty(path))
		{
			mCenterTips.show(getResources().getString(
			        R.string.jigsaw_empty_directory), null , null);
			return;
		}
		File file = new File(path);
		if (!file.exists())
		{
			return;
		}
		File[] files = file.listFiles();
		List<File> fileList = new ArrayList<File>();
		for (int i = 0; i < files.length; i++)
		{
			fileList.add(files[i]);
		}
		fileList = getLatest40Faces(fileList);
		for (File f : fileList)
		{
			if (f.isFile())
			{
				mFileList.add(f.getAbsolutePath());
			}
		}
	}
	
	private List<File> getLatest40Faces(List<File> fileList)
	{
		// Sorts newest first: a lhs older than rhs gives 1, so times 100, 300, 200 end up as 300,
		// 200, 100.
		Collections.sort(fileList, new Comparator()
		{
			@Override
			public int compare(Object lhs, Object rhs)
			{
				long la = ((File) lhs).lastModified();
				long ra = ((File) rhs).lastModified();
				// 降序
				return la < ra ? 1 : (la > ra ? -1 : 0);
			}
		});
		// With 55 files this returns a subList view of the 40 newest; with 40 or fewer the whole
		// sorted list is returned.
		return fileList.size() > MAX_HISTORY_FACE_NUM ? fileList.subList(0, MAX_HISTORY_FACE_NUM) : fileList;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		// The adapter is null if the screen closes before the background load finishes.
		if (mFaceAdapter != null)
		{
			mFaceAdapter.clearExecutorService();
		}
		super.onDestroy();
	}
}
