package com.alsator.p865.view.controls;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves and resizes a view by its layout params from one frame to another; it ends at the second
 * frame. Interpolated values beyond 1 (overshoot) go past it on the way.
 */
public class FrameAnimation extends Animation {
    private final View _view;
    private final CustomView.Rect _from;
    private final CustomView.Rect _to;

    public FrameAnimation(View view, CustomView.Rect from, CustomView.Rect to) {
        _view = view;
        _from = from;
        _to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        CustomView.Rect frame = new CustomView.Rect(
                _from.left() + Math.round((_to.left() - _from.left()) * interpolatedTime),
                _from.top() + Math.round((_to.top() - _from.top()) * interpolatedTime),
                _from.width() + Math.round((_to.width() - _from.width()) * interpolatedTime),
                _from.height() + Math.round((_to.height() - _from.height()) * interpolatedTime));

        _view.setLayoutParams(frame.toLayoutParams());
    }
}
