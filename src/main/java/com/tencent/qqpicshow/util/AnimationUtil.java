/*
 * Provides two view animations: a vertical scale that grows a view in from, or shrinks it toward,
 * its bottom edge and then sets its visibility, and an endless fade that pulses opacity between
 * 0.2 and 1 and reverses each cycle.
 */
package com.tencent.qqpicshow.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class AnimationUtil {
    public static void hideViewWithAnimation2(final View view, final boolean hide) {
        float fromY = 0;
        float toY = 1;

        if (hide) {
            float tmp = fromY;
            fromY = toY;
            toY = tmp;
        }
        // The pivot is an absolute y equal to the height read at this moment, so the view scales
        // about its bottom edge; a view not yet laid out reports 0 and scales about its top
        // instead.
        Animation animation = new ScaleAnimation(1, 1, fromY, toY, 0, view.getHeight());
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                if (hide)
                    view.setVisibility(View.INVISIBLE);
                else
                    view.setVisibility(View.VISIBLE);
            }
        });

        view.startAnimation(animation);
    }
    /**
     * 背景渐变闪烁效果
     */
    public static AlphaAnimation getFlashingAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(800);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

}
