/*
 * Shows a waiting screen while data synchronizes. The base template's scroll view is removed and
 * its scroll and content references are set to null. A spinning activity indicator is centered in
 * the area below the navigation bar, with a single-line loading label centered beneath it. Code
 * added here after loadView must not touch _viewScroll or _viewContent, since both are null from
 * then on.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.view.controls.CustomActivityIndicatorView;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

public class ContainerSynchronizationTemplate extends ContainerBaseTemplate {

    public ContainerSynchronizationTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    @Override
    protected void loadView() {
        super.loadView();

        // Removing the scroll view leaves the navigation bar and the views added below as the only
        // content.
        removeView(_viewScroll);

        _viewScroll = null;
        _viewContent = null;

        CustomActivityIndicatorView indicatorView = new CustomActivityIndicatorView(getContext());
        addView(indicatorView);
        indicatorView.setStyle(4);
        // The vertical center lies halfway through the space under the navigation bar: a height of
        // 1200 and a bar bottom of 200 give 200 + (1200 - 200) / 2 = 700.
        indicatorView.setCenter(new CustomView.Point(getBounds().width() / 2, _barNavigation.getFrame().bottom() + ((getBounds().height() - _barNavigation.getFrame().bottom()) / 2)));
        // Forces the indicator to stay visible and spinning for as long as this screen is shown.
        indicatorView.setIsAlwaysVisible(true);
        indicatorView.setIsAnimating(true);

        TextView labelLoading = createLabelWithText(R.string.SynchronizationLoading);
        CustomView.Rect frameLabelLoading = CustomView.Rect.fromLayoutParams(labelLoading.getLayoutParams());
        frameLabelLoading.origin.y = indicatorView.getFrame().bottom() + Styles.marginDefault();
        // Because the label frame already spans the full bounds width, this x comes out 0, and the
        // centered gravity does the actual horizontal centering.
        frameLabelLoading.origin.x = (getBounds().width() - frameLabelLoading.width()) / 2;
        labelLoading.setLayoutParams(frameLabelLoading.toLayoutParams());
    }

    private TextView createLabelWithText(int stringId) {
        return createLabelWithText(getContext().getString(stringId));
    }

    private TextView createLabelWithText(String text) {
        TextView label = new TextView(getContext());
        // The label is attached before it is measured and framed, so callers get a view that is
        // already in the hierarchy.
        addView(label);

        label.setGravity(Gravity.CENTER);
        label.setTextColor(Styles.color2());
        label.setTypeface(Styles.fontMedium());
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
        label.setSingleLine();
        label.setText(text);

        CustomView.Rect frame = new CustomView.Rect(0, 0, getBounds().width(), 0);
        // The height is measured against the full width, and setSingleLine keeps it to one line of
        // text.
        frame.size.height = customViewMeasureViewWithMaxWidth(label, frame.width()).height;
        label.setLayoutParams(frame.toLayoutParams());

        return label;
    }

    @Override
    protected void baseTemplateSetNavigationTitle() {
        _barNavigationLabelTitle.setText(R.string.SynchronizationNavigationTitle);
    }

    @Override
    protected boolean baseTemplateLoadsBarTab() {
        // The synchronization screen shows no tab bar.
        return false;
    }
}
