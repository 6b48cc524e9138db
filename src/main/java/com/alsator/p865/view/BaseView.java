package com.alsator.p865.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

/**
 * A view that makes buttons wired to its own click handling and hears of the soft keyboard.
 */
public abstract class BaseView extends CustomView implements View.OnClickListener {
    // *** Constructor ---------------------------------------------------------------------------

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, Object parameter) {
        super(context, parameter);
    }

    // *** Buttons -------------------------------------------------------------------------------

    /**
     * Goes through the String form, so an override of that form sees every text button.
     */
    protected CustomButton baseViewCreateButtonWithText(int resString) {
        return baseViewCreateButtonWithText(getContext().getString(resString));
    }

    /**
     * A button not yet added to any parent, at x = margin, y = 0, as wide as this view less a
     * margin on each side, with this view as its click listener.
     */
    protected CustomButton baseViewCreateButtonWithText(String text) {
        CustomButton button = new CustomButton(getContext());
        button.setText(text);
        button.setFrame(new Rect(Styles.marginDefault(), 0, getBounds().width() - Styles.marginDefault() * 2, Styles.heightDefault1()));
        button.setOnClickListener(this);

        return button;
    }

    /**
     * A button not yet added to any parent that shows the drawable at its own size, with this view
     * as its click listener.
     */
    @SuppressWarnings("deprecation")
    protected CustomButton baseViewCreateButtonWithImage(int resDrawable) {
        Drawable drawable = getResources().getDrawable(resDrawable);

        CustomButton button = new CustomButton(getContext());
        button.setBackgroundDrawable(drawable);
        button.setFrame(new Rect(0, 0, Math.max(drawable.getIntrinsicWidth(), 0), Math.max(drawable.getIntrinsicHeight(), 0)));
        button.setOnClickListener(this);

        return button;
    }

    // *** Keyboard ------------------------------------------------------------------------------

    /**
     * Whether the view wants to hear of the soft keyboard's height.
     */
    public boolean baseViewHandlesKeyboard() {
        return false;
    }

    /**
     * Hook: the soft keyboard of the given height has come up.
     */
    public void baseViewKeyboardDidShowWithHeight(int height) {
    }

    /**
     * Hook: the soft keyboard of the given height has gone.
     */
    public void baseViewKeyboardDidHideWithHeight(int height) {
    }
}
