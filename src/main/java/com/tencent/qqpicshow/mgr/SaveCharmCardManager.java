/*
 * Renders a charm card into one saved image. initUI looks up the on-screen views. drawCharmCard
 * reads their text and visibility and paints a fixed layout onto a SaveModel canvas. save writes
 * that canvas out and returns its path. The calls must come in that order: drawCharmCard
 * dereferences the view fields that initUI sets, and save uses the SaveModel that drawCharmCard
 * creates. All geometry is defined on a 720-wide reference card and scaled by boardSize. The
 * location chip and the two kill-count rows are copied only when their views are visible, and each
 * kill-count line is split so its percentage can take its own color.
 */
package com.tencent.qqpicshow.mgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.component.BitmapComponent;
import com.tencent.qqpicshow.model.component.SaveModel;
import com.tencent.qqpicshow.model.component.TextComponent;

public class SaveCharmCardManager {
    
    /**
     * These view references are null until initUI runs; drawCharmCard reads only their current
     * text and visibility and never changes the views.
     */
    private TextView mCharmPointTextView;
    private TextView mFriendTextView;
    private TextView mDescription;
    private Button mLbsLocButton;
    private TextView mLbsRankTextView;
    private RelativeLayout mFriendRankLayout;
    private LinearLayout mLbsDefeatCountLayout;
    private LinearLayout mFriendDefeatCountLayout;
    private TextView mLbsDefeatCountTextView;
    private TextView mFriendDefeatCountTextView;
    /**
     * Created anew by each drawCharmCard call and released by save, so it holds only the card that
     * was drawn last.
     */
    private SaveModel saveModel;
    private View view;
    /**
     * Drawn as the square main image at the top of the card. It is never recycled here, so the
     * caller keeps ownership of it.
     */
    private Bitmap mBitmap;
    private Context context;
    
    /**
     * Only stores the references; no view lookups happen until initUI.
     */
    public SaveCharmCardManager(Bitmap bitmap,View view, Context context){
        mBitmap = bitmap;
        this.view = view;
        this.context = context;
    }
    
    /**
     * The ids must exist in the supplied view and be of the cast types, or a lookup yields null or
     * throws ClassCastException.
     */
    public void initUI(){
        mCharmPointTextView = (TextView)view.findViewById(R.id.charm_point_tv);
        mLbsRankTextView = (TextView)view.findViewById(R.id.charm_lbs_rank_tv);
        mFriendTextView = (TextView)view.findViewById(R.id.charm_friend_rank_tv);
        mDescription =(TextView)view.findViewById(R.id.point_description_tv);
        mLbsLocButton = (Button)view.findViewById(R.id.lbs_loc_btn);
        mLbsDefeatCountLayout =(LinearLayout)view.findViewById(R.id.charm_show_lbs_details_ll);
        mLbsDefeatCountTextView = (TextView)view.findViewById(R.id.charm_show_lbs_attack_count_tv);
        mFriendDefeatCountLayout =(LinearLayout)view.findViewById(R.id.charm_show_qq_details_ll);
        mFriendDefeatCountTextView = (TextView)view.findViewById(R.id.charm_show_friend_attack_count_tv);
    }
    
