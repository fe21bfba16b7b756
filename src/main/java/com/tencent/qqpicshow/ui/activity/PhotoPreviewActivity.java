/*
 * Shows image files, whose paths arrive as an intent string array, in a pager. Each page's bitmap
 * is decoded on a three-thread pool, and tapping a page opens it in a full-screen zoom view. Pages
 * are cached as PhotoItem entries matched by path hash: the adapter creates or reuses them and
 * frees their bitmaps when pages are destroyed. Deleting removes the file, records its path,
 * rebuilds the pager and, once the list is empty, switches to an empty screen whose delete button
 * opens MajorActivity. On back, the recorded paths go to the caller with a result code saying
 * whether anything was deleted.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ui.dialog.AbstractDialog;
import com.tencent.qqpicshow.ui.dialog.CAlertDialog;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.view.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 照片预览界面
 */
public class PhotoPreviewActivity extends BaseActivity implements OnClickListener
{
	/** intent extra key。数组集合 */
	public static final String EXTRA_KEY_LIST = "photo_preview_extra_list";

	/** intent extra key。被删除的数组集合 */
	public static final String EXTRA_KEY_LIST_DELETED = "photo_preview_extra_list_deleted";

	/** intent extra key。position */
	public static final String EXTRA_KEY_POSITION = "photo_preview_extra_position";

	/** result code */
	public static final int RESULT_CODE_DATA_CHANGED = 1;

	/** result code */
	public static final int RESULT_CODE_DATA_NOCHANGED = 0;

	/** 文字标题 */
	private TextView mTextTitle;

	/** 缩放图层 */
	private TouchImageView mTouchImageView;

	/** 空界面 */
	private View mViewEmpty;

	/** 分享按钮 */
	private View mViewShare;

	/** 删除按钮 */
	private ImageView mBtnDelete;

	/** ViewPager */
	private ViewPager mViewPager;

	/** list.数据集合 */
	private java.util.ArrayList<String> mListPhotos = new java.util.ArrayList<String>();

	/** list.被删除的数据集合 */
	private java.util.ArrayList<String> mListPhotosDeleted = new java.util.ArrayList<String>();

	/** Extra. */
	private int mExtraPosition;

	/** 线程池 */
	private ExecutorService mThreadPool = Executors.newFixedThreadPool(3);

	/** 数组缓存 */
	private java.util.ArrayList<PhotoItem> mPhotoItems = new java.util.ArrayList<PhotoItem>();

	/** 点击图片的回调事件 */
	OnClickListener mImageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Taps are ignored while the delete confirmation is open, so the zoom view cannot come
			// up behind the dialog.
			if (mDeleteDialog != null && mDeleteDialog.isShowing())
				return;

