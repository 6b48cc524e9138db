/*
 * Builds a login screen and binds it to a login container. loadView stacks, from the top down, a
 * header image scaled to the content width, an intro text template, a password field and two
 * buttons, with the default margin between each pair, and then sizes the content to the lowest
 * button. Typing into the password field writes the text into the container, the buttons execute
 * the container's login and code commands, and updateState ties enabling and busy indicators to
 * the authentication state. Changes to isAuthenticating or isAuthenticated trigger updateState
 * again.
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
import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.ContainerText;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomTextField;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.selectors.ContainerPreviewTemplateSelector;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;

public class ContainerLoginTemplate extends ContainerBaseTemplate {

    //region Fields
    private ContainerLogin _loginContainer;
    private ContainerBaseTemplate _templateTextIntro;
    private CustomTextField _textFieldPassword;
    private CustomButton _buttonLogin;
    private CustomButton _buttonCode;
    //endregion

    //region Construction & initialization
    public ContainerLoginTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    protected void initialize(Object container) {
        super.initialize(container);

        _loginContainer = (ContainerLogin)container;
    }
    //endregion

    //region Utils
    public boolean baseViewHandlesKeyboard() {
        return true;
    }

    /**
     * Reads the controls created in loadView, so it must not run before loadView. While
     * authentication is in progress, the password field is disabled and both buttons show busy.
     * Each button is enabled according to its command's canExecute.
     */
    protected void updateState() {
        super.updateState();

        _textFieldPassword.setEnabled(!_loginContainer.getIsAuthenticating());
        _buttonLogin.setEnabled(_loginContainer.getCommandLogin().canExecute(null));
        _buttonLogin.setIsBusy(_loginContainer.getIsAuthenticating());
        _buttonCode.setEnabled(_loginContainer.getCommandCode().canExecute(null));
        _buttonCode.setIsBusy(_loginContainer.getIsAuthenticating());
    }

    protected void buttonClicked(View sender) {
        super.buttonClicked(sender);

        // Each button runs its own container command, with no parameter.
        if (sender == _buttonLogin)
            _loginContainer.getCommandLogin().execute(null);
        else if (sender == _buttonCode)
            _loginContainer.getCommandCode().execute(null);
    }
    //endregion

    //region Controller life cycle
    public void load() {
        super.load();

        // The login command's listener is set here and cleared in unload, so it points at this
        // template only while it is loaded.
        _loginContainer.getCommandLogin().setListener(this);
        updateState();
    }

    public void unload() {
        super.unload();

        _loginContainer.getCommandLogin().setListener(null);
    }

    protected void loadView() {
        super.loadView();

        // UPDATE CONTENT

        // Header
        Bitmap bitmapHeader = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.header_wizard)).getBitmap();
        ImageView imageHeader = new ImageView(getContext());
        _viewContent.addView(imageHeader);
        CustomView.Rect frameHeader = new CustomView.Rect(0, 0, _viewContent.getBounds().width(), 0);
        // The header keeps the bitmap's aspect ratio. For example, a 320-wide content and a
        // 640x200 bitmap give 320 / 640 * 200 = 100.
        frameHeader.size.height = (int)((double)frameHeader.width() / bitmapHeader.getWidth() * bitmapHeader.getHeight());
        imageHeader.setLayoutParams(frameHeader.toLayoutParams());
        imageHeader.setImageBitmap(bitmapHeader);

        // Intro template
        ContainerText textIntro = new ContainerText();
        textIntro.setText(getContext().getResources().getString(R.string.LoginIntroText));

        _templateTextIntro = ContainerPreviewTemplateSelector.selectTemplateForContainer(textIntro, getContext());
        // The intro text starts one default margin below the header.
        _templateTextIntro.setFrame(_templateTextIntro.getFrame().offset(new CustomView.Point(0, frameHeader.bottom() + Styles.marginDefault())));
        _viewContent.addView(_templateTextIntro);

        // Password field
        _textFieldPassword = baseTemplateCreateTextField();
        _textFieldPassword.setHint(R.string.LoginLoginPassword);
        _textFieldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        FrameLayout.LayoutParams paramsPassword = (FrameLayout.LayoutParams)_textFieldPassword.getLayoutParams();
        // The password field is positioned through its layout top margin rather than a frame.
        paramsPassword.topMargin = _templateTextIntro.getFrame().bottom() + Styles.marginDefault();
        _textFieldPassword.setLayoutParams(paramsPassword);

        // Login button
        _buttonLogin = baseViewCreateButtonWithText(R.string.LoginLogin);
        CustomView.Rect frame = _buttonLogin.getFrame();
        // The login button's top is the password field's top margin plus its height plus one
        // default margin.
        frame = frame.offset(new CustomView.Point(0, paramsPassword.topMargin + paramsPassword.height + Styles.marginDefault()));
        _buttonLogin.setFrame(frame);

        // Code button
        _buttonCode = baseViewCreateButtonWithText(R.string.LoginCode);
        CustomView.Rect frameSecond = _buttonCode.getFrame();
        frameSecond = frameSecond.offset(new CustomView.Point(0, _buttonLogin.getFrame().bottom() + Styles.marginDefault()));
        _buttonCode.setFrame(frameSecond);

        // Update content size
        frame = _viewContent.getFrame();
        // The content ends at the code button's bottom, which is the lowest control.
        frame.size.height = _buttonCode.getFrame().bottom();
        _viewContent.setFrame(frame);
    }

    /**
     * Attaches each created field to the content, so loadView only has to position it.
     */
    protected CustomTextField baseTemplateCreateTextField() {
        CustomTextField textField = super.baseTemplateCreateTextField();
        _viewContent.addView(textField);

        return textField;
    }
    /**
     * Attaches each created button to the content in the same way.
     */
    protected CustomButton baseViewCreateButtonWithText(int resourceText) {
        CustomButton button = super.baseViewCreateButtonWithText(resourceText);
        _viewContent.addView(button);

        return button;
    }

    protected void baseTemplateSetNavigationTitle() {
        _barNavigationLabelTitle.setText(R.string.LoginNavigationTitle);
    }

    protected boolean baseTemplateLoadsBarTab() {
        return false;
    }
    //endregion

    //region Events
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);

        // Only edits made while the password field is the current text field are copied into the
        // container.
        if (_textFieldCurrent == _textFieldPassword) {
            _loginContainer.setLoginPassword(s.toString());
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        // Events
        if (event.getSource() == _loginContainer)
            if (event.getPropertyName().equals("isAuthenticating") || event.getPropertyName().equals("isAuthenticated")) {
                updateState();
            }
    }
    //endregion
}