    /**
     * Builds the whole card top to bottom: square image, title, optional location chip, rank band,
     * charm badge, description and optional kill-count rows. Later components are drawn over
     * earlier ones.
     */
    public void drawCharmCard(int boardSize){
        // Clamps the width into 1..720, so the layout is never scaled up. For example, 0 or 1080
        // both become 720.
        if (boardSize <= 0 || boardSize > 720) {
            boardSize = 720;
        }
        int model_w = boardSize;//水印图的宽度
        // Multiplying before dividing keeps integer precision. For example, boardSize 360 gives
        // 360*1175/720 = 587 (587.5 truncated), and 720 gives the full 1175.
        int model_h = boardSize*1175/720;//水印图的高度
        int white_color = 0xFFFFFFFF;//白色
        int model_bg_color=0xFFF2F2F2;//保存的图片最底层的颜色
        //左上角创意标识
        int logo_w = boardSize*40/720;
        int logo_h = boardSize*40/720;
        // Each reference value scales as boardSize*v/720. At 360 this gives logo_x = 360*29/720 =
        // 14, because the division truncates.
        int logo_x = boardSize*29/720;
        int logo_y = boardSize*27/720;
        
        //创意相机标题
        int title_font_size = boardSize*29/720;
        int title_font_color = 0xFFEDEAEA;
        int title_font_x = boardSize*75/720;
        int title_font_y = boardSize*32/720;
        //位置区域
        int location_x = boardSize*550/720;
        int location_y = boardSize*32/720;
        int location_w = boardSize*170/720;
        int location_h = boardSize*38/720;
        int location_font_color = 0xFFEDEAEA;
        int location_font_size = boardSize*22/720;
        int location_text_x = boardSize*40/720;
        int location_text_y = boardSize*8/720;
        //排名区域
        int rank_area_h = boardSize*91/720;
        int rank_bg_color = 0xFFEB4C4C;
        int rank_font_color = white_color;
        int rank_font_size_1 = boardSize*23/720;
        int rank_font_size_2 = boardSize*34/720;
        int rank_font_size_3 = rank_font_size_1;
        int rank_font_size_4 = rank_font_size_2; 
        int rank_font_x1 = boardSize*40/720;
        int rank_font_x2 = boardSize*154/720;
        int rank_font_x3 = boardSize*485/720;
        int rank_font_x4 = boardSize*599/720;
        //魅力值区域
        int charm_area_x = boardSize*259/720;
        // At 720 the badge spans y 690..810, so it overlaps the bottom of the square image (which
        // ends at 720) and the rank band (720..811).
        int charm_area_y = boardSize*690/720;
        int charm_area_w = boardSize*203/720;
        int charm_area_h = boardSize*120/720;
        int charm_font_y1 = boardSize*715/720;
        int charm_font_y2 = boardSize*757/720;
        int charm_font_size1 = boardSize*23/720;
        int charm_font_size2 = boardSize*48/720;
        //lbs logo
        int lbslogo_x = boardSize*36/720;
        int lbslogo_y = boardSize*983/720;
        int lbslogo_w = boardSize*41/720;
        int lbslogo_h = boardSize*51/720;
        //friend logo
        int friendlogo_x = boardSize*34/720;
        int friendlogo_y = boardSize*1068/720;
        int friendlogo_w = boardSize*45/720;
        int friendlogo_h = boardSize*45/720;
        //描述区域
        int desc_y = model_w+rank_area_h+boardSize*36/720;
        int desc_x = boardSize*30/720;
        int desc_font_color = 0xFF3E3E3E;
        int desc_rowspace = boardSize*42/720;
        int desc_font_size = boardSize*31/720;
        //杀敌详情区域
        int line_color=0xFFD8D7D7;
        // The grey line sits at line_y and the white line directly below it at line_y+1. At 720
        // these are rows 949 and 950.
        int line_y = boardSize*949/720;//第一行的灰线,第二行的白线
        int lbstext_x = boardSize*117/720;
        int lbstext_y = boardSize*992/720;
        int lbstext_font_color = 0xFF777777;
        int friendtext_x = lbstext_x;
        // The friend row sits 82 reference units under the location row: 992+82 = 1074 at 720.
        int friendtext_y = lbstext_y+boardSize*82/720;
        int friendtext_font_color = lbstext_font_color;
        int lbstext_font_size = boardSize*29/720;
        int friendtext_font_size = lbstext_font_size;
        int percent_font_color = 0xFF4663AB;
        saveModel = new SaveModel(model_w,model_h);//创建大小一定的画布
        saveModel.setBgColor(model_bg_color);//设置画布的底色
        //加入主图
        BitmapComponent bc = new BitmapComponent(mBitmap);
        // The main bitmap is scaled into a model_w by model_w square whatever its own size, so
        // non-square input is stretched.
        Rect rect = new Rect(0,0,model_w,model_w);
        bc.setDstRect(rect);
        saveModel.drawComponent(bc);
        
        //加入左上角的创意相机MarkIcon
        Bitmap charValueIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.charm_value_logo);
        BitmapComponent bc1 = new BitmapComponent(charValueIcon);
        Rect rect1 = new Rect(logo_x,logo_y,logo_w+logo_x,logo_h+logo_y);
        bc1.setDstRect(rect1);
        saveModel.drawComponent(bc1);
        // Recycling straight after drawComponent relies on the component having been painted onto
        // the canvas already; the same pattern follows each decoded resource and each generated
        // bitmap below.
        charValueIcon.recycle();
        
