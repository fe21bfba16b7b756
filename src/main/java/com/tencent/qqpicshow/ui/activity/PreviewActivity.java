/*
 * Lists the image files in the app's storage directory on two swipeable pages: page 0 holds .gif
 * files and page 1 holds every other accepted image, both newest first. onCreate must read the
 * file list, then the intent, then build the views; each page's grid adapter is created lazily, in
 * onResume or on page selection, and only when that page has files. When started by another app
 * (any of the three mIsFrom flags), a tap picks an image, and a local "intent_capture_result"
 * broadcast carrying the chosen path is turned by the receiver into an activity result, a share
 * call or a file copy. Otherwise edit mode lets the user select items by index and delete them on
 * a worker thread.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqconnect.dataprovider.CallbackManager;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.qqpicshow.ui.adapter.SDPicGridAdapter;
import com.tencent.qqpicshow.ui.dialog.ShareEmotionDialog;
import com.tencent.qqpicshow.ui.dialog.SharePicDialog;
import com.tencent.qqpicshow.ui.view.GridViewExt;
import com.tencent.qqpicshow.ui.view.MyViewPager;
import com.tencent.qqpicshow.ui.viewholder.SelectPicViewHolder;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.Configuration;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.FileUtil;
import com.tencent.snslib.util.ViewUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * <b>功能描述：</b>预览界面<br />
 */
