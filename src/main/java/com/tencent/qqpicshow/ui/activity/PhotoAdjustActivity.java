/*
 * Lets the user line up a photo under a face template with two eye markers, then saves the framed
 * region as a 600x800 PNG. onCreate builds the views and head-selection buttons through initUI,
 * sizes the toolbars, and loads the photo from the "tempfilename" extra in initData. The first
 * window focus posts message 0 to mHandler, which registers a layout listener. That listener runs
 * scaleBgImg to fit the photo and draw template and covers, then detectEye to move detected eyes
 * onto the markers. The center button renders and saves on a worker thread, and mHandler then
 * either returns the result or opens DEmojiActivity. mBitmap is recycled in onPause and reloaded
 * from path in onResume.
 */
package com.tencent.qqpicshow.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.qqface.QQFace;
import com.tencent.qqface.QQFaceNode;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.Head;
import com.tencent.qqpicshow.model.HeadManager;
import com.tencent.qqpicshow.model.ItemImageMsg;
import com.tencent.qqpicshow.ui.view.DressBgImageView;
import com.tencent.qqpicshow.ui.view.FaceSelectView;
import com.tencent.qqpicshow.ui.view.PhotoAdjustView;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.FileType;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdjustActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Codes sent from the save worker thread to mHandler; code 0 is used separately to start the
	 * layout pass.
	 */
	private static final int SAVE_SUCC = 500;
	private static final int SAVE_FAILED = 501;
	private PhotoAdjustView mDressBgImageView;
	private FaceSelectView mFaceSelectView;
	private ImageView mTopCoverImg;
	private ImageView mBottomCoverImg;
	private ImageView mLeftCoverImg;
	private ImageView mRightCoverImg;
	/**
	 * Forwarded to DEmojiActivity in the SAVE_SUCC bundle.
	 */
	private int mItemId = -1;
	private int mPackId = -1;

	private String mMaskUrl;
	/**
	 * Height of the picture area computed in initData from screen height minus toolbar heights.
	 */
	private int mPicHeight;

	private RelativeLayout loCameraTop;
	private RelativeLayout loCameraBottom;
	private RelativeLayout mEffectLayout;
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
	private ImageView mLeftEyeImg;
	private ImageView mRightEyeImg;
	/**
	 * Makes onWindowFocusChanged post the layout message only on the first focus change.
	 */
	private boolean mLoadItemSucceed;
	/**
	 * Taken from the "IsFromOtherApp" extra and passed on to DEmojiActivity.
	 */
	private boolean mCaptureFromOtherApp = false;

	/**
	 * Decoded photo used for display, face detection and saving; onPause recycles it and onResume
	 * reloads it from path.
	 */
	private Bitmap mBitmap;
	/**
	 * One bitmap shared by both eye markers; half its width and height is used to center markers
	 * on their coordinates.
	 */
	private Bitmap mEyeBitmap;

	private ImageView leftbtn;
	private Button centerbtn;
	private Button rightbtn;

	/**
	 * Output size of the saved PNG, a 3:4 ratio that matches the 600x800 space of the head eye
	 * coordinates used in addEye.
	 */
	private int mSaveWidth = 600;
	private int mSaveHeight = 800;
	/**
	 * Set after a successful save so that onResume dismisses the loading view when the user comes
	 * back.
	 */
	private boolean mFinishSave = false;

	private LinearLayout mFaceSelectBtnLayout;

	public static String ADAJUST_PIC_PATH = "adjust_pic_path";
	public static int DEMOTION_ADJUST_REQUEST = 113;

	private HeadManager mHeadManager = null;
	private List<Head> mHeadList;
	/**
	 * Index into mHeadList; it also equals the view id of the matching selection button.
	 */
	private int mCurHeadIndex = 0;
	/**
	 * Destination of the rendered PNG, set in initData under the temp storage path.
	 */
	private String adjustPicPath;
	/**
	 * Source image path, taken from the intent at first and replaced when the user picks another
	 * photo.
	 */
	private String path;

	/**
	 * All callbacks are empty, so state changes in the view trigger nothing here.
	 */
	private DressBgImageView.OnStateChangedListener mListener = new DressBgImageView.OnStateChangedListener()
	{
		@Override
		public void onUpdated(DressBgImageView dr, ItemImageMsg imageMsg)
		{
		}

		@Override
		public void onFinished(DressBgImageView dr)
		{

		}

		@Override
		public void onCanced(DressBgImageView dr)
		{

		}

		@Override
		public void onLongClicked(DressBgImageView dr)
		{

		}

	};

	/**
	 * Created on the main thread, so the save result and layout messages are handled on the UI
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Posted from onResume and from the first focus change to start the layout pass.
			case 0:
			{
				showBackground();
				break;
			}
			case SAVE_SUCC:
			{
				mDressBgImageView.updateReceiveTouchEvent(true);
				mFinishSave = true;
				if (!isFinishing())
				{
					// When dynamic_face_type is 1 the face path and head id go back to the caller
					// and the activity finishes; otherwise DEmojiActivity is started and this
					// activity stays underneath.
					if(getIntent().getIntExtra("dynamic_face_type", 0) == 1)
					{
						Intent intent = new Intent();
						intent.putExtra("intent_key_face_path", adjustPicPath);
						Log.i("tttestdev", "mCurHeadIndex = "+mCurHeadIndex);
						intent.putExtra("dynamic_select_facefeature_index", mHeadList.get(mCurHeadIndex).id);
						intent.putExtra("picdatatype", 1);
						setResult(HistoryFaceActivity.RESULT_CODE_FACE_PATH, intent);
						finish();
					}else{
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("currentsuite",mPackId);
						// The head id goes on the intent itself, not the bundle; putExtras merges
						// the bundle in, so both kinds of extras arrive.
						intent.putExtra("dynamic_select_facefeature_index", mHeadList.get(mCurHeadIndex).id);
						bundle.putInt(ResCenterDMotionActivity.SELECTED_DMOTION_ID, mItemId);
						bundle.putString("tempfilename", adjustPicPath);
						if(mCaptureFromOtherApp)
						{
							bundle.putBoolean("IsFromOtherApp", true);
						}
						intent.putExtras(bundle);
						intent.setClass(PhotoAdjustActivity.this,DEmojiActivity.class);
						PhotoAdjustActivity.this.startActivityForResult(intent,0);
						PhotoAdjustActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					}
				}
				break;
			}
			case SAVE_FAILED:
			{
				// Restores touch and the save button so the user can try again.
				mDressBgImageView.updateReceiveTouchEvent(true);
				centerbtn.setEnabled(true);
				dismissLoadingView();
				showToast("保存失败");
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The window feature has to be requested before setContentView, which initUI calls, so the
		// order of these calls matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initUI();

		// initData reads the views that initUI created, so it has to run after initUI.
		if (!initData())
		{
			this.setResult(103);
			finish();
		}
	}
	/**
	 * Maps a head id to its list position; id 0 selects the first head, and an id with no match
	 * leaves mCurHeadIndex as it was.
	 */
	private void setHeadindex(int headid) {
		if(headid == 0)
		{
			mCurHeadIndex = 0;
			return;
		}else{
			for(int i=0; i<mHeadList.size();i++){
				Head h = mHeadList.get(i);
				if(h.id == headid){
					mCurHeadIndex = i;
					return;
				}
			}
		}
	}

	private void initUI()
	{
		setContentView(R.layout.photoadjust);
		mDressBgImageView = (PhotoAdjustView) findViewById(R.id.photo_adjust_view);
		mFaceSelectView = (FaceSelectView)findViewById(R.id.facefeature_selector_view);
		
		mFaceSelectBtnLayout = (LinearLayout)findViewById(R.id.facefeature_btn_layout);
		mHeadManager = HeadManager.getInstance();
		mHeadList = mHeadManager.getAllHeads();
		setHeadindex(getIntent().getIntExtra("dynamic_select_facefeature_index", 0));

		// One button is created per head, and its view id is set to the list index so that onClick
		// can map the id back to a head. The first button starts with its focus image.
		for(int i=0; i<mHeadList.size();i++)
		{
			Head fh = mHeadList.get(i);
			ImageView selectImg = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			selectImg.setLayoutParams(lp);
			selectImg.setId(i);
			if(i==0){
				selectImg.setImageBitmap(fh.getFocusBitmap());
			}else{
				selectImg.setImageBitmap(fh.getThumbBitmap());
			}
			selectImg.setOnClickListener(this);
			mFaceSelectBtnLayout.addView(selectImg);
		}
		
		loCameraTop = (RelativeLayout) findViewById(R.id.loCameraTop);
		// Kept invisible until adjustToolbar has sized it.
		loCameraTop.setVisibility(View.INVISIBLE);

		loCameraBottom = (RelativeLayout) findViewById(R.id.operation);
		mEffectLayout = (RelativeLayout) findViewById(R.id.effect_rl);

		leftbtn = (ImageView) findViewById(R.id.leftbtn);
		leftbtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		centerbtn = (Button) findViewById(R.id.centerbtn);
		centerbtn.setText("完成调整");
		centerbtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Disabled before the worker starts so a second tap cannot begin a parallel save;
				// mHandler re-enables the button on failure.
				centerbtn.setEnabled(false);
				mDressBgImageView.updateReceiveTouchEvent(false);
				new Thread()
				{
					@Override
					public void run()
					{
						showLoadingView("请稍候..");
						// The outcome is passed back to the main thread as a handler message,
						// because UI work happens in handleMessage.
						if (!saveBgBitmap(adjustPicPath, mSaveWidth, mSaveHeight))
						{
							mHandler.sendEmptyMessage(SAVE_FAILED);
						} else
						{
							mHandler.sendEmptyMessage(SAVE_SUCC);
						}
					}
				}.start();
			}
		});

		rightbtn = (Button) findViewById(R.id.rightbtn);
		rightbtn.setText("重选");
		rightbtn.setVisibility(View.VISIBLE);
		rightbtn.setOnClickListener(new android.view.View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Blocks a double launch of the picker; onResume makes the button clickable again.
				rightbtn.setClickable(false);
				Intent intent = new Intent(PhotoAdjustActivity.this, SelectPicActivity.class);
				intent.putExtra("need_select_pic_num", 1);
				gotoActivityForResult(intent, 1);	
			}
		});		
		adjustToolbar();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		rightbtn.setClickable(true);
		//按home键，再回来的时候
		if (mFinishSave)
		{
			dismissLoadingView();
			mFinishSave = false;
		}
		if (!sdcardAvailable())
		{
			showSdAlertDialog();
		}
		// mBitmap is null or recycled after onPause or after a new photo is chosen. Reloading it
		// and posting message 0 runs the layout and eye alignment again.
		if(mBitmap ==null || mBitmap.isRecycled())
		{
			mBitmap = BitmapUtil.getBitmapFromFileForDisplay(path);
			if (mBitmap != null)
			{
				mDressBgImageView.setImageBitmap(mBitmap);
				mDressBgImageView.setMaskBitmap(mMaskUrl, mScreenWidth, mPicHeight);
				mHandler.sendEmptyMessage(0);
			} else
			{
				showToast("加载图片失败");
			}
		}		
	}

	/**
	 * Frees the view's image and the decoded photo while in the background; onResume decodes the
	 * photo again from path.
	 */
	protected void onPause()
	{
		super.onPause();
		if(mDressBgImageView != null){
			mDressBgImageView.setImageBitmap(null);
			mDressBgImageView.doRelease();
		}		
		if( mBitmap != null && !mBitmap.isRecycled())
		{
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	private boolean initData()
	{
		if (!sdcardAvailable())
		{
			showSdAlertDialog();
		}
		Intent intent = savedIntent;
		path = intent.getStringExtra("tempfilename");		
		if (intent.getBooleanExtra("IsFromOtherApp", false))
		{
			mCaptureFromOtherApp = true;
		}
		if (TextUtils.isEmpty(path))
		{
			TSLog.v(" path is empty!! back to CameraActivity ");
			setResult(0);
			finish();
		}

		// A path that is not an image ends the activity with result 101.
		if (!FileType.isImageFile(path))
		{
			return setBackResult(101);
		}
		adjustPicPath = Configuration.getTempStoragePath() + "/maskimg.png";
		// The top bar keeps its background only when adjustToolbar chose equal bars, so the bottom
		// height is then subtracted twice. Example: screen 1280 with bottom bar 200 gives 880.
		if (loCameraTop.getBackground() != null)
		{
			mPicHeight = mScreenHeight - (loCameraBottom.getLayoutParams().height * 2);
		}
		else
		{
			mPicHeight = mScreenHeight - loCameraBottom.getLayoutParams().height;
		}
		
		mBitmap = BitmapUtil.getBitmapFromFileForDisplay(path);
		if (mBitmap != null)
		{
			mDressBgImageView.setImageBitmap(mBitmap);
			mDressBgImageView.setMaskBitmap(mMaskUrl, mScreenWidth, mPicHeight);
			mDressBgImageView.setOnStateChangedListener(mListener);
			mDressBgImageView.updateReceiveTouchEvent(true);
		}
		else
		{
			showToast("加载图片失败");
			return false;
		}
		
		return true;
	}

	/**
	 * Only the first focus change posts message 0; later ones do nothing.
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (!mLoadItemSucceed)
		{
			mHandler.sendEmptyMessage(0);
			mLoadItemSucceed = true;
		}

	}
	
	/**
	 * Returns false so initData can return this call directly as its failure value.
	 */
	private boolean setBackResult(int Code)
	{  
		setResult(Code);
		finish();
		return false;
	}

	/**
	 * 动态调整状态栏的大小，使其能够放置得下标题
	 */
	private void adjustToolbar()
	{
		// The preview is 3:4 of the screen width. Example at 720x1280 with MIN_BAR_HEIGHT at 104:
		// hPreview 960, remaining 320, which is at least 208, so each bar is 160 and the effect
		// layout gets top padding 160.
		int MIN_BAR_HEIGHT = Util.dip2px(this, 52);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int hPreview = dm.widthPixels * 4 / 3;        //高宽的尺寸
		int remainHeight = dm.heightPixels - hPreview;//上下栏可用的剩余高度
		// 如果上下空余的空间比较大，则平均调整上下状态栏的大小
		if (remainHeight >= MIN_BAR_HEIGHT * 2)
		{
			//比较平均的分布状态
			loCameraTop.getLayoutParams().height = remainHeight / 2;
			loCameraBottom.getLayoutParams().height = remainHeight / 2;
			
			
			int topPadding = remainHeight / 2;
			mEffectLayout.setPadding(0, topPadding, 0, 0);
		}
		// 上下空余空间比较小，则高度取默认的最小高度
		else
		{
			//上终舱采用默认的最小高度
			loCameraTop.setBackgroundDrawable(null);
			loCameraTop.getLayoutParams().height = MIN_BAR_HEIGHT;
			//下终舱采用除了上终舱之外的所有高度
			int bottomHeight = Math.max(remainHeight, MIN_BAR_HEIGHT);
			loCameraBottom.getLayoutParams().height = bottomHeight;
			// 如果下终舱的高度还是小于屏幕显示高度，则考虑显示黑边
			if (dm.heightPixels - bottomHeight < hPreview)
			{
				// Narrows the preview to 3:4 of the height that is left. Example at 720x1000 with
				// a 104 minimum: the bottom bar is 104, 896 is less than 960, so wPreview is 672
				// and the padding on each side is 24.
				int wPreview = (dm.heightPixels - bottomHeight) * 3 / 4;
				int leftPadding = (dm.widthPixels - wPreview) / 2;
				mEffectLayout.setPadding(leftPadding, 0, leftPadding, 0);
				// The side mask views get the padding width and negative margins so they cover the
				// side bars outside the padded content.
				View left = findViewById(R.id.ivMaskLeft);
				View right = findViewById(R.id.ivMaskRight);
				RelativeLayout.LayoutParams lpLeft = (RelativeLayout.LayoutParams) left.getLayoutParams();
				RelativeLayout.LayoutParams lpRight = (RelativeLayout.LayoutParams) right.getLayoutParams();
				lpLeft.width = leftPadding;
				lpLeft.leftMargin = -leftPadding;
				lpRight.width = leftPadding;
				lpRight.rightMargin = -leftPadding;
			}
		}
		loCameraTop.setVisibility(View.VISIBLE);
		mEffectLayout.requestLayout();
	}

	/**
	 * The listener fires on each layout until scaleBgImg removes it, which happens only once the
	 * view reports a background matrix.
	 */
	private void showBackground()
	{
		mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				scaleBgImg();
				detectEye();
			}
		};
		mEffectLayout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		mEffectLayout.requestLayout();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// RESULT_CANCELED is checked first, so a cancelled photo pick also lands here and just
		// restores touch and saving.
		if (resultCode == Activity.RESULT_CANCELED && mDressBgImageView != null)
		{
			mDressBgImageView.updateReceiveTouchEvent(true);		
			centerbtn.setEnabled(true);
		}
		else if (requestCode == 1)// 重选选择头像
		{
			rightbtn.setEnabled(false);
			String curPathString = null;
			if (resultCode == Activity.RESULT_OK)
			{
				if (data == null)
				{
					rightbtn.setEnabled(true);
					return;
				}
				ArrayList<String> paths = data.getStringArrayListExtra("all_selected_pic");
				if (paths == null || paths.size() == 0)
				{
					showToast(R.string.err_not_exist_image);
					rightbtn.setEnabled(true);
					return;
				}
				curPathString = paths.get(0);
				TSLog.d("selected path:" + curPathString);
				// Switching to the new path, clearing mBitmap and calling onResume makes its null
				// branch decode and lay out the new photo.
				path = curPathString;			
				// onPause() may already have released the bitmap
				if (mBitmap != null)
				{
					mBitmap.recycle();
				}
				mBitmap = null;
				onResume();
			}
			else //选择失败
			{
				if(resultCode != Activity.RESULT_CANCELED)
				{
					showToast(R.string.err_fail_select_picture);
				}
			}
			rightbtn.setEnabled(true);
		}
	}

	/**
	 * 缩放预览界面，使其适应当前尺寸的预览界面
	 */
	private void scaleBgImg()
	{
		if (mDressBgImageView.getBgMatrix() != null)
		{
			if (mOnGlobalLayoutListener != null)
			{
				mEffectLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
				mOnGlobalLayoutListener = null;
			}
		}
		mDressBgImageView.setVisibility(View.VISIBLE);
		// Fits the photo into the effect layout's content width, which is the screen width minus
		// the side padding, and its measured height.
		mDressBgImageView.doScale(mScreenWidth - (mEffectLayout.getPaddingLeft() + mEffectLayout.getPaddingRight()), mEffectLayout.getMeasuredHeight());
		mDressBgImageView.setFrameData(0, loCameraTop.getMeasuredHeight(), mScreenWidth, mScreenHeight - loCameraBottom.getMeasuredHeight());
		
		redrawCoverImgByDetectionView();
		// Template height is the screen height minus the bottom bar, and minus the top bar only
		// when the top bar kept its background.
		mFaceSelectView.init(mHeadList.get(mCurHeadIndex).getDisplayBitmap(), mScreenWidth, mScreenHeight
				- loCameraBottom.getMeasuredHeight()
				- (loCameraTop.getBackground() != null ? loCameraTop.getMeasuredHeight() : 0));
		updateFaceSelectBtnLayoutImg(mCurHeadIndex);
		// Runs after FaceSelectView.init because addEye takes its Y positions from the template's
		// mask height.
		addEye();
		mFaceSelectView.initTipsBitmap(mScreenWidth, mScreenHeight - loCameraBottom.getMeasuredHeight()
				- (loCameraTop.getBackground() != null ? loCameraTop.getMeasuredHeight() : 0));
		
	}
	/**
	 * 人眼检测
	 */
	private void detectEye()
	{
		// Detection runs off the UI thread, and its results are applied on the UI thread. The
		// bitmap is checked on both sides because onPause can recycle it in between.
		new Thread()
		{
		public void run()
		{
			final QQFaceNode[] faceNode;
			if (mBitmap == null || mBitmap.isRecycled())
			{
				return;
			}				
			faceNode = QQFace.DetectFaceWithEyes(mBitmap);
			runOnUiThread(new Runnable()
			{						
				@Override
				public void run()
				{						
						if (mBitmap == null || mBitmap.isRecycled())
						{
							return;
						}
						// Alignment needs exactly one face; zero or several faces only show the
						// hint toast.
						if(faceNode!=null && faceNode.length == 1)
						{
							Point leftEye = faceNode[0].leftEye;
							Point rightEye = faceNode[0].rightEye;			
							float[] matrix_values=new float[9];
							Matrix matrix = mDressBgImageView.getBgMatrix();
							matrix.getValues(matrix_values); 
							
							int picWidth = mBitmap.getWidth();
							int picHeight = mBitmap.getHeight();
							// When the photo fills the width, a photo pixel maps to
							// measuredWidth/picWidth screen pixels; otherwise the factor is based
							// on height.
							if(mDressBgImageView.fillWidth())
							{
								if (mLeftEyeImg != null && mRightEyeImg != null)
								{						
									// Matrix value indices 2 and 5 are the X and Y translation.
									float curPicXTrans = matrix_values[2];
									float curPicYTrans = matrix_values[5];
									float now_lefteye_x = curPicXTrans +mEffectLayout.getMeasuredWidth() * leftEye.x/picWidth;
									float now_lefteye_y = curPicYTrans +mEffectLayout.getMeasuredWidth() * leftEye.y/picWidth;							
									float now_righteye_x = curPicXTrans +mEffectLayout.getMeasuredWidth() * rightEye.x/picWidth;							
									RelativeLayout.LayoutParams leftEye_LayoutParams = (RelativeLayout.LayoutParams)mLeftEyeImg.getLayoutParams();
									
									float cur_standard_lefteye_x = leftEye_LayoutParams.leftMargin;
									float cur_standard_lefteye_y = leftEye_LayoutParams.topMargin;
									RelativeLayout.LayoutParams rightEye_LayoutParams = (RelativeLayout.LayoutParams)mRightEyeImg.getLayoutParams();						
									float cur_standard_righteye_x = rightEye_LayoutParams.leftMargin;						
						
									// Makes the on-screen distance between the eyes equal the
									// distance between the markers; only X is used. Example:
									// markers 200 apart and eyes 100 apart give a scale of 2.
									float new_scale = (cur_standard_righteye_x - cur_standard_lefteye_x)/(now_righteye_x -now_lefteye_x);//左右眼放缩比例
									
									matrix.postScale(new_scale, new_scale, 0,  0);		
									// After scaling about the origin the left eye is at
									// now_lefteye_x*new_scale, and this shift moves it to the
									// marker's center. Example: marker margin 150, eye bitmap 40
									// wide, eye at 100, scale 2 gives -30, so the eye lands at
									// 170.
									float newXTrans = mEyeBitmap.getWidth()/2 +cur_standard_lefteye_x-now_lefteye_x*new_scale;//左眼图片中心点X轴移动
									float newYTrans  =  mEyeBitmap.getHeight()/2+ cur_standard_lefteye_y - now_lefteye_y*new_scale;//左眼图片中心点Y轴移动
			
									matrix.postTranslate(newXTrans, newYTrans);
									mDressBgImageView.doReset(matrix);
								}
							}
							else
							{
								if (mLeftEyeImg != null && mRightEyeImg != null)
								{
									Log.i("xytestmove", "height="+(mEffectLayout.getMeasuredHeight() - loCameraBottom.getMeasuredHeight())+" ,width="+mEffectLayout.getMeasuredWidth());
									
									float curPicXTrans = matrix_values[2];								
									float curPicYTrans = matrix_values[5];
									// The height-based factor uses the effect layout height minus
									// the bottom bar height.
									float now_lefteye_x = curPicXTrans + (mEffectLayout.getMeasuredHeight() - loCameraBottom.getMeasuredHeight()) * leftEye.x/picHeight;
									float now_lefteye_y = curPicYTrans + (mEffectLayout.getMeasuredHeight() - loCameraBottom.getMeasuredHeight()) * leftEye.y/picHeight;
									float now_righteye_x = curPicXTrans + (mEffectLayout.getMeasuredHeight() - loCameraBottom.getMeasuredHeight()) * rightEye.x/picHeight;	
									RelativeLayout.LayoutParams leftEye_LayoutParams = (RelativeLayout.LayoutParams)mLeftEyeImg.getLayoutParams();
									
									float cur_standard_lefteye_x = leftEye_LayoutParams.leftMargin;
									float cur_standard_lefteye_y = leftEye_LayoutParams.topMargin;
									RelativeLayout.LayoutParams rightEye_LayoutParams = (RelativeLayout.LayoutParams)mRightEyeImg.getLayoutParams();						
									float cur_standard_righteye_x = rightEye_LayoutParams.leftMargin;						
						
									float new_scale = (cur_standard_righteye_x - cur_standard_lefteye_x)/(now_righteye_x -now_lefteye_x);
									
									matrix.postScale(new_scale, new_scale, 0,  0);		
									float newXTrans = mEyeBitmap.getWidth()/2 +cur_standard_lefteye_x-now_lefteye_x*new_scale;
									float newYTrans  =  mEyeBitmap.getHeight()/2+ cur_standard_lefteye_y - now_lefteye_y*new_scale;
			
									matrix.postTranslate(newXTrans, newYTrans);
									mDressBgImageView.doReset(matrix);
								}
							}
						}
						else 
						{
							showToast("未识别出人脸，建议选择正面人像照片，效果更佳哦");
						}
					}
				});
			}
		}.start();
	}
	/**
	 * 添加眼部特效，左右眼
	 */
	private int addEye()
	{
		// Removes the markers from an earlier call before adding new ones; any exception from the
		// removal is ignored.
		if (mLeftEyeImg != null && mRightEyeImg != null)
		{
			try{
				mEffectLayout.removeView(mLeftEyeImg);
				mEffectLayout.removeView(mRightEyeImg);
				}
				catch(Exception ex){}
		}
		int eyeRes = R.drawable.dynamic_eye;
		if (mEyeBitmap == null || mEyeBitmap.isRecycled())
		{
			mEyeBitmap = BitmapFactory.decodeResource(getResources(), eyeRes);
		}
		
		Head head = mHeadList.get(mCurHeadIndex);
		mLeftEyeImg = new ImageView(this);
		mLeftEyeImg.setImageBitmap(mEyeBitmap);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.alignWithParent = true;
		float standardXPos = head.leftEyeX;
		float standardYPos = head.leftEyeY;
		// Head eye coordinates are in 600x800 template space. X is scaled to the screen width and
		// Y to the mask height, then half the marker is subtracted to center it. Example: width
		// 720 with leftEyeX 200 gives 240, minus 20 for a 40 px marker.
		float realXPos = ((float) mScreenWidth) * standardXPos / 600 - mEyeBitmap.getWidth() / 2;
		float realYPos = mFaceSelectView.getMaskRectFHeight() * standardYPos / 800
				- mEyeBitmap.getHeight() / 2;
		params.leftMargin = (int) realXPos;
		params.topMargin = (int) realYPos;
		mLeftEyeImg.setLayoutParams(params);
		mEffectLayout.addView(mLeftEyeImg);

		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightParams.alignWithParent = true;
		mRightEyeImg = new ImageView(this);
		mRightEyeImg.setImageBitmap(mEyeBitmap);
		float standardRightXPos = head.rightEyeX;
		float standardRightYPos = head.rightEyeY;
		float realRightXPos = ((float) mScreenWidth) * standardRightXPos / 600 - mEyeBitmap.getWidth() / 2;
		float realRightYPos = mFaceSelectView.getMaskRectFHeight() * standardRightYPos / 800
				- mEyeBitmap.getHeight() / 2;
		rightParams.leftMargin = (int) realRightXPos;
		rightParams.topMargin = (int) realRightYPos;
		mRightEyeImg.setLayoutParams(rightParams);
		mEffectLayout.addView(mRightEyeImg);

		TSLog.d("left:" + params.leftMargin + ",top:" + params.topMargin);
		// Both markers use the same bitmap, so the distance between their left edges equals the
		// distance between their centers.
		return (int) (realRightXPos - realXPos);
	}

	/**
	 * Finds the centered 3:4 rectangle inside the picture area. Example: 720x880 has 2880 > 2640,
	 * so the left offset is 30 and the width 660. Example: 720x1080 has the top offset 60 and the
	 * height 960.
	 */
	private void redrawCoverImgByDetectionView()
	{
		// 获取当前显示的实际画面
		int detect_left = 0;
		int detect_top = 0;
		int width = mScreenWidth;
		int height;
		if (loCameraTop.getBackground() != null)
		{
			height = mScreenHeight - (loCameraBottom.getLayoutParams().height * 2);
		}
		else
		{
			height = mScreenHeight - loCameraBottom.getLayoutParams().height;
		}
		// 如果view比预览界面宽，则高度等于view高度，宽度根据预览尺寸调整
		if (width * 4 > height * 3)
		{
			detect_left = (width - height * 3 / 4) / 2;
			width -= detect_left * 2;
		}
		// 如果view比预览界面窄，则事情相反
		else
		{
			detect_top = (height - width * 4 / 3) / 2;
			height -= detect_top * 2;
		}
		int detect_right = detect_left + width;
		int detect_bottom = detect_top + height;

		addCoverImg(width, height, detect_left, detect_top, detect_right, detect_bottom);
	}

	/**
	 * The four tinted views are created on the first call and only get new layout params on later
	 * calls, so repeated layouts do not stack extra views.
	 */
	private void addCoverImg(int width, int height, int left, int top, int right, int bottom)
	{
		int cover_color = getResources().getColor(R.color.dress_cover_color);
		if (mTopCoverImg == null)
		{
			mTopCoverImg = new ImageView(this);
			mTopCoverImg.setBackgroundColor(cover_color);
			mTopCoverImg.setLayoutParams(new RelativeLayout.LayoutParams(width, top));
			mEffectLayout.addView(mTopCoverImg);
		}
		else
		{
			mTopCoverImg.setBackgroundColor(cover_color);
			mTopCoverImg.setLayoutParams(new RelativeLayout.LayoutParams(width, top));
			mTopCoverImg.invalidate();
		}
		if (mBottomCoverImg == null)
		{
			mBottomCoverImg = new ImageView(this);
			mBottomCoverImg.setBackgroundColor(cover_color);
			// Covers from the bottom of the rectangle down to the measured bottom of the effect
			// layout.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, mEffectLayout.getMeasuredHeight() - bottom);
			params.alignWithParent = true;
			params.leftMargin = left;
			params.topMargin = bottom;
			mBottomCoverImg.setLayoutParams(params);
			mEffectLayout.addView(mBottomCoverImg);
		}
		else
		{
			mBottomCoverImg.setBackgroundColor(cover_color);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, mEffectLayout.getMeasuredHeight() - bottom);
			params.alignWithParent = true;
			params.leftMargin = left;
			params.topMargin = bottom;
			mBottomCoverImg.setLayoutParams(params);
			mBottomCoverImg.invalidate();
		}
		if (mLeftCoverImg == null)
		{
			mLeftCoverImg = new ImageView(this);
			mLeftCoverImg.setBackgroundColor(cover_color);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(left, bottom - top);
			// 背景区域居中显示，左侧覆盖图片向左偏移一个padding
			params.leftMargin = -mEffectLayout.getPaddingLeft();
			params.topMargin = top;
			mLeftCoverImg.setLayoutParams(params);
			mEffectLayout.addView(mLeftCoverImg);
		}
		else
		{
			mLeftCoverImg.setBackgroundColor(cover_color);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(left, bottom - top);
			// 背景区域居中显示，左侧覆盖图片向左偏移一个padding
			params.leftMargin = -mEffectLayout.getPaddingLeft();
			params.topMargin = top;
			mLeftCoverImg.setLayoutParams(params);
			mLeftCoverImg.invalidate();
		}
		if (mRightCoverImg == null)
		{
			mRightCoverImg = new ImageView(this);
			mRightCoverImg.setBackgroundColor(cover_color);
			// Covers from the right edge of the rectangle to the screen width.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mScreenWidth - right, bottom - top);
			params.leftMargin = right;
			params.topMargin = top;
			mRightCoverImg.setLayoutParams(params);
			mEffectLayout.addView(mRightCoverImg);
		}
		else
		{
			mRightCoverImg.setBackgroundColor(cover_color);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mScreenWidth - right, bottom - top);
			params.leftMargin = right;
			params.topMargin = top;
			mRightCoverImg.setLayoutParams(params);
			mRightCoverImg.invalidate();
		}
	}

	public void onBackPressed()
	{
		super.onBackPressed();
		this.finish();
	}

	/**
	 * Called on the save worker thread. It scales a copy of the view matrix by the smaller of the
	 * two size ratios, so the view's content fits 600x800. Example: a 720x960 view gives 0.833 for
	 * both ratios. Any exception or OutOfMemoryError leaves the result false.
	 */
	public boolean saveBgBitmap(String savePath, int saveWidth, int saveHeight)
	{
		boolean bRet = false;
		mDressBgImageView.updateReceiveTouchEvent(false);
		if (mBitmap != null && !mBitmap.isRecycled())
		{
			try
			{
				// Works on a copy so the live view matrix is not scaled.
				Matrix tmpMatrix = new Matrix(mDressBgImageView.mMatrix);
				Bitmap bitmap = Bitmap.createBitmap(saveWidth, saveHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				float fSX = saveWidth * 1.0f / mDressBgImageView.getWidth();
				float fSY = saveHeight * 1.0f / mDressBgImageView.getHeight();
				float scale = Math.min(fSX, fSY);
				tmpMatrix.postScale(scale, scale);
				canvas.drawBitmap(mBitmap, tmpMatrix, null);

				File file = new File(savePath);
				FileOutputStream out = new FileOutputStream(file);
				try
				{
					// The quality value 100 has no effect on PNG output, which is lossless; the
					// flag is set only if compress reports success.
					if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
					{
						out.flush();
						bRet = true;
					}
				}
				finally
				{
					// Closing in finally releases the file even when compress throws.
					out.close();
				}
				bitmap.recycle();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		mDressBgImageView.updateReceiveTouchEvent(true);
		return bRet;
	}
	
	/**
	 * Resets every button to its thumbnail and then marks the selected one. This assumes the
	 * button order matches mHeadList, as initUI builds it.
	 */
	private void updateFaceSelectBtnLayoutImg(int selectIndex)
	{
		for(int i=0;i<mFaceSelectBtnLayout.getChildCount();i++)
		{
			ImageView imgview = (ImageView)mFaceSelectBtnLayout.getChildAt(i);
			imgview.setImageBitmap(mHeadList.get(i).getThumbBitmap());
		}
		((ImageView)mFaceSelectBtnLayout.getChildAt(selectIndex)).setImageBitmap(mHeadList.get(selectIndex).getFocusBitmap());
	}
	@Override
	public void onClick(View v) {
		// The view id is the head index; cases 0 to 4 rebuild the template for that head, and
		// other ids only update the buttons and the index.
		updateFaceSelectBtnLayoutImg(v.getId());
		switch(v.getId())
		{
		case 0:
			mFaceSelectView.init(mHeadList.get(0).getDisplayBitmap(), mScreenWidth, mScreenHeight
					- loCameraBottom.getMeasuredHeight()
					- (loCameraTop.getBackground() != null ? loCameraTop.getMeasuredHeight() : 0));
			addEye();
			break;
		case 1:
			mFaceSelectView.init(mHeadList.get(1).getDisplayBitmap(), mScreenWidth, mScreenHeight
					- loCameraBottom.getMeasuredHeight()
					- (loCameraTop.getBackground() != null ? loCameraTop.getMeasuredHeight() : 0));
			addEye();
			break;
		case 2:
			mFaceSelectView.init(mHeadList.get(2).getDisplayBitmap(), mScreenWidth, mScreenHeight
					- loCameraBottom.getMeasuredHeight()
					- (loCameraTop.getBackground() != null ? loCameraTop.getMeasuredHeight() : 0));
			addEye();
			break;
		case 3:
			mFaceSelectView.init(mHeadList.get(3).getDisplayBitmap(), mScreenWidth, mScreenHeight
					- loCameraBottom.getMeasuredHeight()
					- (loCameraTop.getBackground() != null ? loCameraTop.getMeasuredHeight() : 0));
			addEye();
			break;
		case 4:
			mFaceSelectView.init(mHeadList.get(4).getDisplayBitmap(), mScreenWidth, mScreenHeight
					- loCameraBottom.getMeasuredHeight()
					- (loCameraTop.getBackground() != null ? loCameraTop.getMeasuredHeight() : 0));
			addEye();
			break;
		}
		mCurHeadIndex = v.getId();
		// Runs again after mCurHeadIndex is updated, because the addEye call inside the switch
		// still used the previous head's eye coordinates.
		addEye();
	}
}
