package com.alsator.p865.view.controls;

import android.content.Context;
import android.widget.ImageView;

/**
 * The app's image view; placed by FrameLayout.LayoutParams like the other controls.
 */
public class CustomImageView extends ImageView {
    public CustomImageView(Context context) {
        super(context);
    }
}