@SuppressWarnings("deprecation")
public class PreviewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Boolean intent extra; when true, getFirstEnterPageId returns the photo page (1) whatever the
	 * file counts are.
	 */
	public static final String EXTRA_KEY_OPEN_PHOTO_FIRST = "open_photo_first";
	public static final String EXTRA_OUTPUT = "extra_output";
	// requestCode
	// 预览图片
	public static final int REQUEST_CODE_FOR_PHOTO_PREVIEW = 1;

	private View mBtnBack;
	private TextView mTabGif, mTabPhoto;
	private Button mBtnEdit;
	private Button mBtnDelete;
	private TextView mTextTitle;// 改变标题用
	private TextView mTextSelect;
	private ImageView mTabCursor;
	private MyViewPager mViewPager;
	/**
	 * Holds exactly two page views, gif at index 0 and photo at index 1, added once in initViews;
	 * the pager adapter and updateViewPagerItem index into it directly.
	 */
	private ArrayList<View> mGridViewList = new ArrayList<View>();// viewpager数据
	/**
	 * Written by the page listener; onClick toggles edit mode only while this is 0 (idle), so the
	 * mode cannot flip in the middle of a swipe.
	 */
	private int mViewPageScrollState = 0;// viewpager滑动状态
	private RelativeLayout mLayoutMore;// 更多样式表情

	private RelativeLayout mLayoutBottom;// 底部删除bar
	private View mLayoutTab;// tab父控件
	/**
	 * Absolute paths, newest first; the adapters are given these same list objects, and deletions
	 * remove entries from them in place.
	 */
	private ArrayList<String> mListGif = new ArrayList<String>();
	private ArrayList<String> mListPhoto = new ArrayList<String>();
	/**
	 * Positions in mListGif that are checked in edit mode; deleteFilesSelected turns them into
	 * paths before any removal happens.
	 */
	private ArrayList<Integer> mListGifSelected = new ArrayList<Integer>();
	private ArrayList<Integer> mListPhotoSelected = new ArrayList<Integer>();
	private boolean mIsEditing = false;// 是否处于编辑模式
	/**
	 * Set when cached bitmaps were dropped (onStop, or deletions in the photo preview); onResume
	 * then calls reloadImagesToGridView, which resets it.
	 */
	private boolean mIsReloadImages = false;
	/**
	 * Page (0 or 1) chosen once in initViews; onResume uses it to decide which adapter to build
	 * first.
	 */
	private int mFirstEnterPagerId = 0;
	private boolean mIsOpenPhotoTabFirst = false;
	GridViewExt mGridViewExtGif;
	GridViewExt mGridViewExtPhoto;
	SDPicGridAdapter mGridAdapterGif;
	SDPicGridAdapter mGridAdapterPhoto;
	private String mPathMyWorks;
	private boolean mIsDeletingFile = false;// 是否正在删除文件
	/**
	 * Static, so the values outlive a single instance; handleIntentData resets all three before
	 * reading a new intent.
	 */
	private static boolean mIsFromWeixin = false;// 通过微信发送
	private static boolean mIsFromQZone = false;// 通过qq空间发送
	private static boolean mIsFromOtherApp = false;// 通过其它应用发送
	/**
	 * MediaStore.EXTRA_OUTPUT from an ACTION_IMAGE_CAPTURE intent; when set, returnToCaller copies
	 * the picked file to it instead of returning the file's Uri.
	 */
	private Uri mExtraOutput;// 进入系统相机时使用
	/**
	 * Handles what == 0 messages whose obj is a file path, posted by deliverToHandler; all three
	 * branches pass the path to notifyCaptureResult.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (mIsFromWeixin) {
					notifyCaptureResult((String) msg.obj);
				} else if (mIsFromQZone) {
					notifyCaptureResult((String) msg.obj);
				} else {
					notifyCaptureResult((String) msg.obj);
				}
			}
		}
	};
	/**
	 * Registered in onResume and unregistered in onDestroy; an empty or missing "capture_result"
	 * path is ignored, and the three flags are tested separately, so more than one reply path can
	 * run.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				TSLog.d("rec broadcast action:" + action);
				if (action.equals("intent_capture_result")) {
					String path = intent
							.getStringExtra("capture_result");
					if (!TextUtils.isEmpty(path)) {
						if (mIsFromWeixin) {
							returnToCaller(path);
							((BaseApp) getApplication()).getPreferenceStore()
									.putLong("pref_show_wx_dialog_times", 3l);
						}
						if (mIsFromQZone) {
							sendToQzone(path);

						}
						if (mIsFromOtherApp) {
							deliverToOtherApp(path);
						}
					}
				}
			}
		}
	};

	/**
	 * Serves the two fixed views: instantiateItem adds the stored view and returns it as its own
	 * key, which isViewFromObject compares by identity; destroyItem only detaches it from the
	 * container, so the same view can be added again later.
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return mGridViewList != null ? mGridViewList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mGridViewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// The default result marks items as unchanged, so the pager never recreates the two
			// pages.
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mGridViewList.get(position));
			return mGridViewList.get(position);
		}
	};

	/**
	 * initData must run before handleIntentData, which checks whether both lists are empty, and
	 * handleIntentData before initViews, whose page choice and button labels read the flags it
	 * sets.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		initData();
		handleIntentData();
		initViews();
	}
	
	private void initData() {
		mPathMyWorks = Configuration.getInstance().getStorageHome().getPath();
		initFileList();
	}
	
	/**
	 * Refills both lists from disk; if reading storage throws, a toast is shown and the lists keep
	 * whatever was added before the failure.
	 */
	private void initFileList(){
		try {
			// 获取文件列表
			mListGif.clear();
			mListPhoto.clear();
			File _dirMyWorks = new File(mPathMyWorks);
			if (_dirMyWorks.exists()) {
				// Matches extensions without regard to case, so "A.GIF" and "b.Jpeg" are both
				// accepted; files of other types never reach the lists.
				File[] files = _dirMyWorks.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						String strLower = filename.toLowerCase(Locale.getDefault());
						return strLower.endsWith(".jpg")
								|| strLower.endsWith(".jpeg")
								|| strLower.endsWith(".png")
								|| strLower.endsWith(".bmp")
								|| strLower.endsWith(".gif");
					}
				});
				
				// Orders newest first and compares instead of subtracting, so the long difference
				// is never cast to int; e.g. l = 2000, r = 1000 gives -1 and lhs sorts first.
				Comparator<File> fileDateComparator = new Comparator<File>() {
					@Override
					public int compare(File lhs, File rhs) {
						long l = lhs.lastModified(), r = rhs.lastModified();
						return l > r ? -1 : (l < r ? 1 : 0);
					}
				};
				// 按文件修改时间对文件进行排序
				if (files != null && files.length > 0) {
					Arrays.sort(files, fileDateComparator);
					for (int i = 0; i < files.length; i++) {
						String strFileName = files[i].getName();
						// Only .gif names go to the gif list; .jpg, .jpeg, .png and .bmp all go to
						// the photo list.
						if (strFileName.toLowerCase(Locale.getDefault()).endsWith(".gif")) {
							mListGif.add(files[i].getAbsolutePath());
						} else {
							mListPhoto.add(files[i].getAbsolutePath());
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.showToast(this, R.string.sdcard_not_avaibale);
		}
	}

	private void initViews() {
		// 初始化
		mFirstEnterPagerId = getFirstEnterPageId();
		mViewPager = (MyViewPager) findViewById(R.id.preview_view_pager);
		mTextTitle = (TextView) findViewById(R.id.preview_text_title);
		mBtnEdit = (Button) findViewById(R.id.preview_btn_edit);
		mTextSelect = (TextView) findViewById(R.id.preview_text_select);
		mTabGif = (TextView) findViewById(R.id.preview_tab_gif);
		mTabPhoto = (TextView) findViewById(R.id.preview_tab_photo);
		mTabCursor = (ImageView) findViewById(R.id.preview_tab_cursor);
		mBtnBack = findViewById(R.id.preview_btn_back);
		mLayoutTab = findViewById(R.id.preview_layout_tab);
		mBtnDelete = (Button) findViewById(R.id.preview_btn_delete);
		mLayoutBottom = (RelativeLayout) findViewById(R.id.preview_layout_bottom);

		// viewpager相关事件
		LayoutInflater mInflater = getLayoutInflater();
		View viewGif = mInflater
				.inflate(R.layout.preview_viewpager_item, null);
		mGridViewExtGif = (GridViewExt) viewGif
				.findViewById(R.id.preview_viewpager_item_gridview);
		mLayoutMore = (RelativeLayout) viewGif
				.findViewById(R.id.preview_viewpager_item_layout_more);
		// The "more" panel exists only on the gif page; switchEditMode hides it while editing and
		// shows it again afterwards.
		mLayoutMore.setVisibility(View.VISIBLE);

		View viewPhoto = mInflater.inflate(R.layout.preview_viewpager_item,
				null);
		mGridViewExtPhoto = (GridViewExt) viewPhoto
				.findViewById(R.id.preview_viewpager_item_gridview);

		// Adding order fixes the page indices: gif is 0 and photo is 1, matching the tab ids and
		// the list selection used throughout.
		mGridViewList.add(viewGif);
		mGridViewList.add(viewPhoto);

		// 更新pagerItem
		updateViewPagerItem();
		
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);

		mViewPager.setCurrentItem(mFirstEnterPagerId);
		// 初始化tab指针
		initTab(mFirstEnterPagerId);
		// In caller mode the edit button becomes a home button and a return label is shown; the
		// back button gets 1.5 times its width, e.g. 80 px becomes 80 * 3 / 2 = 120 px.
		if (mIsFromWeixin || mIsFromOtherApp || mIsFromQZone) {
			mBtnEdit.setText(getString(R.string.preview_btn_major));
			TextView tv = (TextView) findViewById(R.id.tvBacktoWeixin);
			tv.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnBack.getLayoutParams();
			params.width = params.width * 3 / 2;

			// Only the QZone and other-app cases replace the label text; with only mIsFromWeixin
			// set, the text from the layout stays.
			if (mIsFromQZone) {
				tv.setText(R.string.preview_btn_return_qzone);
			} else if (mIsFromOtherApp) {
				tv.setText(R.string.preview_btn_return);
			}
		}
		updateEditButton();
	}
	
	/**
	 * Returns 1 (photos) unless the photo-first extra is absent and a rule picks gifs. Other-app
	 * and QZone callers get page 0 only when there are gifs and no photos; all other launches get
	 * page 0 when there are gifs or no photos. E.g. with no files at all, a normal launch opens
	 * page 0 but an other-app launch opens page 1.
	 */
	private int getFirstEnterPageId(){
		int nPageId = 1;
		if (!mIsOpenPhotoTabFirst) {
			if (mIsFromOtherApp || mIsFromQZone) {
				if (mListGif.size() > 0 && mListPhoto.size() <= 0) {
					nPageId = 0;
				}
			} else {
				if (mListGif.size() > 0 || mListPhoto.size() <= 0) {
					nPageId = 0;
				}
			}
		}
		
		return nPageId;
	}
	
	private void handleIntentData(){
		// 接收请求的传过来的参数
		Intent intent = savedIntent;
		// A null intent leaves the static flags as the last instance set them.
		if (intent != null) {
			mIsFromWeixin = false;
			mIsFromQZone = false;
			mIsFromOtherApp = false;
			// Extras set flags first; the action checked below can then set another one in
			// addition.
			if (intent.getBooleanExtra("isFromWeixin", false)) {
				mIsFromWeixin = true;
			}
			if (intent.getBooleanExtra("isFromQZone", false)) {
				mIsFromQZone = true;
			}
			if (intent.getBooleanExtra("isFromOtherApp", false)) {
				mIsFromOtherApp = true;
			}
			
			String action = intent.getAction();
			if (action != null) {
				// A capture request is handled in the same mode as mIsFromWeixin, and its output
				// Uri is kept for returnToCaller.
				if (action
						.equalsIgnoreCase(MediaStore.ACTION_IMAGE_CAPTURE)) {
					mIsFromWeixin = true;
					if (intent.getExtras() != null) {
						mExtraOutput = (Uri) intent.getExtras().get(
								MediaStore.EXTRA_OUTPUT);
					}
					AnalysisAdapter.getInstance().reportEvent(
							PreviewActivity.this, "stat_open_from_wx");
				} else if (action
						.equalsIgnoreCase(Intent.ACTION_GET_CONTENT)
						|| action.equalsIgnoreCase(Intent.ACTION_PICK)) {
					mIsFromOtherApp = true;
					AnalysisAdapter.getInstance().reportEvent(
							PreviewActivity.this, "stat_open_from_other");

				} else if (action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
					mIsFromQZone = true;
					AnalysisAdapter.getInstance().reportEvent(
							PreviewActivity.this, "stat_open_from_qzone");
				}
				
				// These callers have nothing to pick when both lists are empty, so they are sent
				// to the home screen instead.
				if ((mIsFromWeixin || mIsFromQZone)) {
					if (mListGif.size() <= 0 && mListPhoto.size() <= 0) {
						startHomePageAndFinish();
					}
				}
			}

			mIsOpenPhotoTabFirst = intent.getBooleanExtra(
					EXTRA_KEY_OPEN_PHOTO_FIRST, false);
		}
	}
	
	/**
	 * Needs mGridAdapterGif to be non-null; the adapter also serves as the grid's moving-state
	 * listener.
	 */
	private void initPicsGridViewGif() {
		mGridAdapterGif.setGridViewEx(mGridViewExtGif);

		mGridViewExtGif.setAdapter(mGridAdapterGif);
		mGridViewExtGif.setOnMovingStateChangedListener(mGridAdapterGif);
		mGridViewExtGif
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// In caller mode a tap opens SharePicDialog with the whole list, the
						// tapped position and mHandler.
						if (mIsFromWeixin || mIsFromOtherApp
								|| mIsFromQZone) {
							SharePicDialog dialog = new SharePicDialog(
									PreviewActivity.this, mListGif,
									mHandler, position);
							dialog.show();
						} else {
							if (mIsEditing) {
								// Taps are ignored while a delete is running, since the index list
								// is then being turned into paths and cleared.
								if (!mIsDeletingFile) {
									Integer nSelectedIndex = position;
									if (mListGifSelected
											.contains(nSelectedIndex)) {
										// nSelectedIndex is an Integer, so this removes that value
										// rather than the element at that position; e.g. with [5,
										// 2] selected, tapping item 2 leaves [5].
										mListGifSelected
												.remove(nSelectedIndex);
									} else {
										mListGifSelected
												.add(nSelectedIndex);
									}
									mGridAdapterGif
											.setSelectable(true);
									mGridAdapterGif
											.changeSelectStatus(nSelectedIndex);
									mGridAdapterGif
											.notifyDataSetChanged();

									updateSelectedCount();
									enableButton(
											mBtnDelete,
											mListGifSelected.size() > 0);
								}
							} else {
								ShareEmotionDialog dialog = new ShareEmotionDialog(
										PreviewActivity.this, mListGif,
										position, false);
								dialog.show();
							}
						}
					}
				});

		// set view
		int nScreenWidth = getScreenWidth();
		// Three square columns share the width left after 24 dp of spacing; e.g. a 1080 px screen
		// with 72 px of spacing gives (1080 - 72) / 3 = 336 px items.
		int nSpaceWidth = Util.dip2px(this, 24);
		int nItemWidth = (nScreenWidth - nSpaceWidth) / 3;
		mGridAdapterGif.setItemSize(nItemWidth, nItemWidth);
		mGridAdapterGif.setItemBackgroundColor(getResources().getColor(android.R.color.white));
		mGridAdapterGif.setItemPadding(Util.dip2px(this, 15));
	}

	private void initPicsGridViewPhoto() {
		mGridAdapterPhoto.setGridViewEx(mGridViewExtPhoto);

		mGridViewExtPhoto.setAdapter(mGridAdapterPhoto);
		mGridViewExtPhoto
				.setOnMovingStateChangedListener(mGridAdapterPhoto);
		mGridViewExtPhoto
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// In every caller mode the tapped photo path goes through mHandler in the
						// same way.
						if (mIsFromWeixin) {
							deliverToHandler(mListPhoto.get(position));
						} else if (mIsFromOtherApp) {
							deliverToHandler(mListPhoto.get(position));
						} else if (mIsFromQZone) {
							deliverToHandler(mListPhoto.get(position));
						} else {
							if (mIsEditing) {
								if (!mIsDeletingFile) {
									Integer nSelectedIndex = position;
									if (mListPhotoSelected
											.contains(nSelectedIndex)) {
										mListPhotoSelected
												.remove(nSelectedIndex);
									} else {
										mListPhotoSelected
												.add(nSelectedIndex);
									}
									mGridAdapterPhoto
											.setSelectable(true);
									mGridAdapterPhoto
											.changeSelectStatus(nSelectedIndex);
									mGridAdapterPhoto
											.notifyDataSetChanged();

									updateSelectedCount();
									enableButton(mBtnDelete, mListPhotoSelected.size() > 0);
								}
							} else {
								// Outside edit mode the full list and tapped position go to
								// PhotoPreviewActivity; paths deleted there come back in
								// onActivityResult.
								String[] array = new String[mListPhoto
										.size()];
								mListPhoto.toArray(array);

								Intent photoPreviewIntent = new Intent(
										PreviewActivity.this,
										PhotoPreviewActivity.class);
								photoPreviewIntent.putExtra(
										"photo_preview_extra_position",
										position);
								photoPreviewIntent.putExtra(
										"photo_preview_extra_list",
										array);

								startActivityForResult(
										photoPreviewIntent,
										REQUEST_CODE_FOR_PHOTO_PREVIEW);
								overridePendingTransition(
										R.anim.slide_left_in,
										R.anim.slide_left_out);
							}
						}
					}
				});

		int nScreenWidth = getScreenWidth();
		int nSpaceWidth = Util.dip2px(this, 24);
		// Photo cells are 3:4 portrait; with a width of 336.0 px the height is 448 px, both
		// truncated to int.
		float fItemWidth = (nScreenWidth - nSpaceWidth) / 3.0f;
		mGridAdapterPhoto.setItemSize((int) fItemWidth,
				(int) (fItemWidth * 4 / 3));
	}

	/**
	 * Posting the path rather than calling notifyCaptureResult directly defers it to a later turn
	 * of the handler's loop.
	 */
	private void deliverToHandler(String fileName) {
		Message msg = mHandler.obtainMessage();
		msg.what = 0;
		msg.obj = fileName;
		mHandler.sendMessage(msg);
	}

	protected void onResume() {
		super.onResume();
		// 重新初始化GridView
		if (mGridAdapterGif == null && mFirstEnterPagerId == 0
				&& mListGif.size() > 0) {
			mGridAdapterGif = new SDPicGridAdapter(this, mListGif);
			initPicsGridViewGif();
		} else if (mGridAdapterPhoto == null && mFirstEnterPagerId == 1
				&& mListPhoto.size() > 0) {
			mGridAdapterPhoto = new SDPicGridAdapter(this, mListPhoto);
			initPicsGridViewPhoto();
		}

		if (mIsReloadImages) {
			reloadImagesToGridView();
		}
		
		// Unregistering first keeps repeated onResume calls from registering the same receiver
		// twice.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent_capture_result");
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver,
				intentFilter);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
		// Releases the grid bitmaps while the activity is hidden; recycleBitmapsFromGridView sets
		// mIsReloadImages so the next onResume redraws them.
		recycleBitmapsFromGridView();
	}

	protected void onDestroy() {
		// Adapter executors are shut down only here, after the bitmaps are released; onStop only
		// clears threads.
		recycleBitmapsFromGridView();

		if (mGridAdapterGif != null) {
			mGridAdapterGif.clearExecutorService();
		}
		if (mGridAdapterPhoto != null) {
			mGridAdapterPhoto.clearExecutorService();
		}
		
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_FOR_PHOTO_PREVIEW:
			// 1表示在大图预览中删除了图片
			if (resultCode == 1 && data != null) {
				String[] arrayDeleted = data
						.getStringArrayExtra("photo_preview_extra_list_deleted");
				if (arrayDeleted != null && arrayDeleted.length > 0) {
					for (int i = 0; i < arrayDeleted.length; i++) {
						// Deleted paths are removed from mListPhoto itself, which the photo
						// adapter also holds.
						if (mListPhoto.contains(arrayDeleted[i])) {
							mListPhoto.remove(arrayDeleted[i]);
						}
					}

					if (mGridAdapterGif != null) {
						mGridAdapterGif.setData(mListGif);
					}
					if (mGridAdapterPhoto != null) {
						mGridAdapterPhoto.setData(mListPhoto);
						mGridAdapterPhoto.notifyDataSetChanged();
					}

					// The placeholders and edit button only change when a list has become empty.
					if (mListGif.size() <= 0 || mListPhoto.size() <= 0) {
						updateViewPagerItem();
						updateEditButton();
					}

					// mGridAdapterPhoto is non-null here: this request code is only sent from the
					// photo grid's click listener, which is set after that adapter exists.
					for (int i = 0; i < arrayDeleted.length; i++) {
						mGridAdapterPhoto
								.clearImageCache(arrayDeleted[i]);
					}
					mIsReloadImages = true;
				}
			}
			break;
		default:
			break;
		}
	}

	// ------------- tab相关 --------------

	private void initTab(int nFirsetPageId) {
		// The cursor spans half the screen; for the photo page a 1 ms fill-after translation jumps
		// it to the right half, e.g. 540 px on a 1080 px screen.
		int nScreenWidth = getScreenWidth();
		ViewGroup.LayoutParams mParams = mTabCursor.getLayoutParams();
		mParams.width = nScreenWidth / 2;
		mTabCursor.setLayoutParams(mParams);

		if (nFirsetPageId == 1) {
			TranslateAnimation anim = new TranslateAnimation(0, nScreenWidth / 2, 0, 0);
			anim.setFillAfter(true);
			anim.setDuration(1);
			mTabCursor.startAnimation(anim);

			mTabGif.setPressed(false);
			mTabPhoto.setPressed(true);
		} else {
			mTabGif.setPressed(true);
			mTabPhoto.setPressed(false);
		}
	}

	private void updateTab(int nPageFrom, int nPageTo) {
		// The selected tab text is white and the other grey; the cursor slides by its own width in
		// 300 ms, and nothing moves when from and to are equal.
		mTabGif.setTextColor(nPageTo == 0 ? getResources().getColor(android.R.color.white) : 0xff939495);
		mTabPhoto.setTextColor(nPageTo == 0 ? 0xff939495 : getResources().getColor(android.R.color.white));

		TranslateAnimation anim = null;
		if (nPageFrom != nPageTo) {
			if (nPageTo == 0) {
				anim = new TranslateAnimation(mTabCursor.getWidth(), 0, 0, 0);
			} else {
				anim = new TranslateAnimation(0, mTabCursor.getWidth(), 0, 0);
			}
			anim.setFillAfter(true);
			anim.setDuration(300);
			mTabCursor.startAnimation(anim);
		}
	}

	/**
	 * With only two pages the previous page is always the other one, hence position == 0 ? 1 : 0
	 * as the from argument.
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			updateTab(position == 0 ? 1 : 0, position);
			// Lazily creates the adapter of the page just shown if it has files and none exists
			// yet.
			if (position == 1 && mGridAdapterPhoto == null
					&& mListPhoto.size() > 0) {
				mGridAdapterPhoto = new SDPicGridAdapter(
						PreviewActivity.this, mListPhoto);
				initPicsGridViewPhoto();
			} else if (position == 0 && mGridAdapterGif == null
					&& mListGif.size() > 0) {
				mGridAdapterGif = new SDPicGridAdapter(PreviewActivity.this, mListGif);
				initPicsGridViewGif();
			}
			updateSelectedCount();
			updateEditButton();
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
			mViewPageScrollState = state;
		}
	};

	/**
	 * Caller mode leaves the button alone, since it then acts as a home button; otherwise Edit is
	 * disabled when the current page's list is empty.
	 */
	private void updateEditButton() {
		if (mIsFromOtherApp || mIsFromWeixin || mIsFromQZone) {
			return;
		}
		boolean bEnableButton = true;
		int nPageNo = mViewPager.getCurrentItem();
		if (nPageNo == 0 && mListGif.size() <= 0) {
			bEnableButton = false;
		} else if (nPageNo == 1 && mListPhoto.size() <= 0) {
			bEnableButton = false;
		}
		enableButton(mBtnEdit, bEnableButton);
	}

	private void reloadImagesToGridView() {
		mIsReloadImages = false;
		if (mGridAdapterGif != null) {
			mGridAdapterGif.notifyDataSetChanged();
		}
		if (mGridAdapterPhoto != null) {
			mGridAdapterPhoto.notifyDataSetChanged();
		}
	}

	/**
	 * Stops loader threads, resets each visible cell to the loading image so it reloads, then
	 * drops the cached bitmaps for every path in both lists.
	 */
	private void recycleBitmapsFromGridView() {
		if (mGridAdapterGif != null) {
			mGridAdapterGif.clearThreads();
		}
		if (mGridAdapterPhoto != null) {
			mGridAdapterPhoto.clearThreads();
		}
		setDefaultImageToGridView(mGridViewExtGif);
		setDefaultImageToGridView(mGridViewExtPhoto);

		if (mGridAdapterGif != null) {
			mGridAdapterGif.clearImageCache(mListGif);
		}
		if (mGridAdapterPhoto != null) {
			mGridAdapterPhoto.clearImageCache(mListPhoto);
		}
		mIsReloadImages = true;
	}

	@SuppressWarnings("rawtypes")
	private void setDefaultImageToGridView(GridViewExt gridView) {
		// Each grid child is expected to be a ViewGroup holding a jigsaw_pic ImageView; clearing
		// the holder's flag makes the adapter load the image again.
		if (gridView != null) {
			for (int i = 0; i < gridView.getChildCount(); i++) {
				ViewGroup viewGroup = (ViewGroup) gridView.getChildAt(i);
				((ImageView) viewGroup.findViewById(R.id.jigsaw_pic))
						.setImageResource(R.drawable.bg_loading);
				SelectPicViewHolder viewHolder = (SelectPicViewHolder) viewGroup
						.getTag();
				if (viewHolder != null) {
					viewHolder.setInitPiced(false);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_btn_back:
			onBackPressed();
			break;
		case R.id.preview_btn_edit:
			// In caller mode this button leads home rather than into edit mode.
			if (mIsFromWeixin || mIsFromOtherApp || mIsFromQZone) {
				startHomePageAndFinish();
				AnalysisAdapter.getInstance().reportEvent(PreviewActivity.this,
						"stat_to_index");
			} else {
				if (mViewPageScrollState == 0) {
					mIsEditing = !mIsEditing;
					switchEditMode(mIsEditing);
				}
			}
			break;
		case R.id.preview_tab_gif:
			if (mViewPager.getCurrentItem() != 0) {
				// The tab is highlighted at once; the smooth page change then fires onPageSelected
				// for the rest of the update.
				updateTab(1, 0);
				mViewPager.setCurrentItem(0, true);
			}
			break;
		case R.id.preview_tab_photo:
			if (mViewPager.getCurrentItem() != 1) {
				updateTab(0, 1);
				mViewPager.setCurrentItem(1, true);
			}
			break;
		case R.id.preview_btn_delete:
			deleteFilesSelected();
			break;
		// Opens the help page in WebkitActivity without its bar and stores 3 under the same
		// preference key that the receiver writes.
		case R.id.preview_viewpager_item_btn_more:
			BaseApp baseApp = (BaseApp) getApplication();
			PreferenceStore mPreference = baseApp.getPreferenceStore();
			AnalysisAdapter.getInstance().reportEvent(PreviewActivity.this, "stat_demoji_key");
			Intent helpIntent = new Intent(PreviewActivity.this,
					WebkitActivity.class);
			helpIntent.putExtra("title", "窍门");
			helpIntent
					.putExtra(
							"url",
							"http://pics.example/mobile/simple/emoji_instruction.html?version=1.6");
			helpIntent.putExtra("display_bar", false);
			PreviewActivity.this.gotoActivity(helpIntent);
			mPreference.putLong(
					"pref_show_wx_dialog_times", 3l);
			break;
		default:
			break;
		}
	}

	public void onBackPressed() {
		// 从其它应用进入时，通过广播退出
		if(mIsFromWeixin | mIsFromQZone | mIsFromOtherApp){
			LocalBroadcastManager.getInstance(getApplicationContext()).
			sendBroadcast(new Intent("com.tencent.qqpicshow.exit"));
		}else {
            super.onBackPressed();
        }
	}

	/**
	 * For each page: a non-empty list shows the grid and removes the placeholder; an empty list
	 * hides the grid (INVISIBLE, keeping its space) and shows the placeholder.
	 */
	private void updateViewPagerItem() {
		View view = mGridViewList
				.get(0)
				.findViewById(
						R.id.preview_viewpager_item_gridview);
		view.setVisibility(mListGif.size() > 0 ? View.VISIBLE : View.INVISIBLE);
		view = mGridViewList
				.get(0)
				.findViewById(
						R.id.preview_viewpager_item_empty);
		view.setVisibility(mListGif.size() > 0 ? View.GONE : View.VISIBLE);
		view = mGridViewList
				.get(1)
				.findViewById(
						R.id.preview_viewpager_item_gridview);
		view.setVisibility(mListPhoto.size() > 0 ? View.VISIBLE : View.INVISIBLE);
		view = mGridViewList
				.get(1)
				.findViewById(
						R.id.preview_viewpager_item_empty);
		view.setVisibility(mListPhoto.size() > 0 ? View.GONE : View.VISIBLE);
	}

	private void deleteFilesSelected() {
		// One delete at a time; mIsDeletingFile is cleared only by the UI-thread runnable at the
		// end.
		if (!mIsDeletingFile) {
			final int nPageNo = mViewPager.getCurrentItem();
			final ArrayList<Integer> listSelectedCheck;
			if (nPageNo == 0) {
				listSelectedCheck = mListGifSelected;
			} else {
				listSelectedCheck = mListPhotoSelected;
			}

			// An empty selection only shows a toast and starts nothing.
			if (listSelectedCheck.size() <= 0) {
				ViewUtil.showToast(this,
						R.string.preview_text_please_select_files);
			} else {
				mIsDeletingFile = true;

				// Positions are turned into paths before the thread starts, because the list
				// positions shift as soon as entries are removed.
				ArrayList<String> listFile = new ArrayList<String>();
				for (int i = 0; i < listSelectedCheck.size(); i++) {
					listFile.add(nPageNo == 0 ? mListGif
							.get(listSelectedCheck.get(i))
							: mListPhoto.get(listSelectedCheck.get(i)));
				}

				final ArrayList<String> listFileFinal = listFile;

				AnalysisAdapter.getInstance().reportEvent(
						PreviewActivity.this, "stat_work_delete");

				new Thread(new Runnable() {

					@Override
					public void run() {
						String strInfo;
						// Progress reads from 0 up to the total, e.g. 0/3, 1/3, 2/3, 3/3, with a
						// 10 ms pause after each file.
						strInfo = String.format(getString(R.string.preview_text_delete_file), 0, listFileFinal.size());
						showLoadingView(strInfo);
						// A file still on disk after a failed delete keeps its path in the list
						// below.
						for (int i = 0; i < listFileFinal.size(); i++) {
							try {
								File file = new File(listFileFinal.get(i));
								file.delete();
								strInfo = String.format(getString(R.string.preview_text_delete_file), i + 1, listFileFinal.size()); 
								showLoadingView(strInfo);
								Thread.sleep(10);
							} catch (Exception e) {
							}
						}
						dismissLoadingView();
						// Whether each file still exists decides the removal, rather than the
						// return value of delete().
						for (int i = 0; i < listFileFinal.size(); i++) {
							if (new File(listFileFinal.get(i)).exists()) {
								continue;
							}
							if (nPageNo == 0) {
								mListGif.remove(listFileFinal.get(i));
							} else {
								mListPhoto.remove(listFileFinal.get(i));
							}
						}
						// The selection is cleared whatever the outcome, since its positions no
						// longer match the shrunken list.
						if (nPageNo == 0) {
							mListGifSelected.clear();
						} else {
							mListPhotoSelected.clear();
						}
						// Adapter and view updates are posted to the UI thread; the delete button
						// stays disabled because the selection is now empty.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mCenterTips.showSuccess(getString(R.string.preview_text_delete_file_finish));
									
								if (nPageNo == 0) {
									mGridAdapterGif
											.clearAllSelectedStatus();
									mGridAdapterGif.setData(mListGif);
									mGridAdapterGif
											.notifyDataSetChanged();
									if (mListGif.size() <= 0) {
										updateViewPagerItem();
									}
								} else {
									mGridAdapterPhoto
											.clearAllSelectedStatus();
									mGridAdapterPhoto
											.setData(mListPhoto);
									mGridAdapterPhoto
											.notifyDataSetChanged();
									if (mListPhoto.size() <= 0) {
										updateViewPagerItem();
									}
								}
								updateSelectedCount();
								enableButton(mBtnDelete, false);
								mIsDeletingFile = false;
							}
						});
						
						// Cached bitmaps of the deleted paths are dropped from the worker thread
						// once the UI update has been posted.
						if (nPageNo == 0) {
							mGridAdapterGif
									.clearImageCache(listFileFinal);
						} else {
							mGridAdapterPhoto
									.clearImageCache(listFileFinal);
						}
					}
				}).start();
			}
		}
	}

	private void switchEditMode(boolean bIsEditing) {
		// Entering edit mode hides navigation and tabs and stops swiping, so a selection always
		// belongs to a single page; leaving it clears every selection on both adapters and lists.
		if (bIsEditing) {
			mLayoutMore.setVisibility(View.GONE);
			mLayoutBottom.setVisibility(View.VISIBLE);
			mViewPager.enableScrollPager(false);
			mBtnBack.setVisibility(View.GONE);
			mLayoutTab.setVisibility(View.GONE);
			mBtnEdit.setText(R.string.preview_btn_cancel);
			mTextTitle.setText(R.string.preview_text_select);
			if (mGridAdapterGif != null) {
				mGridAdapterGif.setSelectable(true);
				mGridAdapterGif.notifyDataSetChanged();
			}
			if (mGridAdapterPhoto != null) {
				mGridAdapterPhoto.setSelectable(true);
				mGridAdapterPhoto.notifyDataSetChanged();
			}

			updateSelectedCount();
			enableButton(mBtnDelete, false);
		} else {
			mLayoutMore.setVisibility(View.VISIBLE);
			mLayoutBottom.setVisibility(View.GONE);
			mViewPager.enableScrollPager(true);
			mBtnBack.setVisibility(View.VISIBLE);
			mLayoutTab.setVisibility(View.VISIBLE);
			mBtnEdit.setText(R.string.preview_btn_edit);
			mTextTitle.setText(R.string.preview_text_title);
			if (mGridAdapterGif != null) {
				mGridAdapterGif.clearAllSelectedStatus();
				mGridAdapterGif.setSelectable(false);
				mGridAdapterGif.notifyDataSetChanged();
				mListGifSelected.clear();
			}
			if (mGridAdapterPhoto != null) {
				mGridAdapterPhoto.clearAllSelectedStatus();
				mGridAdapterPhoto.setSelectable(false);
				mGridAdapterPhoto.notifyDataSetChanged();
				mListPhotoSelected.clear();
			}

			updateEditButton();
		}
	}

	/**
	 * A disabled button is drawn at half alpha with grey text, and an enabled one at full alpha
	 * with white text.
	 */
	private void enableButton(Button button, boolean bEnable) {
		if (button != null) {
			button.setEnabled(bEnable);
			Util.setViewBgAlpha(button, bEnable ? 1 : 0.5f);
			button.setTextColor(bEnable ? 0xffffffff : 0xff939495);
		}
	}

	private void updateSelectedCount() {
		// Does nothing outside edit mode; otherwise shows the current page's selection count and
		// enables Delete only when it is above zero.
		if (mIsEditing) {
			String strSelectCount;
			if (mViewPager.getCurrentItem() == 0) {
				strSelectCount = String.format(getString(R.string.preview_text_select_expression), mListGifSelected.size());
			} else {
				strSelectCount = String.format(getString(R.string.preview_text_select_photo), mListPhotoSelected.size());
			}
			mTextSelect.setText(strSelectCount);

			boolean bEnable;
			if (mViewPager.getCurrentItem() == 0) {
				bEnable = mListGifSelected.size() > 0;
			} else {
				bEnable = mListPhotoSelected.size() > 0;
			}
			enableButton(mBtnDelete, bEnable);
		}
	}

	/**
	 * Opens MajorActivity with FLAG_ACTIVITY_CLEAR_TOP and passes only the first set flag, checked
	 * in the order Weixin, QZone, other app.
	 */
	private void startHomePageAndFinish() {
		Intent intent = new Intent();
		intent.setClass(PreviewActivity.this, MajorActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (mIsFromWeixin) {
			intent.putExtra("IsFromWeixin", true);
		} else if (mIsFromQZone) {
			intent.putExtra("IsFromQZone", true);
		} else if (mIsFromOtherApp) {
			intent.putExtra("IsFromOtherApp", true);
		}
		startActivity(intent);
	}

	private void deliverToOtherApp(String strFileName) {
		File file = new File(strFileName);
		Intent data = new Intent();
		data.setData(Uri.fromFile(file));
		setResult(RESULT_OK, data);
		finish();
	}

	private void returnToCaller(String path) {
		AnalysisAdapter.getInstance().reportEvent(PreviewActivity.this,
				"stat_share_from_wx");
		// Attaches a 96x96 thumbnail as "data"; with an output Uri the file is copied there only
		// if its canonical path lies outside the app's data directory, otherwise the file's Uri is
		// returned as "output".
		File source = new File(path);
		Bitmap bitmap = BitmapUtil.getBitmapFromFile(source, 96, 96, false);
		Intent result = new Intent();
		result.putExtra("data", bitmap);
		if (mExtraOutput != null) {
			File dest = new File(mExtraOutput.getPath());
			if (isOutsideDataDir(dest)) {
				FileUtil.copyFile(source, dest);
			} else {
				TSLog.e("returnToCaller: output path not allowed");
			}
		} else {
			result.putExtra("output", Uri.fromFile(source));
		}
		// After setting the result, the app-wide exit broadcast is sent and onExitBroadcast runs.
		setResult(RESULT_OK, result);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                new Intent("com.tencent.qqpicshow.exit"));
		onExitBroadcast();
	}

	private void sendToQzone(String path) {
		CallbackManager qqcb = new CallbackManager(PreviewActivity.this);
		// A non-zero return is logged as a failure; the activity finishes in both cases.
		int retval = qqcb.sendTextAndImagePath("", path);
		if (retval != 0) {
			// fail
			TSLog.e("sendToQzone failed");
		} else {
			AnalysisAdapter.getInstance().reportEvent(PreviewActivity.this,
					"stat_share_from_qzone");
		}
		finish();
	}

	private boolean isOutsideDataDir(File file) {
		try {
			// Canonical paths resolve ".." parts and links before comparing; adding the separator
			// means that, with data dir "/d/app", "/d/app2/x" counts as outside while
			// "/d/app/files/x" counts as inside.
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return !path.equals(dataDir) && !path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// If a path cannot be resolved it is treated as inside, so no copy is made.
			return false;
		}
	}

	/**
	 * Returns the default display's width in pixels, used for grid item sizes and the tab cursor
	 * width.
	 */
	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.widthPixels;
	}

}
