/*
 * A list row that shows one charm-ranking entry: its rank label, nickname, points, photo thumbnail
 * and avatar. Callers call setData to fill the text and colours, give it a worker with setWorker,
 * then call loadPic, which queues image requests on that ResLoadPicThread. Tapping the photo opens
 * a full-screen popup with the large image. Once that image loads, entries that are not the user's
 * own show a report button, which asks for confirmation before sending
 * ProtocalManager.charmReport. The context must be a CharmValueQQPkActivity: its
 * mPopupWindowShowed flag is set when a popup opens and cleared by the dismiss listener, so rows
 * sharing that activity open one popup at a time.
 */
package com.tencent.qqpicshow.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ProtocalManager;
import com.tencent.qqpicshow.model.CharmRank;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread.LoadPicData;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.qqpicshow.ui.activity.CharmValueQQPkActivity;
import com.tencent.qqpicshow.ui.dialog.AbstractDialog;
import com.tencent.qqpicshow.ui.dialog.CAlertDialog;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;

import java.text.DecimalFormat;

//冠军,亚军,季军的颜色不用会变,但是,不能写死在代码中.
//charm_rank_nickname的颜色分为2种,myrank上的nickname和charmrank上的nickname
//charm_rank_myrank的颜色是只我上的全部.
public class CharmValueListItemView extends LinearLayout implements android.view.View.OnClickListener{
    /**
     * Sizes in dip, turned into pixels with Util.dip2px when images are requested; the PIC sizes
     * are for the thumbnail and QQ_PIC_SHORT_EDGE is for the avatar.
     */
    public static final int HORIZONAL_MARGIN_IN_DIP = 10;
    public static final int EDGE_MARGIN_IN_DIP = 15;
    public static final int PIC_HEIGHT_IN_DIP = 76;
    public static final int PIC_WIDTH_IN_DIP = 76;
    
    public static final int QQ_PIC_SHORT_EDGE_IN_DIP = 40;
    
    /**
     * Static colours shared by every instance, read from resources once by the first row built; a
     * champion colour of 0 means they have not been read yet.
     */
    private static int mChampionColor = 0;
    private static int mSecPlaceColor = 0;
    private static int mThirdPlace = 0;
    private static int mNicknameColor = 0;
    private static int mMyRankColor = 0;
    private static int mPointColor = 0;
    
    /**
     * The entry shown by this row; while it is null, the row shows only the dotted divider.
     */
    private CharmRank mCharmDataStruct = null;
    private Context mCtx;
    private ResLoadPicThread mWorker;
    private LayoutInflater mInflater;
    
    /**
     * These popup fields are repointed by each showBigPic call, so showToast and accuseHim always
     * act on the most recently opened popup.
     */
    private View view;
    private PopupWindow popupWindow;
    private LinearLayout loadingLayout;
    private LinearLayout tipsLayout;
    private TextView tipsTextView;
    private ImageButton reportBtn;
    private CenterTips mCenterTips;
    private ImageView bigImageView;
    
    
    /**
     * The same popup as popupWindow, kept for onKeyDown.
     */
    private PopupWindow mPopupWindow;
    
    /**
     * Created on the thread that builds the view, and used to post the delayed tip hiding and the
     * report feedback.
     */
    private Handler handler = new Handler();
    
    private TextView mRank;
    private ImageView mQQImage;
    private TextView mQQNickname;
    private TextView mCharmingPoints;
    private ImageView mPhoto;
    private DotsView mDividerDotsView;
    private RelativeLayout mContentLayout;
    
