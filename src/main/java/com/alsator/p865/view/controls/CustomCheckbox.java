package com.alsator.p865.view.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.alsator.p865.view.styles.Styles;

/**
 * A check box with a text to its right. The selected state is the checked state; a click does
 * not toggle it, the click listener decides.
 */
public class CustomCheckbox extends CustomView {
    // *** Members -------------------------------------------------------------------------------

    private CustomView _viewBox;
    private TextView _labelText;

    // *** Constructor ---------------------------------------------------------------------------

    public CustomCheckbox(Context context) {
        super(context);

        _viewBox = new CustomView(context);
        addView(_viewBox);
        _viewBox.setFrame(new Rect(0, 0, Styles.ConvertDPToPX(20), Styles.ConvertDPToPX(20)));

        _labelText = new TextView(context);
        addView(_labelText);
        _labelText.setGravity(Gravity.CENTER_VERTICAL);
        _labelText.setTextColor(Styles.colorTextDefault());
        _labelText.setTypeface(Styles.fontDefault());
        _labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());

        setFrame(new Rect(0, 0, 0, _viewBox.getFrame().height()));
        updateBox();
    }

    // *** Methods -------------------------------------------------------------------------------

    private int labelLeft() {
        return _viewBox.getFrame().width() + Styles.marginDefault();
    }

    private void updateBox() {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(Styles.ConvertDPToPX(3));
        shape.setStroke(Styles.ConvertDPToPX(2), Styles.color1());
        shape.setColor(isSelected() == true ? Styles.color1() : Color.TRANSPARENT);

        _viewBox.setBackgroundDrawable(shape);
    }

    /**
     * Keeps origin and width and makes the height fit the wrapped text, at least the box.
     */
    public void sizeToFit() {
        Rect frame = getFrame();
        frame.size.height = Math.max(_viewBox.getFrame().height(), customViewMeasureViewWithMaxWidth(_labelText, Math.max(frame.width() - labelLeft(), 1)).height);

        setFrame(frame);
    }

    /**
     * The box sits at the left, centred vertically; the text fills the rest.
     */
    @Override
    public void setFrame(Rect value) {
        super.setFrame(value);

        _viewBox.setCenter(new Point(_viewBox.getFrame().width() / 2, value.height() / 2));
        _labelText.setLayoutParams(new Rect(labelLeft(), 0, Math.max(value.width() - labelLeft(), 0), value.height()).toLayoutParams());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        updateBox();
    }

    // *** Accessors -----------------------------------------------------------------------------

    public void setText(String value) {
        _labelText.setText(value);
    }
}
