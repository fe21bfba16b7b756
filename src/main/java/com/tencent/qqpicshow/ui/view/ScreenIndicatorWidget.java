/*
 * A horizontal row of dot images that marks the current page. addIndicator appends one dot per
 * call. setCurrentScreen gives the dot at the index the selected drawable and every other dot the
 * unselected one. Drawables changed through the setters take effect only on the next
 * setCurrentScreen.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqpicshow.R;

/**
 * @描述 小红点指示器
 */
public class ScreenIndicatorWidget extends LinearLayout implements ScreenIndicator {
    private int indicate_selected = R.drawable.screen_pot_selected;
    private int indicate_not_selected = R.drawable.screen_pot;
    /**
     * Stays -1 until setCurrentScreen is first called.
     */
    private int mIndex = -1;

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public ScreenIndicatorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * 设置已经指示图片
     *
     * @param indicate_selected
     */
    public void setIndicate_selected(int indicate_selected) {
        this.indicate_selected = indicate_selected;
    }

    /**
     * 设置未选中的指示图片
     *
     * @param indicate_not_selected
     */
    public void setIndicate_not_selected(int indicate_not_selected) {
        this.indicate_not_selected = indicate_not_selected;
    }

    /**
     * 根据手机的分辨率dp 转成px(像素)
     *
     * @param dpValue
     * @return
     */
    public float convertDpToPixel(int dpValue) {
        Resources r = getResources();
        // For example, 6 dp at density 2 returns 12.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValue,r.getDisplayMetrics());
    }

    @Override
    public void addIndicator() {
        ImageView slidePot = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Margins are in raw pixels, 6 on each side.
        int margin = 6;
        lp.setMargins(margin, 0, margin, 0);
        slidePot.setLayoutParams(lp);
        // The new dot has no image until setCurrentScreen runs.
        this.addView(slidePot);
    }


    public int getCurrentIndex() {
        return mIndex;
    }


    @Override
    public void setCurrentScreen(int index) {
        int childCount = this.getChildCount();
        // The index is stored even if it is out of range, and then every dot shows as unselected;
        // with 3 dots, index 1 selects only the middle dot.
        mIndex = index;
        for (int i = 0; i < childCount; ++i) {
            // Every child must be an ImageView, or this cast throws.
            ImageView point = (ImageView) this.getChildAt(i);
            if (i == index) {
                point.setImageResource(indicate_selected);
            } else {
                point.setImageResource(indicate_not_selected);
            }
        }
    }


}
