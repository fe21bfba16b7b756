/*
 * Title bar that inflates its layout into itself and configures the title, subtitle, two action
 * buttons, a back area, a progress bar and a frame from ShowNavBar XML attributes. Child views are
 * looked up lazily and cached in fields, so getters and listener setters share the same instances.
 * By default the back area calls onBackPressed on the hosting Activity, and setBackListener
 * replaces that handler.
 */
package com.tencent.qqpicshow.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;

/**
 * @描述 标题栏,
 */
public class ShareNavBar extends RelativeLayout {
    private static final int TITLE_TYPE_BYClE = 1;
    private static final int TITLE_TYPE_DEFAULT = 0;
    private View lyTitle1;
    private View lyTitle2;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private ImageView ivAction;
    private ImageView ivAction2;
    private FrameLayout actionBtnContainer;
    private FrameLayout actionBtnContainer2;
    private int titleType;
    private View mBackArea;
    private ProgressBar pbActionbarProgress;

    /**
     * @param context
     * @param attrs
     */
    public ShareNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before initUI, since initUI finds child views by id.
        LayoutInflater.from(context).inflate(R.layout.share_nav_bar, this, true);

        initUI(context, attrs);
    }

    private void initUI(final Context context, AttributeSet attrs) {
        // Attributes are read by index into the ShowNavBar styleable, and each value is applied
        // only if it is present.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShowNavBar, 0, 0);
        String title = ta.getString(4);
        String subTitle = ta.getString(7);


        // An empty or missing title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            this.setTitle(title);
        }

        // Setting a subtitle also makes the subtitle view visible; without the attribute, its
        // visibility stays as the layout defines it.
        if (!TextUtils.isEmpty(subTitle)) {
            this.setSubTitle(subTitle);
        }


        ImageView actionBtn = this.getActionBtn();
        ImageView actionBtn2 = this.getActionBtn2();

        // Index 0 and index 2 supply the backgrounds of the two action images.
        Drawable icon = ta.getDrawable(0);
        if (icon != null) {
            actionBtn.setBackgroundDrawable(icon);
        }

        icon = ta.getDrawable(2);
        if (icon != null) {
            actionBtn2.setBackgroundDrawable(icon);
        }

        // The attribute at index 5 is read three times, for the two action containers and the back
        // area; each drawable's bounds are set to its minimum size before use.
        icon = ta.getDrawable(5);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(),
                    icon.getMinimumHeight());
            this.getActionContainer().setBackgroundDrawable(icon);
        }

        icon = ta.getDrawable(5);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(),
                    icon.getMinimumHeight());
            this.getActionContainer2().setBackgroundDrawable(icon);
        }

        mBackArea = findViewById(R.id.id_back_area);
        icon = ta.getDrawable(5);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(),
                    icon.getMinimumHeight());
            mBackArea.setBackgroundDrawable(icon);
        }
        // Casting the context to Activity means the bar must be inflated in an Activity for this
        // click to work.
        mBackArea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((Activity) context).onBackPressed();
            }
        });

        // These two fields are assigned only here, so getProgressBar and setBackIcon depend on the
        // constructor having run initUI.
        ivBackIcon = (ImageView) findViewById(R.id.iv_back_icon);
        pbActionbarProgress = (ProgressBar) findViewById(R.id.pb_action_progress);

        View frame = findViewById(R.id.id_frame);
        // Index 6 supplies the background of the frame view.
        icon = ta.getDrawable(6);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(),
                    icon.getMinimumHeight());
            frame.setBackgroundDrawable(icon);
        }


        // The TypedArray must be recycled after all reads, and must not be read from afterwards.
        ta.recycle();
    }

    private TextView getTitleTextView() {
        // Found on first use and then cached; setTitle during initUI fills this field early.
        if (tvTitle == null) {
            tvTitle = (TextView) findViewById(R.id.id_title_h1);
        }
        return tvTitle;
    }

    public void setTitle(String title) {
        getTitleTextView().setText(title);
    }

    public ProgressBar getProgressBar() {
        return pbActionbarProgress;
    }

    public void setTitle(int titleId) {
        getTitleTextView().setText(titleId);
    }

    public TextView getSubTitle() {
        if (tvSubTitle == null) {
            tvSubTitle = (TextView) findViewById(R.id.id_title_h2);
        }
        return tvSubTitle;
    }

    /**
     * Both subtitle setters force the view visible, even for empty text.
     */
    public void setSubTitle(CharSequence subTitleText) {
        getSubTitle().setVisibility(View.VISIBLE);
        getSubTitle().setText(subTitleText);
    }

    public void setSubTitle(int subTitleId) {
        getSubTitle().setVisibility(View.VISIBLE);
        getSubTitle().setText(subTitleId);
    }

    public View getBackView() {
        return mBackArea;
    }

    public ImageView getActionBtn() {
        if (ivAction == null) {
            ivAction = (ImageView) findViewById(R.id.id_action);
        }
        return ivAction;
    }

    public ImageView getActionBtn2() {
        if (ivAction2 == null) {
            ivAction2 = (ImageView) findViewById(R.id.id_action2);
        }
        return ivAction2;
    }

    public void setActionBtnListener(OnClickListener listener) {
        // Shares its field with getActionContainer, so whichever call comes first caches the
        // container for the other.
        if (actionBtnContainer == null) {
            actionBtnContainer = (FrameLayout) findViewById(R.id.id_action_container);
        }
        actionBtnContainer.setOnClickListener(listener);
    }

    public void setActionBtn2Listener(OnClickListener listener) {
        if (actionBtnContainer2 == null) {
            actionBtnContainer2 = (FrameLayout) findViewById(R.id.id_action_container2);
        }

        actionBtnContainer2.setOnClickListener(listener);
    }

    public View getActionContainer() {
        if (actionBtnContainer == null) {
            actionBtnContainer = (FrameLayout) findViewById(R.id.id_action_container);
        }
        return actionBtnContainer;
    }

    public View getActionContainer2() {
        if (actionBtnContainer2 == null) {
            actionBtnContainer2 = (FrameLayout) findViewById(R.id.id_action_container2);
        }
        return actionBtnContainer2;
    }

    public void showTitle() {
        this.getTitleTextView().setVisibility(View.VISIBLE);
    }

    public void hideTitle() {
        this.getTitleTextView().setVisibility(View.GONE);
    }

    /**
     * Assigned in initUI; setBackIcon changes its background, not its image source.
     */
    private ImageView ivBackIcon;

    public void setBackIcon(int resId) {
        if (ivBackIcon != null) {
            ivBackIcon.setBackgroundResource(resId);
        }
    }


    public void setBackListener(OnClickListener listener) {
        // Replaces the default onBackPressed handler installed in initUI.
        if (mBackArea != null) {
            mBackArea.setOnClickListener(listener);
        }
    }
}
