package com.alsator.p865.view.controls;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Fades a view by setting the view's own alpha, so the view keeps the final value after the
 * animation (a view faded from alpha 0 to 1 stays visible).
 */
public class AlphaAnimation extends Animation {
    private final View _view;
    private final float _from;
    private final float _to;

    public AlphaAnimation(View view, float from, float to) {
        _view = view;
        _from = from;
        _to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        _view.setAlpha(_from + (_to - _from) * interpolatedTime);
    }
}
