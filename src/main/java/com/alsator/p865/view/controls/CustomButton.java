package com.alsator.p865.view.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.alsator.p865.view.styles.Styles;

/**
 * A button with a centred text label and a busy indicator that replaces the label while busy. A
 * click listener gets the button itself as the clicked view.
 */
public class CustomButton extends CustomView {
    // *** Members -------------------------------------------------------------------------------

    private TextView _labelText;
    private CustomActivityIndicatorView _busyIndicator;

    // *** Constructor ---------------------------------------------------------------------------

    public CustomButton(Context context) {
        super(context);

        setBackgroundColor(Styles.colorButtons());

        _labelText = new TextView(context);
        addView(_labelText);
        _labelText.setGravity(Gravity.CENTER);
        _labelText.setSingleLine();
        _labelText.setEllipsize(TextUtils.TruncateAt.END);
        _labelText.setTextColor(Styles.colorWhite());
        _labelText.setTypeface(Styles.fontMedium());
        _labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());

        _busyIndicator = new CustomActivityIndicatorView(context);
        addView(_busyIndicator);

        setFrame(new Rect(0, 0, 0, Styles.heightDefault1()));
    }

    // *** Methods -------------------------------------------------------------------------------

    /**
     * Keeps the origin and height and makes the width fit the text plus a margin on each side.
     */
    public void sizeToFit() {
        Rect frame = getFrame();
        frame.size.width = customViewMeasureViewWithMaxWidth(_labelText, 0).width + Styles.marginDefault() * 2;

        setFrame(frame);
    }

    /**
     * The label fills the button; the indicator sits in its centre.
     */
    @Override
    public void setFrame(Rect value) {
        super.setFrame(value);

        _labelText.setLayoutParams(getBounds().toLayoutParams());
        _busyIndicator.setCenter(new Point(value.width() / 2, value.height() / 2));
    }

    /**
     * A disabled button is drawn faded.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        setAlpha(enabled == true ? 1f : Styles.disabledButtonAlpha());
    }

    // *** Accessors -----------------------------------------------------------------------------

    public void setText(String value) {
        _labelText.setText(value);
    }

    public TextView getTextLabel() {
        return _labelText;
    }

    public CustomActivityIndicatorView getBusyIndicator() {
        return _busyIndicator;
    }

    public void setIsBusy(boolean value) {
        _labelText.setVisibility(value == true ? INVISIBLE : VISIBLE);
        _busyIndicator.setIsAnimating(value);
    }

    @SuppressWarnings("deprecation")
    public void setBackgroundImage(Bitmap value) {
        setBackgroundDrawable(value != null ? new BitmapDrawable(getResources(), value) : null);
    }
}
