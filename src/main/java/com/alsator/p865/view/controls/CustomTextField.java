/*
 * Sets up a plain EditText in its constructor with the shared Styles colours, typeface and size,
 * so every field looks alike.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.util.TypedValue;
import android.widget.EditText;

import com.alsator.p865.view.styles.Styles;

/**
 * A single-line text field in the app's font.
 */
public class CustomTextField extends EditText {
    public CustomTextField(Context context) {
        super(context);

        setSingleLine();
        setTextColor(Styles.colorTextDefault());
        setHintTextColor(Styles.colorPlaceholder());
        setTypeface(Styles.fontDefault());
        // COMPLEX_UNIT_PX makes the Styles size raw pixels, not scaled sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
    }
}