        //加入创意相机标题
        TextComponent tc = new TextComponent("创意相机",title_font_size);
        tc.setColor(title_font_color);
        tc.setLineType(0);
        tc.setPosition(title_font_x, title_font_y);
        saveModel.drawComponent(tc);
        
        // The chip mirrors the on-screen location button, so a hidden button leaves this area
        // empty.
        if(mLbsLocButton.getVisibility() == View.VISIBLE){
            Bitmap lbsBackground = BitmapFactory.decodeResource(context.getResources(),R.drawable.location_background_normal);
            BitmapComponent bc2 = new BitmapComponent(lbsBackground);
            Rect rect2 = new Rect(location_x,location_y,location_x+location_w,location_y+location_h);
            bc2.setDstRect(rect2);
            saveModel.drawComponent(bc2);
            lbsBackground.recycle();
            String text =mLbsLocButton.getText().toString();
            // Keeps the chip short: "ABCDEFG" becomes "ABCDE..", while five characters or fewer
            // are kept as they are.
            if(text.length()>5)
                text=text.substring(0, 5)+"..";
            TextComponent tc1 = new TextComponent(text,location_font_size);
            tc1.setAlignRect(location_x,location_y,location_x+location_w,location_y+location_h);
            tc1.setColor(location_font_color);
            tc1.setLineType(0);
            tc1.setPosition(location_text_x, location_text_y);
            saveModel.drawComponent(tc1);
        }
        
        //加入排名部分的背景
        Bitmap rankBackground = Bitmap.createBitmap(model_w, rank_area_h, Bitmap.Config.ARGB_8888);
        rankBackground.eraseColor(rank_bg_color);
        BitmapComponent bc2 = new BitmapComponent(rankBackground);
        bc2.setPosition(0, model_w);
        
        saveModel.drawComponent(bc2);
        rankBackground.recycle();//释放内存
        