			// The cast holds because this listener is attached only to PhotoItem image views, in
			// the PhotoItem constructor; the zoom view shows whatever drawable the page holds,
			// including the failure image.
			ImageView view = (ImageView) v;
			mTouchImageView.setImageDrawable(view.getDrawable());
			mTouchImageView.setVisibility(View.VISIBLE);
		}
	};

	/** PagerAdapter */
	private PagerAdapter mPagerAdapter = new PagerAdapter()
	{
		@Override
		public int getCount()
		{
			return mListPhotos != null ? mListPhotos.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// A position past the end can arrive after a delete has shortened mListPhotos; the
			// view is then only removed, and the cache is left alone.
			if (position >= mListPhotos.size() || position < 0) {
				if (container != null) {
					container.removeView((View) object);
				}
				return;
			}

			PhotoItem item = PhotoItem.findItem(mPhotoItems, mListPhotos.get(position));
			if (item == null)
				return;

			if (container != null) {
				container.removeView(item.mImageView);
			}

			// Recycles the bitmap and resets the item to idle, so a later instantiateItem decodes
			// it again; the PhotoItem itself stays in mPhotoItems.
			PhotoItem.destoryItemBitmap(item);
		}

		@Override
		public int getItemPosition(Object object)
		{
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Reusing the cached item gives each path a single ImageView across page recreations.
			PhotoItem item = PhotoItem.findItem(mPhotoItems, mListPhotos.get(position));
			if (item == null) {
				item = new PhotoItem(PhotoPreviewActivity.this, mListPhotos.get(position));
				mPhotoItems.add(item);
			}

			// loadImage returns at once unless the item is idle, so a page already loading or
			// loaded is not decoded twice.
			loadImage(item);
			container.addView(item.mImageView);
			return item.mImageView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_photo);

		// data initialization
		initData();

		// initialize widgets
		initViews();
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		final Intent intent = savedIntent;
		if (intent != null) {
			// The position defaults to 0, and a missing list leaves mListPhotos empty, which
			// initViews turns into empty mode.
			mExtraPosition = intent.getIntExtra(EXTRA_KEY_POSITION, 0);
			String ret[] = intent.getStringArrayExtra(EXTRA_KEY_LIST);
			if (ret != null) {
				for (int i = 0; i < ret.length; i++) {
					mListPhotos.add(ret[i]);
				}
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews()
	{
		mBtnDelete = (ImageView) findViewById(R.id.preview_photo_btn_delete);
		mViewShare = findViewById(R.id.preview_photo_btn_share);
		mViewEmpty = findViewById(R.id.preview_photo_layout_empty);
		mTouchImageView = (TouchImageView) findViewById(R.id.preview_photo_touchimageview);
		mViewPager = (ViewPager) findViewById(R.id.preview_photo_viewpager);
		mTextTitle = (TextView) findViewById(R.id.preview_photo_text_title);

		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mViewPager.setCurrentItem(mExtraPosition);

		if (mListPhotos.size() <= 0)
			switchToEmptyMode();

		updateTitle();
	}

	@Override
	protected void onDestroy()
	{
		// Queued load tasks are dropped before the bitmaps are recycled and the cache is cleared.
		mThreadPool.shutdownNow();
		PhotoItem.destoryAllItems(mPhotoItems);

		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed()
	{
		// Back first closes the zoom view; only a second back leaves the activity with a result.
		if (mTouchImageView.getVisibility() == View.VISIBLE) {
			dismissTouchImageVew();
		}
		else {
			if (mListPhotosDeleted.size() <= 0) {
				setResult(RESULT_CODE_DATA_NOCHANGED);
			}
			else {
				String ret[] = new String[mListPhotosDeleted.size()];
				mListPhotosDeleted.toArray(ret);
				Intent intent = new Intent();
				intent.putExtra(EXTRA_KEY_LIST_DELETED, ret);
				setResult(RESULT_CODE_DATA_CHANGED, intent);

			}

			super.onBackPressed();
		}
	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
        // Same guard as the image listener: no button acts while the delete confirmation is
        // showing.
        if (mDeleteDialog != null && mDeleteDialog.isShowing())
            return;

		switch (v.getId()) {
			case R.id.preview_photo_btn_back: // 返回
				onBackPressed();
				break;

			case R.id.preview_photo_btn_delete: // 删除
				// Delete is ignored while the zoom view is up, so the page being deleted is always
				// the one visible in the pager.
				if (mTouchImageView.getVisibility() != View.VISIBLE)
					onDeleteButtonClicked();
				break;

			case R.id.preview_photo_btn_share: // 分享照片
				Intent intent = new Intent(this, ShareEntranceActivity.class);
				intent.putExtra("selected_picfile", mListPhotos.get(mViewPager.getCurrentItem()));
				gotoActivity(intent);
				break;

			case R.id.preview_photo_touchimageview:
				dismissTouchImageVew();
				break;

			default:
				break;
		}
	}

	/**
	 * 删除按钮
	 */
	private void onDeleteButtonClicked()
	{
		// In empty mode the delete button shows the home icon and opens MajorActivity with
		// CLEAR_TOP instead of deleting.
		if (mListPhotos.size() <= 0) { // 跳转到个人空间

			Intent intent = new Intent();
			intent.setClass(this, MajorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			gotoActivity(intent);
		}
		else {
			CAlertDialog.Builder builder = new CAlertDialog.Builder(this);
			builder.setTitle(getString(R.string.delete));
			builder.setMessage(getString(R.string.confirm_delete_file));
			builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dismissTouchImageVew();

					AnalysisAdapter.getInstance().reportEvent(PhotoPreviewActivity.this, "stat_work_delete");

					// Example: with [a, b, c] on index 2, c is removed; 2 >= the new size 2, so
					// index 1 (b) is selected. On index 0 of [a, b], index 0, now b, stays
					// selected.
					int nPostion = mViewPager.getCurrentItem();
					// The path is recorded before the file is touched, and it is recorded whether
					// or not the delete succeeds.
					mListPhotosDeleted.add(mListPhotos.get(nPostion));

					// 删除文件
					try {
						File file = new File(mListPhotos.get(nPostion));
						file.delete();
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					// The bitmap is freed while the path is still in the list, because the lookup
					// needs it; the PhotoItem stays cached.
					PhotoItem.destoryItemBitmap(mPhotoItems, mListPhotos.get(nPostion));

					mListPhotos.remove(nPostion);
					// Removing all views and setting the adapter again makes the pager rebuild its
					// pages from the shortened list; the default getItemPosition would otherwise
					// keep the old pages in place.
					mViewPager.removeAllViews();
					mViewPager.setAdapter(mPagerAdapter);

					if (nPostion >= mListPhotos.size())
						mViewPager.setCurrentItem(mListPhotos.size() - 1);
					else
						mViewPager.setCurrentItem(nPostion);

					mPagerAdapter.notifyDataSetChanged();

					if (mListPhotos.size() <= 0) {
						switchToEmptyMode();
					}

					updateTitle();
					dialog.dismiss();
					// Clearing the field lifts the click guards that check mDeleteDialog.
					mDeleteDialog = null;
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					mDeleteDialog = null;
				}
			});
			mDeleteDialog = builder.create();
			mDeleteDialog.show();
		}
	}

	/**
	 * 隐藏大图模式
	 */
	private void dismissTouchImageVew()
	{
		mTouchImageView.setVisibility(View.GONE);
		// Drops the zoom view's reference to the page's image so it is not kept after closing.
		mTouchImageView.setImageBitmap(null);
		mTouchImageView.setImageDrawable(null);
	}

	/**
	 * 转为空界面
	 */
	private void switchToEmptyMode()
	{
		mViewEmpty.setVisibility(View.VISIBLE);
		// From here the delete button acts as a home button, as onDeleteButtonClicked checks the
		// empty list.
		mBtnDelete.setImageResource(R.drawable.home);
		mViewPager.setVisibility(View.GONE);
		mViewShare.setVisibility(View.GONE);
	}

	/**
	 * 更新标题
	 */
	private void updateTitle()
	{
		String strTitle;
		if (mListPhotos.size() <= 0) // 标题
		{
			strTitle = getString(R.string.preview_photo_text_myworks);
		}
		else {
			// The template gets a 1-based index and the total, e.g. index 0 of 5 photos gives 1
			// and 5.
			strTitle = String.format(getString(R.string.preview_photo_text_template), mViewPager.getCurrentItem() + 1, mListPhotos.size());
		}

		mTextTitle.setText(strTitle);
	}

	/** ViewPager回调事件 */
	private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position)
		{
			updateTitle();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	};

	/**
	 * 加载大图
	 */
	private void loadImage(final PhotoItem nItem)
	{
		// The state moves to loading here on the UI thread, before queuing, so a second
		// instantiateItem for the same item skips the decode.
		if (!nItem.isIdle()) {
			return;
		}
		nItem.mState = PhotoItem.IMAGE_STATE_LOADING;

		class LoadImageTask implements Runnable
		{
			@Override
			public void run()
			{
				if (nItem.mBitmap != null)
					return;
				nItem.mState = PhotoItem.IMAGE_STATE_LOADING;
				try {
					Options opts = new Options();
					// RGB_565 takes 2 bytes per pixel rather than 4 for ARGB_8888, halving decode
					// memory.
					opts.inPreferredConfig = Config.RGB_565;
					Bitmap bitmap = BitmapFactory.decodeFile(nItem.mFileName, opts);
					// If another decode already stored a bitmap for this item, the new one is
					// recycled so the item keeps only one.
					synchronized (nItem) {
						if (nItem.mBitmap == null)
							nItem.mBitmap = bitmap;
						else if (bitmap != null)
							bitmap.recycle();
					}
				}
				catch (OutOfMemoryError e) {
					// Out-of-memory is caught so a failed decode only leaves mBitmap null and
					// marks the item failed.
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				if (nItem.mBitmap != null) {
					nItem.mState = PhotoItem.IMAGE_STATE_SUCCESS;
				}
				else {
					nItem.mState = PhotoItem.IMAGE_STATE_FAILURE;
				}

				// View changes must run on the UI thread: a loaded bitmap is shown with
				// FIT_CENTER, otherwise the failure image.
				runOnUiThread(new Runnable() {
					public void run()
					{
						if (nItem.isSuccess()) {
							nItem.mImageView.setScaleType(ScaleType.FIT_CENTER);
							nItem.mImageView.setImageBitmap(nItem.mBitmap);
						}
						else {
							nItem.mImageView.setImageResource(R.drawable.bg_load_fail);
						}
					}
				});
			}
		}

		mThreadPool.execute(new LoadImageTask());
	}

	/**
	 * One cache entry per path, holding its view, bitmap and load state: IDLE -1, LOADING 1,
	 * SUCCESS 0, FAILURE -2; only IDLE allows a new load.
	 */
	private static class PhotoItem
	{
		public static final int IMAGE_STATE_IDLE = -1;
		public static final int IMAGE_STATE_SUCCESS = 0;
		public static final int IMAGE_STATE_FAILURE = -2;
		public static final int IMAGE_STATE_LOADING = 1;
		/** 文件名 */
		public String mFileName;
		/** 哈希值 */
		public int mHashCode;
		/** ImageView */
		public ImageView mImageView;
		/** Bitmap */
		public Bitmap mBitmap;
		/** mState */
		public int mState;

		/**
		 * 构造函数
		 * @param activity 父activity
		 * @param strFileName 文件名
		 */
		public PhotoItem(PhotoPreviewActivity activity, String strFileName) {
			mFileName = strFileName;
			mState = IMAGE_STATE_IDLE;
			mBitmap = null;
			// The hash is what findItem and destoryItemBitmap match on, so two paths with equal
			// hashes would share one entry.
			mHashCode = strFileName.hashCode();

			final int nPadding = Util.dip2px(activity, 6);
			mImageView = new ImageView(activity);
			// CENTER shows the placeholder unscaled until a loaded bitmap switches the view to
			// FIT_CENTER.
			mImageView.setScaleType(ScaleType.CENTER);
			mImageView.setPadding(nPadding, nPadding, nPadding, nPadding);
			mImageView.setOnClickListener(activity.mImageClickListener);
		}

		/**
		 * 查找匹配字段的子对象
		 * @param list 集合
		 * @param strFileName 文件名
		 * @return PhotoItem
		 */
		public static PhotoItem findItem(List<PhotoItem> list, String strFileName)
		{
			// A null or empty list or a null path gives null; otherwise the first entry with a
			// matching hash wins.
			if (list == null || strFileName == null || list.size() <= 0)
				return null;

			int nHashCode = strFileName.hashCode();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).mHashCode == nHashCode)
					return list.get(i);
			}

			return null;
		}

		/**
		 * 释放子对象的Bitmap。
		 * @param list 集合
		 * @param strFileName 文件名
		 */
		public static void destoryItemBitmap(List<PhotoItem> list, String strFileName)
		{
			if (list == null || strFileName == null || list.size() <= 0)
				return;

			int nHashCode = strFileName.hashCode();
			for (int i = 0; i < list.size(); i++) {
				// Every entry with the matching hash is freed, not only the first.
				if (list.get(i).mHashCode == nHashCode) {
					PhotoItem item = list.get(i);
					destoryItemBitmap(item);
				}
			}
		}

		/**
		 * 释放子对象的Bitmap。
		 * @param item PhotoItem
		 */
		public static void destoryItemBitmap(PhotoItem item)
		{
			if (item == null)
				return;

			// The view gets a transparent drawable before the recycle, so it never draws a
			// recycled bitmap.
			item.mImageView.setImageDrawable(new ColorDrawable(0)); // 透明颜色

			if (item.mBitmap != null && !item.mBitmap.isRecycled()) {
				item.mBitmap.recycle();
			}

			item.mBitmap = null;
			item.mState = IMAGE_STATE_IDLE;
		}

		/**
		 * 释放所有子对象的Bitmap。
		 * @param list PhotoItem
		 */
		public static void destoryAllItems(List<PhotoItem> list)
		{
			if (list == null || list.size() <= 0)
				return;

			for (int i = 0; i < list.size(); i++) {
				destoryItemBitmap(list.get(i));
			}

			// The list is cleared only after every bitmap has been freed.
			list.clear();
		}

		/**
		 * 是否加载成功
		 * @return boolean
		 */
		public boolean isSuccess()
		{
			return mState == IMAGE_STATE_SUCCESS;
		}

		/**
		 * 是否空闲状态
		 * @return boolean
		 */
		public boolean isIdle()
		{
			return mState == IMAGE_STATE_IDLE;
		}
	}

	/**
	 * Set while the delete confirmation exists and reset to null when either of its buttons is
	 * pressed; both click handlers check it.
	 */
	AbstractDialog mDeleteDialog;
}
