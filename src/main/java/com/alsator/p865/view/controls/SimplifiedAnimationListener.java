package com.alsator.p865.view.controls;

import android.view.animation.Animation;

/**
 * An animation listener for those who only need the end of the animation.
 */
public abstract class SimplifiedAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