        //排名部分的文字关于附近和关于好友的字样
        TextComponent tc1 = new TextComponent("附近排名:",rank_font_size_1);
        // All four rank texts share the band as their align rectangle. Only their x values differ,
        // with 40, 154, 485 and 599 at 720.
        tc1.setAlignRect(0, model_w, model_w, model_w+rank_area_h);
        tc1.setPosition(rank_font_x1, Integer.MIN_VALUE+2);
        tc1.setLineType(0);
        tc1.setColor(rank_font_color);
        saveModel.drawComponent(tc1);
        TextComponent tc2 = new TextComponent(mLbsRankTextView.getText().toString(),rank_font_size_2);
        tc2.setAlignRect(0, model_w, model_w, model_w+rank_area_h);
        tc2.setPosition(rank_font_x2, Integer.MIN_VALUE+2);
        tc2.setColor(rank_font_color);
        saveModel.drawComponent(tc2);
        TextComponent tc3 = new TextComponent("好友排名:",rank_font_size_3);
        tc3.setAlignRect(0, model_w, model_w, model_w+rank_area_h);
        tc3.setPosition(rank_font_x3, Integer.MIN_VALUE+2);
        tc3.setColor(rank_font_color);
        saveModel.drawComponent(tc3);
        TextComponent tc4 = new TextComponent(mFriendTextView.getText().toString(),rank_font_size_4);
        tc4.setAlignRect(0, model_w, model_w, model_w+rank_area_h);
        tc4.setPosition(rank_font_x4, Integer.MIN_VALUE+2);
        tc4.setLineType(0);
        tc4.setColor(rank_font_color);
        saveModel.drawComponent(tc4);
        //魅力值背景图
        Bitmap charmValueBackground = BitmapFactory.decodeResource(context.getResources(),R.drawable.charm_value_background);
        BitmapComponent bc3 = new BitmapComponent(charmValueBackground);
        Rect rect2 = new Rect(charm_area_x,charm_area_y,charm_area_w+charm_area_x,charm_area_h+charm_area_y);
        bc3.setDstRect(rect2);
        saveModel.drawComponent(bc3);
        charmValueBackground.recycle();
        TextComponent tc5 = new TextComponent("魅力值",charm_font_size1);
        // Both badge texts take the same x argument and differ only in y (715 and 757 at 720) and
        // in size.
        tc5.setPosition(Integer.MIN_VALUE+2, charm_font_y1);
        tc5.setColor(rank_font_color);
        saveModel.drawComponent(tc5);
        TextComponent tc6 = new TextComponent(mCharmPointTextView.getText().toString(),charm_font_size2);
        tc6.setPosition(Integer.MIN_VALUE+2, charm_font_y2);
        tc6.setStyle(2);
        tc6.setColor(rank_font_color);
        saveModel.drawComponent(tc6);
        //魅力值的描述
        TextComponent tc7 = new TextComponent(mDescription.getText().toString(),desc_font_size);
        tc7.setPosition(desc_x, desc_y);
        // Leaves desc_x of margin on both sides. At 720 the wrap width is 720-60 = 660.
        tc7.setMaxLength(model_w-desc_x*2);
        tc7.setRowspace(desc_rowspace);
        tc7.setLineType(1);
        tc7.setColor(desc_font_color);
        saveModel.drawComponent(tc7);
        //杀奇旗部分需要有两行，上边是灰线，下边是白线
        if(mLbsDefeatCountLayout.getVisibility() == View.VISIBLE){
            Bitmap line = Bitmap.createBitmap(model_w, 1, Bitmap.Config.ARGB_8888);
            line.eraseColor(line_color);
            BitmapComponent bc4 = new BitmapComponent(line);
            bc4.setPosition(0, line_y);
            saveModel.drawComponent(bc4);
            line.recycle();
            
           line = Bitmap.createBitmap(model_w, 1, Bitmap.Config.ARGB_8888);
           line.eraseColor(white_color);
           BitmapComponent bc5 = new BitmapComponent(line);
           bc5.setPosition(0, line_y+1);
           saveModel.drawComponent(bc5);
           line.recycle();
           //lbs杀奇旗logo
           Bitmap lbsLogo = BitmapFactory.decodeResource(context.getResources(),R.drawable.charm_lbs_logo);
           BitmapComponent bc6 = new BitmapComponent(lbsLogo);
           Rect rect3 = new Rect(lbslogo_x,lbslogo_y,lbslogo_w+lbslogo_x,lbslogo_h+lbslogo_y);
           bc6.setDstRect(rect3);
           saveModel.drawComponent(bc6);
           lbsLogo.recycle();
           
           String text = mLbsDefeatCountTextView.getText().toString();
           // The split branch needs the location button visible as well, so with the button hidden
           // any count text other than the failure string falls through to the wrapped fallback.
           if(mLbsLocButton.getVisibility() == View.VISIBLE &&
                  !TextUtils.isEmpty(text)&&!text.equals(context.getString(R.string.charm_rank_lbs_failure))){
               //前缀文字
               String text1 = text.substring(0, 4);
               TextComponent tc8 = new TextComponent(text1,lbstext_font_size);
               tc8.setPosition(lbstext_x, lbstext_y);
               tc8.setLineType(0);
               tc8.setColor(lbstext_font_color);
               saveModel.drawComponent(tc8);
               // Each piece starts where the previous one ends, using its measured width, so the
               // three colored parts read as one line.
               int lbs_new_x = lbstext_x + tc8.getWidth();
               //中间的百分数,单独着色
               String text2 = text.substring(4,text.length()-5);
               TextComponent tc9 = new TextComponent(text2,lbstext_font_size);
               tc9.setPosition(lbs_new_x, lbstext_y);
               tc9.setLineType(0);
               tc9.setColor(percent_font_color);
               tc9.setStyle(2);
               saveModel.drawComponent(tc9);
               lbs_new_x += tc9.getWidth();
               
               //后缀文字
               String text3 = text.substring(text.length()-5, text.length());
               TextComponent tc10 = new TextComponent(text3,lbstext_font_size);
               tc10.setPosition(lbs_new_x, lbstext_y);
               tc10.setLineType(0);
               tc10.setColor(lbstext_font_color);
               saveModel.drawComponent(tc10);
          }else if(text.equals(context.getString(R.string.charm_rank_lbs_failure))){
              TextComponent tc8 = new TextComponent(text,lbstext_font_size);
              tc8.setPosition(lbstext_x, lbstext_y);
              tc8.setLineType(0);
              tc8.setColor(lbstext_font_color);
              saveModel.drawComponent(tc8);
            }else{
               TextComponent tc8 = new TextComponent(text,lbstext_font_size);
               // Any other text is vertically centered on the logo and may wrap. At 720 this gives
               // y = 983+25-29 = 979 and a wrap width of 720-117-30 = 573.
               tc8.setPosition(lbstext_x, lbslogo_y+lbslogo_h/2-lbstext_font_size);
               tc8.setMaxLength(model_w-lbstext_x-desc_x);
               tc8.setLineType(1);
               tc8.setColor(lbstext_font_color);
               saveModel.drawComponent(tc8);
           }
       }
        
