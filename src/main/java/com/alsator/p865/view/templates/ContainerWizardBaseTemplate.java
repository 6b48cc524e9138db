/*
 * Builds a wizard page in loadView in a single top-to-bottom pass, with the running bottom edge
 * kept in lastY. Images are scaled to full width, text becomes HTML labels, and Next and Skip
 * buttons are added only when their commands can execute. Taps on those buttons run the
 * container's next and skip commands. Because the base content hook returns null at once, the base
 * alone shows only buttons.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerWizardBase;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

/**
 * Stacks the content returned by wizardBaseTemplateGetContentAtIndex, then Next and Skip buttons,
 * and sizes the content view to fit. Subclasses supply the content and button texts.
 */
public class ContainerWizardBaseTemplate extends ContainerBaseTemplate {

    private ContainerWizardBase _wizardContainer;

    private CustomButton _buttonNext;
    private CustomButton _buttonSkip;

    public ContainerWizardBaseTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    @Override
    protected void initialize(Object container) {
        super.initialize(container);

        _wizardContainer = (ContainerWizardBase)container;
    }

    @Override
    protected void buttonClicked(View view) {
        super.buttonClicked(view);

        if (view == _buttonNext) {
            _wizardContainer.getCommandNext().execute(null);
        }
        else if (view == _buttonSkip) {
            _wizardContainer.getCommandSkip().execute(null);
        }
    }

    @Override
    protected void loadView() {
        super.loadView();

        int lastY = Styles.marginDefault();

        // Asks for content until the hook returns null, so an override must return null at some
        // index or loading never ends. Items that are neither a BitmapDrawable nor a String add no
        // view but still add a margin.
        for (int i=0; ; i++) {
            Object currentContent = wizardBaseTemplateGetContentAtIndex(i);
            if (currentContent == null) {
                break;
            }

            if (currentContent instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)currentContent).getBitmap();

                ImageView imageView = new ImageView(getContext());
                _viewContent.addView(imageView);

                // Placed at y 0 across the full width, not at lastY.
                CustomView.Rect newFrame = new CustomView.Rect(0, 0, _viewContent.getBounds().width(), 0);
                // Keeps the aspect ratio at full width; for example, a 600×400 bitmap in a
                // 360-wide view gets height 240.
                newFrame.size.height = (int)((double)newFrame.width() / bitmap.getWidth() * bitmap.getHeight());

                imageView.setLayoutParams(newFrame.toLayoutParams());
                imageView.setImageBitmap(bitmap);

                // Replaces the running value with the image's bottom.
                lastY = newFrame.bottom();
            }
            else if (currentContent instanceof String) {
                lastY += Styles.marginDefault();

                // The label is then shifted down to lastY, and the next item starts one margin
                // below it, plus the loop's margin.
                TextView labelText = baseTemplateCreateLabelHTML(_viewContent, (String)currentContent, Styles.marginDefault() * 2);
                CustomView.Rect labelFrame = CustomView.Rect.fromLayoutParams(labelText.getLayoutParams()).offset(0, lastY);
                labelText.setLayoutParams(labelFrame.toLayoutParams());

                lastY = labelFrame.bottom() + Styles.marginDefault();
            }

            // Every item adds this margin, so consecutive items are separated by at least one
            // margin.
            lastY += Styles.marginDefault();
        }

        if (_wizardContainer.getCommandNext() != null && _wizardContainer.getCommandNext().canExecute(null)) {
            _buttonNext = baseViewCreateButtonWithText(wizardBaseTemplateGetButtonTextNext());
            _viewContent.addView(_buttonNext);

            // Offset down by lastY from wherever baseViewCreateButtonWithText placed it.
            _buttonNext.setFrame(_buttonNext.getFrame().offset(0, lastY));
            lastY = _buttonNext.getFrame().bottom() + Styles.marginDefault();
        }

        if (_wizardContainer.getCommandSkip() != null && _wizardContainer.getCommandSkip().canExecute(null)) {
            _buttonSkip = baseViewCreateButtonWithText(wizardBaseTemplateGetButtonTextSkip());
            _viewContent.addView(_buttonSkip);

            _buttonSkip.setFrame(_buttonSkip.getFrame().offset(0, lastY));
            // Skip shows as a text-only button in the default text color.
            _buttonSkip.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            _buttonSkip.getTextLabel().setTextColor(Styles.colorTextDefault());

            lastY = _buttonSkip.getFrame().bottom() + Styles.marginDefault();
        }

        CustomView.Rect contentFrame = _viewContent.getFrame();
        // lastY already includes a trailing margin after the last element.
        contentFrame.size.height = lastY;
        _viewContent.setFrame(contentFrame);
    }

    @Override
    protected void baseTemplateSetNavigationTitle() {
        _barNavigationLabelTitle.setText(R.string.WizardNavigationTitle);
    }

    protected int wizardBaseTemplateGetButtonTextNext() {
        return R.string.WizardButtonNext;
    }

    protected int wizardBaseTemplateGetButtonTextSkip() {
        return R.string.WizardButtonSkip;
    }

    /**
     * Returns null for every index, which ends the content loop at once.
     */
    protected Object wizardBaseTemplateGetContentAtIndex(int i) {
        switch (i) {
            default:
                return null;
        }
    }

}
