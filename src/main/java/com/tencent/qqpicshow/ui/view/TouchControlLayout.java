/*
 * Lets its children receive touches only while touchable. After setTouchable(false), every touch
 * event is intercepted before it reaches them.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchControlLayout extends LinearLayout {
    
    private boolean mIsTouch = true;//是否可以点击  默认可以
    
    /**
     * 设置能否进行点击
     * @param isTouch
     */
    public void setTouchable(boolean isTouch) {
        mIsTouch = isTouch;
    }

    public boolean isTouchable() {
        return mIsTouch;
    }
    
    public TouchControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the gesture to this layout's own onTouchEvent instead of to the
        // children.
        return !mIsTouch;//如果布局不可触摸 就拦截子布局
    }

}