       // Drawn independently of the location row; no separator lines are added for this row.
       if(mFriendDefeatCountLayout.getVisibility() == View.VISIBLE){
           //QQ杀奇旗logo
           Bitmap friendPkLogo = BitmapFactory.decodeResource(context.getResources(),R.drawable.charm_qq_logo);
           BitmapComponent bc4 = new BitmapComponent(friendPkLogo);
           Rect rect3 = new Rect(friendlogo_x,friendlogo_y,friendlogo_w+friendlogo_x,friendlogo_h+friendlogo_y);
           bc4.setDstRect(rect3);
           saveModel.drawComponent(bc4);
           friendPkLogo.recycle();
           
           String text = mFriendDefeatCountTextView.getText().toString();
           // The split takes a 7-char prefix, the middle, and a 4-char suffix, so the text must be
           // 11 to 22 characters long. Text of 23 or more goes to the fallback branch. Text under
           // 11 characters, including empty text, goes there as well.
           if(text.length()>=11&&!this.wrongDefeatFriendText(text)&&!text.equals(context.getString(R.string.charm_rank_lbs_failure))){
               //前缀文字
               String text1 = text.substring(0, 7);
               TextComponent tc8 = new TextComponent(text1,friendtext_font_size);
               tc8.setPosition(friendtext_x, friendtext_y);
               tc8.setLineType(0);
               tc8.setColor(friendtext_font_color);
               saveModel.drawComponent(tc8);
               // The x position advances by each measured piece width, as in the location row.
               int frind_new_x = friendtext_x + tc8.getWidth();
               //中间的百分数,单独着色
               String text2 = text.substring(7,text.length()-4);
               TextComponent tc9 = new TextComponent(text2,friendtext_font_size);
               tc9.setPosition(frind_new_x, friendtext_y);
               tc9.setLineType(0);
               tc9.setColor(percent_font_color);
               tc9.setStyle(2);
               saveModel.drawComponent(tc9);
               frind_new_x += tc9.getWidth();
               
               //后缀文字
               String text3 = text.substring(text.length()-4, text.length());
               TextComponent tc10 = new TextComponent(text3,friendtext_font_size);
               tc10.setPosition(frind_new_x, friendtext_y);
               tc10.setLineType(0);
               tc10.setColor(friendtext_font_color);
               saveModel.drawComponent(tc10);
        
           }else if(text.equals(context.getString(R.string.charm_rank_lbs_failure))){
                 // The location size and color constants are used here, but they equal the friend
                 // values because friendtext_font_size and friendtext_font_color are assigned from
                 // them.
                 TextComponent tc8 = new TextComponent(text,lbstext_font_size);
                 tc8.setPosition(friendtext_x, friendtext_y);
                 tc8.setLineType(0);
                 tc8.setColor(lbstext_font_color);
                 saveModel.drawComponent(tc8);
             }
           else{
               TextComponent tc8 = new TextComponent(text,friendtext_font_size);
               // At 720 this is 1068+22-29 = 1061, centered on the friend logo, with the same 573
               // wrap width as the location fallback.
               tc8.setPosition(friendtext_x, friendlogo_y+friendlogo_h/2-friendtext_font_size);
               tc8.setMaxLength(model_w-friendtext_x-desc_x);
               tc8.setLineType(1);
               tc8.setColor(friendtext_font_color);
               saveModel.drawComponent(tc8);
           }
       }
    }
    
    //保存图片并且返回路径
    public String save(){
          // Valid only after drawCharmCard; the model is released once its path is taken, so
          // another save needs a new drawCharmCard first.
          String path = saveModel.save();
          saveModel.release();
          return path;
      }
    //好友击败文字过长时不按固定格式拆分
    private  boolean wrongDefeatFriendText(String text){
        // The 23-character cutoff is what sends longer friend texts to the wrapped fallback.
        if(text.length()>=23){
           return true; 
        }
        return false;
    }
    
    
}