    /**
     * initTools casts the context to Activity, and onClick casts it to CharmValueQQPkActivity, so
     * this view can only be inflated in that activity.
     */
    public CharmValueListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        initUI();
        initColor();
        initTools();
    }
    
    private void initTools(){
        if(mCtx != null){
            mCenterTips = new CenterTips((Activity)mCtx);
        }
    }
    
    private void initColor(){
        if(0 == mChampionColor){
            mChampionColor = mCtx.getResources().getColor(R.color.charm_rank_champion);
            mSecPlaceColor = mCtx.getResources().getColor(R.color.charm_rank_sec_place);
            mThirdPlace = mCtx.getResources().getColor(R.color.charm_rank_third_place);
            mNicknameColor = mCtx.getResources().getColor(R.color.charm_rank_nickname_others);
            mMyRankColor = mCtx.getResources().getColor(R.color.charm_rank_myrank);
            mPointColor = mCtx.getResources().getColor(R.color.charm_rank_point);
        }
    }

    /**
     * Inflates the row layout into this LinearLayout itself, so the findViewById lookups below
     * search the new children.
     */
    private void initUI() {
        mInflater = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.charm_value_list_item_layout, this);
        
        mRank           = (TextView) findViewById(R.id.charm_value_rank_tv);
        mQQImage        = (ImageView)findViewById(R.id.charm_value_qq_pic_iv);
        mQQNickname     = (TextView)findViewById(R.id.charm_value_qq_nickname_tv);
        mCharmingPoints = (TextView)findViewById(R.id.charm_value_point_tv);
        mPhoto          = (ImageView)findViewById(R.id.charm_value_taken_pic_iv);
        mDividerDotsView= (DotsView)findViewById(R.id.divider_dv);
        mContentLayout  = (RelativeLayout)findViewById(R.id.rank_content_rl);
        
        mPhoto.setOnClickListener(this);
    }
    
    /**
     * Images are reset to their defaults before anything else, so a reused row never shows the
     * previous entry's pictures while new ones load.
     */
    private void inflateView(){
        mPhoto.setImageResource(R.drawable.charm_value_default_photo);//没加载图片都要这样.
        mQQImage.setImageResource(R.drawable.qq_head_default);
        
        if(null == mCharmDataStruct){
            mDividerDotsView.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
            return;
        }
        mDividerDotsView.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.VISIBLE);
        
        // Ranks 1 to 3 get named labels with fixed colours; any other rank shows its number,
        // coloured by whether the entry is the user's own.
        if(CharmRankView.RANK_CHAMPION == mCharmDataStruct.rank){
            mRank.setText(mCtx.getString(R.string.charm_champion));
            mRank.setTextColor(mChampionColor);
        }
        else if(CharmRankView.RANK_SEC_PLACE == mCharmDataStruct.rank){
            mRank.setText(mCtx.getString(R.string.charm_sec_place));
            mRank.setTextColor(mSecPlaceColor);
        }
        else if(CharmRankView.RANK_THIRD_PLACE == mCharmDataStruct.rank){
            mRank.setText(mCtx.getString(R.string.charm_third_place));
            mRank.setTextColor(mThirdPlace);
        }
        else{
            mRank.setText(String.valueOf(mCharmDataStruct.rank));
            if(mCharmDataStruct.isSelf()){
                mRank.setTextColor(mMyRankColor);
            }
            else{
                mRank.setTextColor(mNicknameColor);
            }
        }

        // The user's own entry uses the my-rank colour for nickname and points; other entries use
        // the nickname colour and the point colour.
        if(mCharmDataStruct.isSelf()){
            mQQNickname.setTextColor(mMyRankColor);
            mCharmingPoints.setTextColor(mMyRankColor);
        }
        else{
            mQQNickname.setTextColor(mNicknameColor);
            mCharmingPoints.setTextColor(mPointColor);
        }
        
        // Falls back to showing the uin when the nickname is empty.
        if(!TextUtils.isEmpty(mCharmDataStruct.nick)){
            mQQNickname.setText(mCharmDataStruct.nick);
        }
        else{
            mQQNickname.setText(mCharmDataStruct.uin);
        }
        
        // Points are stored in hundredths. 10000 becomes 100.0, which is shown as "100" rather
        // than the "100.00" the pattern would give; 8765 becomes 87.65 and is shown as "87.65".
        if(  (Util.isFloatEqual(100.0F, (mCharmDataStruct.point)/100.0F))   ){
            mCharmingPoints.setText("100");
        }
        else{
           DecimalFormat df = new DecimalFormat("##.00");
           String pointString = df.format((mCharmDataStruct.point)/100F);
           TSLog.d("points:"+pointString);
           mCharmingPoints.setText(pointString);
        }
    }
    
    /**
     * Only fills text and colours; images are loaded only when loadPic is called afterwards.
     */
    public void setData(CharmRank data){
        mCharmDataStruct = data;
        inflateView();
    }
    
    public void setWorker(ResLoadPicThread worker){
        mWorker = worker;
    }
    
    /**
     * Needs both the data and a non-empty full-image url, even though this call loads the thumb;
     * the avatar is requested only when it is not blank.
     */
    public void loadPic() {
        if(null != mCharmDataStruct && !TextUtils.isEmpty(mCharmDataStruct.url)){
            loadSinglePicTask(mCharmDataStruct.thumb, mPhoto, Util.dip2px(Configuration.getApplication(), PIC_WIDTH_IN_DIP), Util.dip2px(Configuration.getApplication(), PIC_HEIGHT_IN_DIP), null);
            if(mCharmDataStruct.avatar != null &&  !"".equals(mCharmDataStruct.avatar.trim())){
                loadSinglePicTask(mCharmDataStruct.avatar, mQQImage, Util.dip2px(Configuration.getApplication(), QQ_PIC_SHORT_EDGE_IN_DIP), Util.dip2px(Configuration.getApplication(), QQ_PIC_SHORT_EDGE_IN_DIP), null);
            }
        }
        else{
            TSLog.w("warnning! mCharmDataStruct or url is null. loadPic failure!");
        }
    }

    /**
     * Builds one LoadPicData request and hands it to the worker; with no worker set, it logs an
     * error and nothing loads. The view is tagged with the url, which the default failure callback
     * logs.
     */
    private void loadSinglePicTask(String url, final ImageView view, int width, int height, LoadPicData.CallBack handler){
        TSLog.v("w:"+width+",h:"+height+",url:"+url);
        if(mWorker == null){
            TSLog.e("err, worker is null.");
        }
        else{
            LoadPicData data = new LoadPicData();
            data.url = url;
            data.view = view;
            data.view.setTag(data.url);
            data.type = 1;
            data.w = width;
            data.h = height;
            // With no callback given, a default one is used that only logs the result.
            if(null == handler){
                data.handler = new LoadPicData.CallBack(){
                    @Override
                    public void onSuccess(View view, Bitmap btmp, String url) {
                        TSLog.v("load pic success.");
                    }
                    @Override
                    public void onFail(View view) {
                        TSLog.w("fail to load pic, url:"+view.getTag());
                    }
                };
            }
            else{
                data.handler = handler;//用指定的handler
            }
            mWorker.produce(data);
        }
    }

    /**
     * A photo tap shows a centred network-failure tip when offline. Otherwise it opens the big
     * picture, unless the activity flag says a popup is already open.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.charm_value_taken_pic_iv:
                if(!NetworkUtil.isNetworkAvailable()){
                    
                    mCenterTips.show(mCtx.getResources().getString(R.string.login_toast_network_failed), null, null);
                    break;
                }
                if(!((CharmValueQQPkActivity)mCtx).mPopupWindowShowed){
                    showBigPic();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Confirmation dialog for reporting; it cannot be cancelled with back, and only the positive
     * button calls accuseHim.
     */
    private void showEnsureDialog(){
        CAlertDialog.Builder b = new CAlertDialog.Builder(mCtx);
        b.setTitle(mCtx.getString(R.string.charm_value_repot_tip_title));
        b.setMessage(mCtx.getString(R.string.charm_value_repot_tip_content));
        b.setCancelable(false);
        b.setPositiveButton(mCtx.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               accuseHim();
               dialog.dismiss();
            }
        });
        b.setNegativeButton(mCtx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
              dialog.dismiss();
            }
          });
        AbstractDialog dialog = b.create();
        dialog.show();
    } 
    
    /**
     * Returns without reporting when the uin is empty. Otherwise it sends the report, disables the
     * button and marks the entry as reported, so later popups for this entry open in the reported
     * state. After 800 ms it shows the success tip and swaps the button image.
     */
    private void accuseHim(){
        if(TextUtils.isEmpty(mCharmDataStruct.uin) || TextUtils.isEmpty(mCharmDataStruct.uin)){
            return;
        }
        ProtocalManager.getInstance().charmReport(mCharmDataStruct.uin, mCharmDataStruct.url);
        
        reportBtn.setEnabled(false);
        mCharmDataStruct.isReport = true;
        
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                showToast(mCtx.getString(R.string.report_success));
                reportBtn.setBackgroundResource(R.drawable.report_finish_image);
            }}, 800);
        TSLog.d("report finish.");
    }
    
    
    /**
     * Each call inflates a new full-screen, focusable popup and repoints the shared fields at
     * it. The report button stays hidden until the big image loads.
     */
    private void showBigPic() {
        view = mInflater.inflate(R.layout.charm_value_check_big_image, null);
        bigImageView = (ImageView) view.findViewById(R.id.check_big_image_iv);
        reportBtn = (ImageButton)view.findViewById(R.id.charm_report);
        loadingLayout = (LinearLayout)view.findViewById(R.id.report_loadingview_ll);
        
        tipsLayout = (LinearLayout)view.findViewById(R.id.report_tips_ll);
        tipsTextView = (TextView)view.findViewById(R.id.report_tips_tv);
        
        reportBtn.setVisibility(View.GONE);
        
        // The true argument makes the popup focusable, so it takes key and touch input.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
        // The dismiss listener clears the activity flag that onClick checks.
        popupWindow.setOnDismissListener(mDismissListener);
        Util.adjustSize(bigImageView);

        // Tapping anywhere on the popup's root view closes it.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        
        reportBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!NetworkUtil.isNetworkAvailable()){
                    showToast(mCtx.getString(R.string.login_toast_network_failed));
                }
                else{
                    showEnsureDialog();
                }
            }
        });
        
        // A background drawable is set together with outside-touchable so that touches outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(this, Gravity.NO_GRAVITY,0,0);
        ((CharmValueQQPkActivity)mCtx).mPopupWindowShowed = true;
        this.mPopupWindow = popupWindow;
            
        // Requests the full image, not the thumb, at a square size of BaseActivity.mScreenWidth
        // passed through dip2px. The custom callback controls the loading view and the report
        // button.
        loadSinglePicTask(mCharmDataStruct.url, bigImageView, Util.dip2px(Configuration.getApplication(), BaseActivity.mScreenWidth), Util.dip2px(Configuration.getApplication(), BaseActivity.mScreenWidth), new LoadPicData.CallBack(){
            @Override
            public void onSuccess(View view, Bitmap btmp, String url) {
                loadingLayout.setVisibility(View.GONE);
                // The report button appears only for other users' entries; an entry already marked
                // isReport shows the finished image and stays disabled.
                if(!mCharmDataStruct.isSelf()){
                    reportBtn.setVisibility(View.VISIBLE);
                    //如果已经举报过了,那么再显示就需要换成已举报的图并disable
                    if(mCharmDataStruct.isReport){
                        reportBtn.setBackgroundResource(R.drawable.report_finish_image);
                        reportBtn.setEnabled(false);
                    }
                }

            }
            @Override
            public void onFail(View view) {
                // On failure the report button stays hidden and a failure tip is shown inside the
                // popup.
                loadingLayout.setVisibility(View.GONE);
                showToast(mCtx.getString(R.string.charm_qq_friend_load_pic_failure));
            }
        });
    }
    
    /**
     * Shows the text in the current popup's tips area and hides it again after 2000 ms.
     */
    private void showToast(String text){
        tipsLayout.setVisibility(View.VISIBLE);
        tipsTextView.setText(text);
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                tipsLayout.setVisibility(View.GONE);
            }

        }, 2000);
    }
    
    /**
     * Back closes the big-picture popup and returns true to consume the key; otherwise it returns
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isBackDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            isBackDown = true;
        }
        return isBackDown;
}
    
    /**
     * Clears the activity flag, whatever closed the popup, so any row can open a new one.
     */
    private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
        
        @Override
        public void onDismiss() {
            ((CharmValueQQPkActivity)mCtx).mPopupWindowShowed = false;
        }
    };
}
