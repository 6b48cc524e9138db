/*
 * Builds a registration screen for a ContainerRegister. loadView stacks a header image scaled to
 * the content width, an intro text, an e-mail field and two buttons, placing each one the default
 * margin below the bottom of the one before. Text typed into the e-mail field becomes the
 * container's login name. updateState then recomputes the enabled and busy flags from the
 * container's loading flag and its register command, and it also runs when the container reports
 * an "isLoading" change. The guest button runs the container's guest command. loadView must run
 * before updateState, which dereferences the controls it creates.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerRegister;
import com.alsator.p865.valueObjects.ContainerText;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomTextField;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.selectors.ContainerPreviewTemplateSelector;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;

public class ContainerRegisterTemplate extends ContainerBaseTemplate {

    private ContainerRegister _registerContainer;

    private ContainerBaseTemplate _templateTextIntro;

    private CustomTextField _textFieldIdentifier;
    private CustomButton _buttonGuest;

    public ContainerRegisterTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    @Override
    protected void initialize(Object container) {
        super.initialize(container);

        // The cast throws ClassCastException if the template is given any container other than a
        // ContainerRegister.
        _registerContainer = (ContainerRegister)container;
    }

    @Override
    protected void updateState() {
        super.updateState();

        // Locks the e-mail field while a request is loading, so the login name cannot change under
        // it.
        _textFieldIdentifier.setEnabled(!_registerContainer.getIsLoading());

        // Enablement follows the command's canExecute, re-checked on every keystroke because
        // afterTextChanged calls updateState.
        _buttonRegister.setEnabled(_registerContainer.getCommandRegister().canExecute(null));

        // Both buttons show the busy state while loading, whichever one started the request.
        _buttonRegister.setIsBusy(_registerContainer.getIsLoading());
        _buttonGuest.setIsBusy(_registerContainer.getIsLoading());
    }

    @Override
    protected void buttonClicked(View sender) {
        super.buttonClicked(sender);

        // Compares by identity, so only the guest button runs the guest command here; every other
        // sender is left to the base handling.
        if (sender == _buttonGuest) {
            _registerContainer.getCommandGuest().execute(null);
        }
    }

    @Override
    public void load() {
        super.load();

        // Syncs the controls with the container's current state as soon as the template loads,
        // before any change event arrives.
        updateState();
    }

    @Override
    protected void loadView() {
        super.loadView();

        // The cast assumes the header resource is a bitmap; any other drawable type throws
        // ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.header_wizard)).getBitmap();

        ImageView imageView = new ImageView(getContext());
        _viewContent.addView(imageView);

        CustomView.Rect frameImage = new CustomView.Rect(0, 0, _viewContent.getBounds().width(), 0);

        // Keeps the image's aspect ratio, dividing as double so the ratio does not truncate to 0:
        // a content width of 720 and a 1080x300 bitmap give (720 / 1080) * 300 = 200.
        frameImage.size.height = (int)((frameImage.width() / (double)bitmap.getWidth()) * bitmap.getHeight());

        imageView.setLayoutParams(frameImage.toLayoutParams());
        imageView.setImageBitmap(bitmap);

        // Wrapping the intro string in a ContainerText lets the preview selector render it like
        // any other text container.
        ContainerText containerText = new ContainerText();
        containerText.setText(getContext().getResources().getString(R.string.RegisterIntroText));

        _templateTextIntro = ContainerPreviewTemplateSelector.selectTemplateForContainer(containerText, getContext());
        _templateTextIntro.setFrame(_templateTextIntro.getFrame().offset(new CustomView.Point(0, frameImage.bottom() + Styles.marginDefault())));
        _viewContent.addView(_templateTextIntro);

        _textFieldIdentifier = baseTemplateCreateTextField();
        _textFieldIdentifier.setHint(R.string.RegisterMail);
        _textFieldIdentifier.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // The field is positioned through its FrameLayout top margin rather than a frame, so the
        // register button below reads topMargin + height to find where the field ends.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)_textFieldIdentifier.getLayoutParams();
        layoutParams.topMargin = _templateTextIntro.getFrame().bottom() + Styles.marginDefault();
        _textFieldIdentifier.setLayoutParams(layoutParams);

        _buttonRegister = baseViewCreateButtonWithText(R.string.RegisterRegister);
        _buttonRegister.setFrame(_buttonRegister.getFrame().offset(new CustomView.Point(0, layoutParams.topMargin + layoutParams.height + Styles.marginDefault())));

        _buttonGuest = baseViewCreateButtonWithText(R.string.RegisterGuest);
        _buttonGuest.setFrame(_buttonGuest.getFrame().offset(new CustomView.Point(0, _buttonRegister.getFrame().bottom() + Styles.marginDefault())));

        // The content height ends at the guest button's bottom so the scroll range covers every
        // control.
        CustomView.Rect frameContent = _viewContent.getFrame();
        frameContent.size.height = _buttonGuest.getFrame().bottom();
        _viewContent.setFrame(frameContent);
    }

    @Override
    protected CustomTextField baseTemplateCreateTextField() {
        CustomTextField textField = super.baseTemplateCreateTextField();

        // Attaches each created field to the content view at once, so loadView only has to
        // position it.
        _viewContent.addView(textField);

        return textField;
    }

    @Override
    protected CustomButton baseViewCreateButtonWithText(int resString) {
        CustomButton button = super.baseViewCreateButtonWithText(resString);

        // Same for buttons: they join the content view when created, before loadView offsets them.
        _viewContent.addView(button);

        return button;
    }

    @Override
    protected void baseTemplateSetNavigationTitle() {
        _barNavigationLabelTitle.setText(R.string.RegisterNavigationTitle);
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);

        // Only the e-mail field feeds the login name; edits in other fields reach only the base
        // handler.
        if (_textFieldCurrent == _textFieldIdentifier) {
            _registerContainer.setLoginName(s.toString());

            updateState();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        // Reacts only to "isLoading" events from this template's own container; all other events
        // stop at super.
        if ((event.getSource() == _registerContainer) && event.getPropertyName().equals("isLoading")) {
            updateState();
        }
    }

    @Override
    protected boolean baseTemplateLoadsBarTab() {
        // The register screen has no tab bar and offers no registration entry of its own, and it
        // handles the keyboard itself.
        return false;
    }

    @Override
    protected boolean baseTemplateSupportsRegistration() {
        return false;
    }

    @Override
    public boolean baseViewHandlesKeyboard() { return true; }
}
