/*
 * Scores the face in a freshly taken photo and shows a result screen with that score and the
 * user's rank among nearby users and among friends. initData loads the photo file from the intent,
 * crops it to a centered square, saves a 320-pixel copy to a temp file, and starts
 * CalCharmDelayTask on the full-size square while ScanView animates. When the task returns, a
 * detected face triggers a location rank request; the friend PK request runs only when the user
 * taps, after any login. The needSave flag and mLastSaveFilePath let the save button reuse the
 * last rendered card until a rank, position or location changes. Clicks are ignored until
 * mIsClickable is set after scoring finishes or a request completes.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.lbs.LocationData;
import com.tencent.qqpicshow.lbs.POIData;
import com.tencent.qqpicshow.listener.DelayTaskListener;
import com.tencent.qqpicshow.listener.OnCharmRankObtainedListener;
import com.tencent.qqpicshow.mgr.CustomLbsManager;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;
import com.tencent.qqpicshow.mgr.ProtocalManager;
import com.tencent.qqpicshow.mgr.SaveCharmCardManager;
import com.tencent.qqpicshow.model.CharmRank;
import com.tencent.qqpicshow.task.CalCharmDelayTask;
import com.tencent.qqpicshow.ui.view.DetectionView;
import com.tencent.qqpicshow.ui.view.ScanView;
import com.tencent.qqpicshow.util.CharmPkHelper;
import com.tencent.qqpicshow.util.Util;
import com.tencent.qqpicshow.wns.LoginManager;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.AnalysisAdapter;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.BitmapUtil;
import com.tencent.snslib.util.NetworkUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class CharmValueMainActivity extends BaseActivity implements View.OnClickListener {
    private TextView mCharmPointTextView;
    /**
     * Starts at DetectionView.defaultScore, which the code treats as "no face found"; any score
     * equal to it disables the PK button and hides the rank lines.
     */
    private float mCharmPoints = DetectionView.defaultScore;
    private TextView mLbsRankTextView;
    private TextView mFriendTextView;
    /**
     * Number of automatic retries for a failed friend rank request; with mTryCount decremented
     * before the check, up to 5 retries follow the first attempt.
     */
    private final int RETRY_TIMES = 5;
    
    /**
     * Request and result codes form a consecutive run: 171, 172, 173, 174, 175.
     */
    public static final int REQUEST_CODE_CHARM_VALUE_LOGIN = 171;
    public static final int RESULT_CODE_CHARM_VALUE_LOGIN = REQUEST_CODE_CHARM_VALUE_LOGIN + 1;
    public static final int REQUEST_CODE_CHARM_VALUE_RANK = RESULT_CODE_CHARM_VALUE_LOGIN + 1;
    public static final int RESULT_CODE_CHARM_VALUE_RANK = REQUEST_CODE_CHARM_VALUE_RANK + 1;
    public static final int REQUEST_CODE_CHARM_POI = RESULT_CODE_CHARM_VALUE_RANK + 1;
    public static final String INTENT_KEY_MYRANK = "intent_key_myrank";
    public static final String INTENT_KEY_TOTAL_COUNT = "intent_key_total_count";
    public static final String INTENT_KEY_DEFEAT_COUNT = "intent_key_defeat_count";
    public static final String INTENT_KEY_RANKLIST = "intent_key_ranklist";
    public static final String INTENT_CHARM_POINT = "intent_charm_point";
    
    public static final String BUNDLE_KEY_RANK_VALUE = "bundle_key_rank_value";
    public static final String INTENT_KEY_RANK_VALUE = "intent_key_rank_value";
    public static final String INTENT_KEY_LOGIN_STATUS = "intent_key_login_status";
    public static final String INTENT_KEY_PK_TYPE = "intent_key_pk_type";
   
    private LbsWeatherManager mLbsWeatherManager = null;
    private TextView mFriendDefeatCountTextView;
    private TextView mLbsDefeatCountTextView;
    private LinearLayout mFriendDefeatCountLayout;
    private LinearLayout mLbsDefeatCountLayout;
    private ImageView mQQPKUsageGuideImageView;
    
    private Button mPKWithQQButton;
    private ImageView mMyPic;
    private TextView mDescription;
    private Bitmap mHighDefBitmap;
    private Bitmap mLowDefBitmap;
    private LinearLayout mLineLayout;
    private String mLocString = "";
    private Button mLbsLocButton;
    /**
     * Number of selectable positions: 1 for a known city, plus each POI, plus each custom position
     * added in initUI. 0 hides the location button and 1 disables it.
     */
    private int mPosCounts = 0 ;
    
    public static final int LOC_MAX_LEN = 5; 
    public static final String POSITION_STRING = "position_string";
    public static final String INTENT_DEFAULT_TEXT = "intent_charm_default_position_text";

    /**
     * True until a friend rank response succeeds; after that, getFriendRankInfo reuses cached
     * ranks instead of uploading again.
     */
    private boolean mIsUpdateData = true;

    private String mFilePath;
    
    public static final int UPLOAD_FILE_SIZE = 320;
	/**
	 * Set when the login screen is opened from the PK button, so onResume can resume the PK once
	 * the user is logged in.
	 */
	private boolean mIsRequestLogin = false;
	public static final int CHARM_RANK_LAYOUT_THREE_ITEMS_EDGE_MARGIN = 5;
	public static final int CHARM_RANK_LAYOUT_TWO_ITEM_MARGIN = 5;
	public static final int MARGIN_EDGE_VALUE = 15;
	public static final int MARGIN_MIDDLE_VALUE = 8;
	
	private int mSaveWidth;
	private int mSaveHeight;
	private ScanView scanView = null;
	private ImageView shotView;
    private RelativeLayout shotViewLayout;
    private int mPackId = -1;
    private boolean mCaptureFromOtherApp = false;
    /**
     * True whenever shown data has changed since the last card was saved, so the next save renders
     * a new card instead of reusing mLastSaveFilePath.
     */
    private boolean needSave = true;
    private Handler mRetryHandler = new Handler();
    /**
     * Counts down on each failed friend rank response and is reset to RETRY_TIMES only when a
     * logged-in user taps the PK button.
     */
    private int mTryCount = RETRY_TIMES;
    private String mLastSaveFilePath;
    private Button mSave;
    private Button mRetaken;
    /**
     * Rank from the last successful friend response; -1 until then, and passed to the PK result
     * screen.
     */
    private int mMyRank = -1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        TSLog.d("onCreate..");
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                 WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.charm_value_main_layout);
        
        // initData runs first because it counts the city and POI positions that initUI then adds
        // custom positions to, and it starts scoring, which looks up its own views.
        initData();
        initUI();
	}
	
	private void initData() {
	    Intent intent = savedIntent;
	    initPictureSize();
	    // The photo path must arrive in the "tempfilename" extra; without it the user is sent back
	    // to the resource center.
	    mFilePath = intent.getStringExtra("tempfilename");
	    if (mFilePath == null || TextUtils.isEmpty(mFilePath)) {
	        //发起拍摄的图片不存在，返回到主页
	        back2HomePage();
	        return;
	    }
	    
	    mPackId = intent.getIntExtra("currentsuite", -1);
	    if (intent.getExtras().getBoolean("IsFromOtherApp")) {
            mCaptureFromOtherApp = true;
        }
	    
	    // The pack id from "currentsuite" (default -1) selects which score description texts
	    // CharmPkHelper returns later.
	    CharmPkHelper.getInstance().initPointSpec(mPackId);
	    //请求lbs
	    mLbsWeatherManager = ((BaseApp) Configuration.getApplication())
                .getLbsWeatherManager();
	    // Started here so location and POI data can be read right away; onStop stops it and
	    // onResume starts it again.
	    mLbsWeatherManager.start();
	    List<POIData> poiDatas = mLbsWeatherManager.getPOIList();
	    //获取城市位置
	    LocationData city = mLbsWeatherManager.getLocation();
        // A known city counts as one selectable position but does not set mLocString; only the
        // first POI name does.
        if (city != null && !TextUtils.isEmpty(city.City)) {
           TSLog.d("city:" + city.City); 
           mPosCounts ++;
        }
	    //获取POI位置
	    if (poiDatas != null && poiDatas.size() > 0) {
	        // The first POI is the default label, and every POI adds to the position count.
	        mLocString = poiDatas.get(0).Name;
	        mPosCounts += poiDatas.size();
	    }
	    TSLog.d("loc:" + mLocString + ",mPosCounts:" + mPosCounts);
	    
	    // scoring runs only on a prepared bitmap, because prepareBitmap also replaces mFilePath
	    // with the 320-pixel file that is later uploaded.
	    if (prepareBitmap())  {
	        calculateCharm();
	    } else { 
	        //准备图片文件出错，返回到主页
	        back2HomePage();
	    }
	}
	
	/**
	 * CLEAR_TOP returns to an existing ResCenterPackActivity instance and clears the activities
	 * above it, instead of stacking a new copy.
	 */
	private void back2HomePage() {
	    Intent intent = new Intent(this, ResCenterPackActivity.class);
	    
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	}
	
	/**
	 * Sends the score as an integer in hundredths, for example 87.5 becomes 8750, and shows a
	 * local message without calling the server when there is no network.
	 */
	private void getLBSRank() {
	    double longtitude = mLbsWeatherManager.getLongtitude();
        double latitude = mLbsWeatherManager.getLatitude();
	    if (!NetworkUtil.isNetworkAvailable()) {
	        TSLog.w("network is failure.");
	        mLbsDefeatCountLayout.setVisibility(View.VISIBLE);
	        // The no-network text depends on whether any position is known.
	        if (mPosCounts == 0) {
	            mLbsDefeatCountTextView.setText(getString(R.string.charm_show_no_poi_no_network_attack_count));
	        } else {
	            mLbsDefeatCountTextView.setText(getString(R.string.charm_rank_lbs_failure));
	        }
        } else if ( 0 != longtitude && 0 != latitude ) {
    	    // Coordinates go to the server only when both are nonzero; otherwise empty strings are
    	    // sent, and the server is still asked for a rank.
    	    ProtocalManager.getInstance().getLbsRank((int)(mCharmPoints * 100), 
                    String.valueOf(mLbsWeatherManager.getLongtitude()), 
                    String.valueOf(mLbsWeatherManager.getLatitude()), mOnLbsCharmRankObtainedListener);
        } else {    
	        ProtocalManager.getInstance().getLbsRank((int)(mCharmPoints * 100), "", "", 
	                mOnLbsCharmRankObtainedListener);
	    }
	}
	
	/** 
	 * 由第一个子字符串和最后第一个子字符串 创建 颜色不同的混合文本 
	 */  
    private SpannableStringBuilder getColorfulString(String orgString, int begin, int mid, int end) {  
        TSLog.d("orgString:" + orgString + ",begin:" + begin + ",mid:" + mid + ",end:" + end);
        if (TextUtils.isEmpty(orgString)) {
            return null;
        }

        // Splits the text into three ranges: [begin, mid) grey, [mid, size-end) highlighted and
        // 1.1 times larger, and [size-end, size) grey. For a 20-character text with 0, 4, 5 these
        // are 0-4, 4-15 and 15-20. The offsets must satisfy begin <= mid <= size-end, because
        // setSpan rejects ranges outside the text.
        int size  = orgString.length();
        SpannableStringBuilder style = new SpannableStringBuilder(orgString); 
        // Only the middle range, which holds the formatted percentage, is enlarged.
        style.setSpan(new RelativeSizeSpan((float) 1.1), mid, size - end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.shallow_grey_defeat_words)),  
                begin, mid, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.charm_defeat_count)),
                mid,  size - end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.shallow_grey_defeat_words)), 
                size - end, size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return style;  
    }  
	
    private boolean mIsRequstFinished = true;
    
    /**
     * Handles the location rank reply: it always shows the location line, sets the rank number on
     * success, and fills the defeat text according to defeat and totalNum.
     */
    private OnCharmRankObtainedListener mOnLbsCharmRankObtainedListener = new OnCharmRankObtainedListener() {
        
        @Override
        public void onCharmRankObtained(int retCode, List<CharmRank> qqFriendCharms, int myRank,
                int defeat, int totalNum) {
            TSLog.d("onCharmRankObtained, retCode:" + retCode + ",qqFriendCharms:" 
                    + qqFriendCharms + ",myRank:" + myRank + 
                    ",defeat:" + defeat + ",totalNum:" + totalNum);
            // The card shows this line, so any reply makes the saved card stale.
            needSave = true;
            mLbsDefeatCountLayout.setVisibility(View.VISIBLE);
            if (retCode != 0) {
                TSLog.w("lbs data is error.");
                mLbsDefeatCountTextView.setText(R.string.charm_rank_lbs_failure);
            } else {
                mLbsRankTextView.setText(Integer.toString(myRank));
                // Zero defeated with others present gets a "beat nobody" text, and a total of one
                // means the user is the only entry. When totalNum is 0, the text stays as it was.
                if (defeat == 0 && totalNum > 0) {
                   if (totalNum > 1) {
                       mLbsDefeatCountTextView.setText(getString(R.string.charm_show_attack_lbs_count_0));
                   } else {
                       mLbsDefeatCountTextView.setText(getString(R.string.charm_rank_only_me));
                   }
                 
                } else if (totalNum > 1 && defeat > 0) {//同城人排除自己
                    // The user is excluded from the total: defeat 3 of totalNum 5 gives 3/4 =
                    // 0.75, which the "#0.0" pattern formats as "75.0", and "%" is appended.
                    float defeatPer =   defeat * 1.0f / (totalNum - 1);
                    DecimalFormat df=new DecimalFormat("#0.0");//这里要进行四舍五入
                    String pointString = df.format(defeatPer * 100);
                    String orgSpec = getString(R.string.charm_show_lbs_attack_count);
                    String formatSpec = "";
                    SpannableStringBuilder colorfulText;
                    // With no known position, a different template is used, so the highlighted
                    // range starts at offset 24 instead of 4 and leaves 4 trailing characters
                    // instead of 5.
                    if (mPosCounts == 0) {
                        orgSpec = getString(R.string.charm_show_no_poi_attack_count);
                        formatSpec = String.format(orgSpec, pointString + "%");
                        colorfulText = getColorfulString(formatSpec, 0, 24, 4);
                        TSLog.d("huoxing, formatSpec:" + formatSpec + ",colorfulText:" + colorfulText);
                    } else {
                        formatSpec = String.format(orgSpec, pointString + "%");
                        colorfulText = getColorfulString(formatSpec, 0, 4, 5);
                    }
                    mLbsDefeatCountTextView.setText(colorfulText);
                    TSLog.d("formatSpec:" + formatSpec + ",defeatPer:" + defeatPer + ",pointString:" + pointString);
                }
            }
          
        }
    };
    
    @Override
    protected void onStop() {
        super.onStop();
        // Stops location updates while the screen is hidden; onResume restarts them.
        if (mLbsWeatherManager != null) {
            mLbsWeatherManager.stop();
        }
    }
	
	private void initUI() {
        TSLog.d("initUI");
        int titleBarHeight = Util.getStatusHeight(this);
        TSLog.d("titleBarHeight:" + titleBarHeight);
        mCharmPointTextView = (TextView)findViewById(R.id.charm_point_tv);
        mLbsRankTextView = (TextView)findViewById(R.id.charm_lbs_rank_tv);
        mFriendTextView = (TextView)findViewById(R.id.charm_friend_rank_tv);
        mLbsLocButton = (Button)findViewById(R.id.lbs_loc_btn);
        mQQPKUsageGuideImageView = (ImageView)findViewById(R.id.friend_pk_usage_guide_iv);
        mQQPKUsageGuideImageView.setOnClickListener(this);
        
        mLbsDefeatCountTextView = (TextView)findViewById(R.id.charm_show_lbs_attack_count_tv);
        mFriendDefeatCountTextView = (TextView)findViewById(R.id.charm_show_friend_attack_count_tv);
        mFriendDefeatCountLayout = (LinearLayout)findViewById(R.id.charm_show_qq_details_ll);
        mLbsDefeatCountLayout = (LinearLayout)findViewById(R.id.charm_show_lbs_details_ll);
        mLineLayout = (LinearLayout) findViewById(R.id.charm_line2_ll);
        
        mMyPic = (ImageView)findViewById(R.id.mypic_iv);
        
        mPKWithQQButton = (Button)findViewById(R.id.qq_pk_bt);
        
        // Custom positions take priority for the button label because they overwrite whatever POI
        // name initData chose.
        CustomLbsManager lbsManager = new CustomLbsManager(this);
        List<String> customLbsList = lbsManager.getCustomPosition();
        if (customLbsList != null && customLbsList.size() != 0) {
            mLocString = customLbsList.get(0);
            mPosCounts += customLbsList.size();
        }
        
        mLbsLocButton.setVisibility(View.VISIBLE);
        // Labels longer than 5 characters are cut to 5 and get "..." appended; onActivityResult
        // applies the same rule to picked positions.
        if (mLocString.length() > LOC_MAX_LEN) { 
            mLocString = mLocString.substring(0, LOC_MAX_LEN);
            mLocString = mLocString + "...";
        }
        
        mLbsLocButton.setText(mLocString);
         
        // GONE here overrides the VISIBLE set above when no position is known.
        if (mPosCounts == 0) {
           mLbsLocButton.setVisibility(View.GONE); 
        }
        
        // A single position gives nothing to choose from, so the button shows it but cannot be
        // clicked.
        if ( 1 == mPosCounts ) {
            mLbsLocButton.setEnabled(false);
        }
        
        mSave = (Button) findViewById(R.id.card_save);
        mRetaken = (Button) findViewById(R.id.retaken_btn);
        
        mRetaken.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mPKWithQQButton.setOnClickListener(this);
        mLbsLocButton.setOnClickListener(this);
        
        // The picture is shown as a square as wide as the screen, matching the square crop made in
        // prepareBitmap.
        mMyPic.getLayoutParams().width = mScreenWidth;
        mMyPic.getLayoutParams().height = mScreenWidth;
        mDescription = (TextView) findViewById(R.id.point_description_tv);
    }
    
   private void initPictureSize() {
       mSaveWidth = UPLOAD_FILE_SIZE;
       mSaveHeight = UPLOAD_FILE_SIZE;
   }
	
   private Bitmap cropImageToEqualSize(Bitmap orgBitmap) {
       if (  orgBitmap == null || orgBitmap.isRecycled() ) {
           return null;
       }
       
       int xPos = 0;
       int yPos = 0;
       int len = 0;
       // Takes the largest centered square: a 480x640 portrait bitmap gives yPos (640-480)/2 = 80
       // and side 480, and a landscape bitmap is trimmed equally on left and right instead.
       if (orgBitmap.getHeight() > orgBitmap.getWidth()) {
           yPos = (orgBitmap.getHeight() - orgBitmap.getWidth()) / 2;
           len = orgBitmap.getWidth();
       } else {
           xPos = (orgBitmap.getWidth() - orgBitmap.getHeight()) / 2;
           len = orgBitmap.getHeight();
       }
       
       Bitmap bitmap = Bitmap.createBitmap(orgBitmap, xPos, yPos, len, len);
       TSLog.d("screen width:" + mScreenWidth +",bitmap.width:" + orgBitmap.getWidth());
       
       return bitmap;
   }
   
    private boolean prepareBitmap() {
        boolean success = false; 
        TSLog.d("width:" + mSaveWidth + ",height:" + mSaveHeight);
       
        // Decodes at most screen width by 4/3 of screen width (720x960 on a 720-pixel screen), so
        // the square crop is never wider than the screen.
        Bitmap orgBitmap = BitmapUtil.loadBitmapFromFile(new File(mFilePath), mScreenWidth, 
               mScreenWidth * 4/3, BitmapUtil.ResizeMode.Fit);
       
        mHighDefBitmap = cropImageToEqualSize(orgBitmap);
 
        if (mHighDefBitmap == null) {
            TSLog.w("mHighDefBitmap is null.");
            return success;
        }
        TSLog.d("mHighDefBitmap.width:" + mHighDefBitmap.getWidth()
                + ",mHighDefBitmap.height:" + mHighDefBitmap.getHeight());
        Bitmap resizedBitmap = BitmapUtil.resizeBitmap(mHighDefBitmap, mSaveWidth, mSaveWidth,
                BitmapUtil.ResizeMode.Fit);
        // The source is recycled only when the crop is a different object, because
        // Bitmap.createBitmap can return the source itself when the crop covers the whole bitmap.
        if (orgBitmap != null && orgBitmap != mHighDefBitmap) {
            orgBitmap.recycle();
        }
        
        if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
            TSLog.d("resizedBitmap.width:" + resizedBitmap.getWidth()
                    + ",resizedBitmap.height:" + resizedBitmap.getHeight());
            // The low-resolution copy is written to the temp picture file, and mFilePath now
            // points to it, so the friend rank upload sends this smaller image.
            mLowDefBitmap = resizedBitmap;
            File charmFile = Configuration.getTempPictureFile(getApplicationContext());
            com.tencent.qqpicshow.util.BitmapUtil.saveBitmap(mLowDefBitmap, charmFile);
            mFilePath = charmFile.getAbsolutePath();
            success = true;
        }
        
        return success;
      
    }
    
    private void calculateCharm() {
        scanView = (ScanView) findViewById(R.id.scanView);
        shotView = (ImageView) findViewById(R.id.shotView);
        shotViewLayout = (RelativeLayout) findViewById(R.id.shot_view_background_ll);
        
        Util.adjustSize(shotView);
        
        scanView.getLayoutParams().width = mScreenWidth;
        scanView.getLayoutParams().height = mScreenWidth;
        TSLog.d("height:" + shotView.getHeight() + ",width:" + shotView.getWidth() + ",screenwidth:" + mScreenWidth);
        shotView.setImageBitmap(mHighDefBitmap);
        shotViewLayout.setVisibility(View.VISIBLE);
        // The full-size square is scored while scanView animates and shotView shows the photo
        // under an overlay that stays visible until the task returns.
        CalCharmDelayTask delayTask = new CalCharmDelayTask(mHighDefBitmap);
        
        delayTask.setDelayView(scanView);
        delayTask.addTaskListener(new DelayTaskListener<Float>() {
            @Override
            public void onReturn(Float object) {
                // Hiding the overlay and setting mIsClickable run even when the task returns null;
                // only the score handling needs a value.
                shotViewLayout.setVisibility(View.GONE);
                mIsClickable = true;
                TSLog.d("charm:" + object);
                scanView.stop();
                
                if (mHighDefBitmap != null && !mHighDefBitmap.isRecycled()) {
                    mMyPic.setImageBitmap(mHighDefBitmap);
                }
                if (object != null) { 
                    mCharmPoints = object;
                    // Scores outside 0 to 100 are replaced by the default score, so they are
                    // handled as "no face detected".
                    if (mCharmPoints < 0.0f || mCharmPoints > 100.0f) {
                       mCharmPoints = DetectionView.defaultScore; 
                    }
                    
                    String pointSpec = CharmPkHelper.getInstance().getTextTips(mCharmPoints, getApplicationContext());
                    mDescription.setText(pointSpec);
                  
                    // A score equal to the default means no face was found, and the score itself
                    // picks which branch runs.
                    if (!Util.isFloatEqual(mCharmPoints, DetectionView.defaultScore)) {
                       //检测人脸成功             
                       onFaceDetectionSuccess();
                    } else { //检测人脸失败
                       onFaceDetectionFailure();
                    }  
                }
            }  
            
        });
        delayTask.execute();
    }
    
    
    private void onFaceDetectionSuccess() {
        TSLog.d("onFaceDetectionSuccess");
        // The usage guide is shown only on the first successful detection, because the flag is
        // cleared as soon as it is shown.
        boolean useFlag = CharmPkHelper.getInstance().getPKUsageFlag("key_is_first_use_pk");
        TSLog.d("useFlag:" + useFlag);
        if (useFlag) {
           mQQPKUsageGuideImageView.setVisibility(View.VISIBLE);
           CharmPkHelper.getInstance().setPKUsageFlag("key_is_first_use_pk", false);
        } else {
            mQQPKUsageGuideImageView.setVisibility(View.GONE);
        }
        
        // Exactly 100 is shown without a decimal part; other scores use "##.0", so 87.46 shows as
        // "87.5" and 0.4 shows as ".4".
        if (Util.isFloatEqual(100.0f, mCharmPoints)) {
            mCharmPointTextView.setText("100");
        } else {
            DecimalFormat df=new DecimalFormat("##.0");//这里要进行四舍五入
            String pointString = df.format(mCharmPoints);
            mCharmPointTextView.setText(pointString);
        }
        
        mLineLayout.setVisibility(View.VISIBLE);
        mPKWithQQButton.setVisibility(View.VISIBLE);
        getLBSRank();   
    }
    
    /**
     * Hides both rank lines and the PK button, and shows placeholders instead of the score and
     * ranks.
     */
    private void onFaceDetectionFailure() {
        TSLog.d("onFaceDetectionFailure");
        mFriendDefeatCountLayout.setVisibility(View.GONE);
        mLbsDefeatCountLayout.setVisibility(View.GONE);
        mCharmPointTextView.setText("--");
        mLbsRankTextView.setText(getString(R.string.charm_value_no_rank));
        mFriendTextView.setText(getString(R.string.charm_value_no_rank));
        mLineLayout.setVisibility(View.GONE);
        mPKWithQQButton.setVisibility(View.GONE);
        AnalysisAdapter.getInstance().reportEvent(this, "stat_charm_value_not_detect_face");
    }
    
	@Override
    protected void onResume() {
        super.onResume();
        if (mLbsWeatherManager != null) {
            mLbsWeatherManager.start();
        }
        
        // Clicks are re-enabled only if no friend request is pending and scoring has finished,
        // since the overlay is hidden only after scoring.
        if (mIsRequstFinished && shotViewLayout != null && shotViewLayout.getVisibility() == View.GONE) {
            mIsClickable = true;
        }
        
        // Resumes a PK started before login; the flag is cleared so later resumes do not repeat
        // it.
        if (WnsDelegate.hasLoggedIn() && mIsRequestLogin) {
           pkWithQQFriend(); 
           mIsRequestLogin = false;
        }
    }
    
    private boolean mIsClickable = false;
    
    @Override
    public void onClick(View v) {
        // Every button, including retake, is ignored until scoring finishes and while a friend
        // upload is running.
        if (!mIsClickable) {
            TSLog.d("NOT clickable.");
            return ;
        }
        
        switch (v.getId()) {
            case R.id.card_save: {
                // A new card is rendered only when something changed or nothing has been saved
                // yet; otherwise the last saved file is shared again.
                if (needSave || TextUtils.isEmpty(mLastSaveFilePath)) {
                    SaveCharmCardManager saveCharmCardManager = new SaveCharmCardManager(mHighDefBitmap,
                            findViewById(R.id.whole_view), this);
                    saveCharmCardManager.initUI();
                    saveCharmCardManager.drawCharmCard(600);
                    mLastSaveFilePath = saveCharmCardManager.save();
                    needSave = false;
                    AnalysisAdapter.getInstance().reportEvent(this, "stat_charm_value_save");
                    // When the photo was requested by another app, the saved card goes back to it
                    // and the share screen is skipped; on a later tap without changes, the share
                    // screen opens with the same file.
                    if (mCaptureFromOtherApp) {
                        notifyCaptureResult(mLastSaveFilePath);
                        break;
                    }
                }
                gotoShareEntranceActivity(mLastSaveFilePath);
                break;
            }
            
            case R.id.lbs_loc_btn: {
                selectPos();
                break;
            }
            case R.id.retaken_btn: {
                // Calls the base back behaviour directly, so retaking works like leaving this
                // screen with the back key.
                super.onBackPressed();
                break;
            }
            
            case R.id.qq_pk_bt: {
                // PK is only possible after a face was detected, since a default score hides the
                // button but a tap is still checked here.
                if (!Util.isFloatEqual(mCharmPoints, DetectionView.defaultScore)) {
                    if (LoginManager.getInstance().hasLogin()) {
                        mTryCount = RETRY_TIMES;
                        pkWithQQFriend();
                    } else {
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("from_activity", CharmValueMainActivity.class);
                        popupActivity(intent);
                        mIsRequestLogin = true;
                    }
                }
                
                break;
            }
            
            case R.id.friend_pk_usage_guide_iv: {
                mQQPKUsageGuideImageView.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }
    
    private void gotoShareEntranceActivity(String filePath) {
        Intent intent = new Intent(this, ShareEntranceActivity.class);
        intent.putExtra("selected_picfile", filePath);
        intent.putExtra("savepic_succ", true);
        // Passes the pack id on so the share screen keeps the same pack.
        intent.putExtra("currentsuite", mPackId);
        gotoActivity(intent);
    }
    
    private void selectPos() {
       Intent intent = new Intent(this, POIListActivity.class);
       // The current label, which may be truncated with "...", is sent as the default text for the
       // position list.
       intent.putExtra(INTENT_DEFAULT_TEXT, mLbsLocButton.getText());
       gotoActivityForResult(intent, REQUEST_CODE_CHARM_POI); 
    }
    
    private void pkWithQQFriend() {
        mQQPKUsageGuideImageView.setVisibility(View.GONE);
        // Without a network, the loading view is dismissed and clicks are re-enabled, so a retry
        // scheduled from a failed reply also ends here.
        if (!NetworkUtil.isNetworkAvailable()) {
            mCenterTips.showNetWorkFailure();
            dismissLoadingView();
            mIsClickable = true;
            return;
        } else {
            getFriendRankInfo();
        }
    }
     
    private void showPkResult() {
        // The PK result screen is opened only while this activity is active, so a late reply does
        // not launch it from the background.
        if (!isActive) {
            TSLog.d("Not show view.");
            return;
        }
        
        Intent intent = new Intent();
        intent.putExtra(INTENT_KEY_MYRANK, mMyRank);
        intent.setClass(this, CharmValueQQPkActivity.class);
        gotoActivity(intent);
    }
  
    /**
     * Handles the friend rank reply. A reply is treated as failed on a nonzero code or an empty or
     * null list, and it is retried every 500 ms until mTryCount runs out.
     */
    private OnCharmRankObtainedListener mOnCharmQQRankObtainedListener = new OnCharmRankObtainedListener() {
        @Override
        public void onCharmRankObtained(int retCode, List<CharmRank> qqFriendCharms, int myRank,
                int defeat, int totalNum) {
            TSLog.d("onCharmRankObtained, retCode:" + retCode +
                    ",myRank:" + myRank + ",defeat:" + defeat + ",totalNum:" + totalNum);
            // Marks the request finished before anything else, so onResume can re-enable clicks
            // even on failure paths.
            mIsRequstFinished = true;
            CharmPkHelper.getInstance().clear();
            if (retCode != 0 || qqFriendCharms == null || qqFriendCharms.size() == 0) {
            	// The pre-decrement means the check fails on the sixth failure: counts 4, 3, 2, 1,
            	// 0 still retry, and -1 gives up.
            	if(--mTryCount >= 0) {
                	TSLog.w("data is error, try again. mTryCount:" + mTryCount);
                	mRetryHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							pkWithQQFriend();
						}
					}, 500);
                	
                } else {
                    // The card is marked stale if the friend line was hidden, since it is about to
                    // appear, or if it already showed the failure text.
                    if (mFriendDefeatCountLayout.getVisibility() == View.GONE) {
                        needSave = true;	
                    }
                    
                    if (mFriendDefeatCountTextView.getText().toString()
                            .equals(getString(R.string.charm_rank_lbs_failure))) {
                        needSave = true;
                    }
                    
                    mFriendDefeatCountTextView.setText(R.string.charm_rank_lbs_failure);
                    mFriendDefeatCountLayout.setVisibility(View.VISIBLE);
                    mIsClickable = true;
                    dismissLoadingView();
                    showToast("PK失败");
                }
            } else {
                //返回的数据有效
            	dismissLoadingView();
                // The rank list is stored in CharmPkHelper before the result screen opens, because
                // that screen and the cached path in getFriendRankInfo read it from there.
                mMyRank = myRank;
                CharmPkHelper.getInstance().setCurQQRankList(mMyRank, qqFriendCharms);
                showPkResult();

                // A non-positive rank leaves the previous rank text unchanged.
                if (myRank > 0) {
                    mFriendTextView.setText(Integer.toString(mMyRank));
                }
                
                // Same defeat rules as the location line: zero defeated with others present, only
                // the user, or a percentage of the others.
                if (defeat == 0 && totalNum > 0 ) {
                    if (totalNum > 1) {
                        mFriendDefeatCountTextView.setText(getString(R.string.charm_show_attack_friend_count_0));
                    } else {
                        mFriendDefeatCountTextView.setText(getString(R.string.charm_rank_only_me));
                    }
                    
                    mFriendDefeatCountLayout.setVisibility(View.VISIBLE);

                } else if (totalNum > 1 && defeat > 0) {
                    // "##.0" gives no leading zero, so defeat 1 of totalNum 201 gives 0.005 * 100
                    // = 0.5, shown as ".5%".
                    float defeatPer = defeat * 1.0f / (totalNum - 1);
                    DecimalFormat df = new DecimalFormat("##.0");// 这里要进行四舍五入
                    String pointString = df.format(defeatPer * 100);
                    String orgSpec = getString(R.string.charm_show_friend_attack_count);
                    String formatSpec = String.format(orgSpec, pointString + "%");
                    SpannableStringBuilder colorfulText = getColorfulString(formatSpec, 0, 7, 4);
                    mFriendDefeatCountTextView.setText(colorfulText);
                    mFriendDefeatCountLayout.setVisibility(View.VISIBLE);

                }
                
                // Turning off mIsUpdateData makes later PK taps reuse the cached ranks instead of
                // uploading the photo again.
                needSave = true;
                mIsUpdateData = false;
                TSLog.d("size:" + qqFriendCharms.size());
                AnalysisAdapter.getInstance().reportEvent(CharmValueMainActivity.this,
                        "stat_charm_value_pk_with_qqfriend");
            }
        }
    };
    
    private void getFriendRankInfo() {
        TSLog.d("getFriendRankInfo...");
        if (!NetworkUtil.isNetworkAvailable()) {
            mCenterTips.showNetWorkFailure();
            return;
        }
        
        // A negative score or a missing upload file stops the request quietly, without re-enabling
        // clicks.
        if (mCharmPoints < 0 || TextUtils.isEmpty(mFilePath)) {
            TSLog.w("param err,mCharmPoints:" + mCharmPoints + ",mFilePath:" + mFilePath);
            return;
        }
        
        // Cleared here and set back in the reply listener or the cached branch, so onResume does
        // not re-enable clicks during an upload.
        mIsRequstFinished = false;
        //数据更新了，则重新请求等级    
        showLoadingView(getString(R.string.charm_value_check_rank));
        // Only the upload path blocks clicks, and it sends the score in hundredths with the
        // 320-pixel file from prepareBitmap.
        if (mIsUpdateData) {
            mIsClickable = false;
            ProtocalManager.getInstance()
                    .uploadPicAndGetFriendCharmRank((int) (mCharmPoints * 100), mFilePath,
                            mOnCharmQQRankObtainedListener);
        } else {
            //直接从缓存里拿数据
            dismissLoadingView();
            mIsRequstFinished = true;
            // If the helper has no list in memory, the stored CharmRank rows are loaded from the
            // database through ActiveAndroid and paired with the last known rank.
            if (CharmPkHelper.getInstance().getCurQQRankList() == null) {
                List<CharmRank> charmRanks = new Select().from(CharmRank.class).execute();
                CharmPkHelper.getInstance().setCurQQRankList(mMyRank, charmRanks);
            }
            
            if (CharmPkHelper.getInstance().getCurQQRankList() != null) {
                showPkResult();
            }
        }
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TSLog.d("requestCode:" + requestCode +  ",resultCode:" + resultCode + ",data:" + data);
        // The login result needs no handling here; onResume checks the login state and continues
        // the PK.
        if (resultCode == RESULT_CODE_CHARM_VALUE_LOGIN
                && requestCode == REQUEST_CODE_CHARM_VALUE_LOGIN) {
            // The login result needs no handling here.
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHARM_POI) {
            if (null != data) {
                String pos = data.getStringExtra(POSITION_STRING);
                if (null != pos && !"".equals(pos)) {
                    // An empty or missing position leaves the label unchanged, but the location
                    // rank is still requested again below.
                    if (pos.length() > LOC_MAX_LEN) { 
                        pos = pos.substring(0, LOC_MAX_LEN);
                        pos = pos + "...";
                    }
                    // Only a different label marks the card stale; the location rank is still
                    // requested again below, and its reply sets needSave on its own.
                    if (!pos.equals(mLbsLocButton.getText().toString())) {
                        mLbsLocButton.setText(pos);
                        needSave = true;
                    } 
                }
                getLBSRank();
                TSLog.d("loc:" + pos);
            }
        }
    }
	
	@Override
    protected void onDestroy() {
        TSLog.d("onDestroy.");
        // Both bitmaps belong to this activity, since the share and card screens get file paths,
        // not bitmaps, so they are recycled here.
        if (mLowDefBitmap != null && !mLowDefBitmap.isRecycled()) {
            mLowDefBitmap.recycle();
        }
        
        if (mHighDefBitmap != null && !mHighDefBitmap.isRecycled()) {
            mHighDefBitmap.recycle();
        }
        if (scanView != null) {
            scanView.stop();
        }
        // Removes pending PK retries so none of them runs after the activity is destroyed.
        mRetryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
