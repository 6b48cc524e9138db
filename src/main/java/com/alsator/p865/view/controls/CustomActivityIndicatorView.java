package com.alsator.p865.view.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;

import com.alsator.p865.view.styles.Styles;

/**
 * A spinning indicator. It has its frame right after construction (style 2) and is hidden while
 * it does not animate, unless it is set to stay visible.
 */
public class CustomActivityIndicatorView extends CustomView {
    // *** Members -------------------------------------------------------------------------------

    private ProgressBar _progressBar;
    private boolean _isAnimating;
    private boolean _isAlwaysVisible;

    // *** Constructor ---------------------------------------------------------------------------

    public CustomActivityIndicatorView(Context context) {
        super(context);

        _progressBar = new ProgressBar(context);
        addView(_progressBar);
        _progressBar.setIndeterminate(true);

        setStyle(2);
        updateState();
    }

    // *** Methods -------------------------------------------------------------------------------

    private void updateState() {
        setVisibility(_isAnimating == true || _isAlwaysVisible == true ? VISIBLE : INVISIBLE);
    }

    // *** Accessors -----------------------------------------------------------------------------

    /**
     * Styles 0 and 4 are large, the others small; 0 and 1 are white, the others gray. A placed
     * indicator keeps its centre.
     */
    public void setStyle(int value) {
        Point center = getFrame() != null ? getCenter() : null;
        int size = Styles.ConvertDPToPX(value == 0 || value == 4 ? 37 : 20);

        _progressBar.setIndeterminateTintList(ColorStateList.valueOf(value == 0 || value == 1 ? Styles.colorWhite() : Styles.colorDefault()));
        _progressBar.setLayoutParams(new Rect(0, 0, size, size).toLayoutParams());

        setFrame(new Rect(0, 0, size, size));
        if (center != null) {
            setCenter(center);
        }
    }

    public void setIsAnimating(boolean value) {
        _isAnimating = value;

        updateState();
    }

    public void setIsAlwaysVisible(boolean value) {
        _isAlwaysVisible = value;

        updateState();
    }
}
