/*
 * A grid cell that shows one charm entry's photo, rank badge, own-entry flag and, for friends, a
 * panel with the nickname and points. The photo width is computed from the screen width when the
 * cell is built. setData stores the entry and resets the loaded flag. inflateView fills the texts,
 * and loadPic queues the thumbnail and avatar on the worker given to setWorker. The default load
 * callback sets mIsLoadPic on success, and only after that does a photo tap open a popup with the
 * large image and a report button that reports immediately.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ProtocalManager;
import com.tencent.qqpicshow.model.CharmRank;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread;
import com.tencent.qqpicshow.model.thread.ResLoadPicThread.LoadPicData;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;

public class CharmValueShowChildItem extends LinearLayout implements View.OnClickListener{
    public static final int QQ_PIC_SHORT_EDGE_IN_DIP = 40;
    public static final int HORIZONAL_MARGIN_IN_DIP = 10;
    public static final int EDGE_MARGIN_IN_DIP = 15;
    private CharmRank mCharmDataStruct = null;
    private Context mCtx;
    private LayoutInflater mInflater;
    private ImageView mPhoto;
    private ImageView mQQImage;
    private TextView mQQNickname;
    private ResLoadPicThread mWorker;
    private CharmRankView mRankView;
    private CharmRankView mSelfRankFlag;
    private TextView mCharmingPoints;
    private LinearLayout mQQInfoLayout;
    /**
     * True once any request using the default callback has succeeded; onClick ignores taps while
     * it is false.
     */
    private boolean mIsLoadPic = false;
    
    public CharmValueShowChildItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        initUI();
    }

    private void initUI() {
        mInflater = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.charm_value_pic_item_layout, this);

        mPhoto = (ImageView)findViewById(R.id.photo_iv);
        mQQImage = (ImageView)findViewById(R.id.qq_portrait_iv);
        mQQNickname = (TextView)findViewById(R.id.qq_nickname);
        mCharmingPoints = (TextView)findViewById(R.id.charming_points_tv);
        
        mRankView = (CharmRankView)findViewById(R.id.charm_rank_crv);
        mSelfRankFlag = (CharmRankView)findViewById(R.id.charm_myrank_crv);
        
        mQQInfoLayout = (LinearLayout)findViewById(R.id.qq_friend_info_ll);
        
        setProperSize();
        mPhoto.setOnClickListener(this);
    }
    
    /**
     * Two cells share the screen width, less the outer edges and one inner gap, and the height is
     * 1.3 times the width. For example, with a screen of 480 px and dip2px giving 45 and 15, width
     * = (480-45-15)/2 = 210 and height = 273.
     */
    private void setProperSize(){
        // both outer edges together
        final int MARGIN = Util.dip2px(mCtx, EDGE_MARGIN_IN_DIP * 2);
        
        final int INTERNAL_MARGIN = Util.dip2px(mCtx, HORIZONAL_MARGIN_IN_DIP);
        final int SCREEN_WIDTH = BaseActivity.mScreenWidth;
        int width = (SCREEN_WIDTH-MARGIN-INTERNAL_MARGIN)/2;
        int height = (int)(width*1.3);
        
        mPhoto.getLayoutParams().width = width;
        mPhoto.getLayoutParams().height = height;
        TSLog.v("width:"+width+",height:"+height);
    }
    
    public void setQQPanelVisibility(int visibility){
        mQQInfoLayout.setVisibility(visibility);
    }
    
    /**
     * Also clears mIsLoadPic, so a reused cell does not open the popup until the new entry's
     * picture loads.
     */
    public void setData(CharmRank data){
        mCharmDataStruct = data;
        mIsLoadPic = false;
        initView();
    }
    
    private void initView(){
        // Sets the default as the background rather than the image, so a loaded bitmap is drawn
        // over it.
        mPhoto.setBackgroundResource(R.drawable.charm_value_default_photo);//没加载图片都要这样.
    }
    
    public CharmRank getData(){
        return mCharmDataStruct;
    }
    
    /**
     * Must follow setData; with no data it only logs.
     */
    public void inflateView(){
        if(null ==  mCharmDataStruct){
            TSLog.w("warnning! mCharmDataStruct is null. inflate view failure!");
            return;
        }
        if(mCharmDataStruct.isSelf()){
            mSelfRankFlag.setVisibility(View.VISIBLE);
            mSelfRankFlag.setSelfRank();
        }
        else{
            mSelfRankFlag.setVisibility(View.GONE);
        }

        // Type 0 hides the friend panel; any other type shows the nickname and points, with points
        // in hundredths (8765 is shown as "87.65").
        if(0 == mCharmDataStruct.type){//适配非好友的数据
            mQQInfoLayout.setVisibility(View.GONE);
        }
        else{
            mQQNickname.setText(mCharmDataStruct.nick);
            mCharmingPoints.setText(Float.toString(mCharmDataStruct.point/100F));
            mQQInfoLayout.setVisibility(View.VISIBLE);
        }
        mRankView.setRank(mCharmDataStruct.rank);
    }
    
    public void setWorker(ResLoadPicThread worker){
        mWorker = worker;
    }
    
    /**
     * The thumbnail is requested at a fixed 100x130 dip, not at the size computed in
     * setProperSize.
     */
    public void loadPic() {
        if(null != mCharmDataStruct && !TextUtils.isEmpty(mCharmDataStruct.url)){
            loadSinglePicTask(mCharmDataStruct.thumb, mPhoto, 
                    Util.dip2px(Configuration.getApplication(), 100), 
                    Util.dip2px(Configuration.getApplication(), 130), null);
            if(mCharmDataStruct.avatar != null && !"".equals(mCharmDataStruct.avatar.trim())){
            loadSinglePicTask(mCharmDataStruct.avatar, mQQImage, 
                    Util.dip2px(Configuration.getApplication(), QQ_PIC_SHORT_EDGE_IN_DIP), 
                    Util.dip2px(Configuration.getApplication(), QQ_PIC_SHORT_EDGE_IN_DIP), null);
            }
        }
        else{
            TSLog.w("warnning! mCharmDataStruct or url is null. loadPic failure!");
        }
    }

    /**
     * The same request flow as the list row's loader, except that the default callback also sets
     * mIsLoadPic.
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
            if(null == handler){
                data.handler = new LoadPicData.CallBack(){
                    @Override
                    public void onSuccess(View view, Bitmap btmp, String url) {
                        TSLog.v("load pic success.");
                        mIsLoadPic = true;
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
     * Each tap builds a new popup, created without the focusable flag, with the report button
     * hidden until the large image arrives.
     */
    @Override
    public void onClick(View v) {
        if(mIsLoadPic){
        View view = mInflater.inflate(R.layout.charm_value_check_big_image, null);
        final ImageView bigImageView = (ImageView) view.findViewById(R.id.check_big_image_iv);
        final ImageButton reportBtn = (ImageButton)view.findViewById(R.id.charm_report);
        reportBtn.setVisibility(View.GONE);
        
        final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        Util.adjustSize(bigImageView);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        
        // The report is sent at once with no confirmation step; an empty uin skips it. After
        // sending, the button switches to the finished image and is disabled.
        reportBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(TextUtils.isEmpty(mCharmDataStruct.uin) || TextUtils.isEmpty(mCharmDataStruct.uin)){
                    return;
                }
                ProtocalManager.getInstance().charmReport(mCharmDataStruct.uin, mCharmDataStruct.url);
                reportBtn.setBackgroundResource(R.drawable.report_finish_image);
                reportBtn.setEnabled(false);
                TSLog.d("report finish.");
            }
        });
        
        // The background drawable plus outside-touchable lets touches outside the popup dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(this, Gravity.NO_GRAVITY,0,0);
            
        // The large image is requested at 100x130 dip; success reveals the report button, and
        // failure leaves it hidden.
        loadSinglePicTask(mCharmDataStruct.url, bigImageView, 
                Util.dip2px(Configuration.getApplication(), 100), 
                Util.dip2px(Configuration.getApplication(), 130), new LoadPicData.CallBack(){
            @Override
            public void onSuccess(View view, Bitmap btmp, String url) {
                reportBtn.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFail(View view) {
                
            }
        });
        }
    }
}
