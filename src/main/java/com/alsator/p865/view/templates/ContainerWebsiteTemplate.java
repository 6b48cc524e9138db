/*
 * Shows a web page for a ContainerWebsite in a WebView, with a centered spinner until a page
 * finishes loading. loadView builds the WebView in the scroll view's place. show loads the
 * container's path on every call, and hide stops loading. An optional Send button in the
 * navigation bar runs the container's send command. While the container reports isLoading,
 * propertyChange and updateState show the button as busy.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerWebsite;
import com.alsator.p865.view.controls.CustomActivityIndicatorView;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;

public class ContainerWebsiteTemplate extends ContainerBaseTemplate {

    private WebView _webView;

    private CustomActivityIndicatorView _viewActivityIndicator;
    private CustomButton _buttonSend;

    private ContainerWebsite _websiteContainer;

    public ContainerWebsiteTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    @Override
    protected void initialize(Object container) {
        super.initialize(container);

        _websiteContainer = (ContainerWebsite)container;
    }

    @Override
    protected void updateState() {
        super.updateState();

        // _buttonSend stays null when the send command was missing or could not execute as the
        // navigation bar loaded.
        if (_buttonSend != null) {
            _buttonSend.setIsBusy(_websiteContainer.getIsLoading());
        }
    }

    @Override
    protected void buttonClicked(View view) {
        super.buttonClicked(view);

        if (view == _buttonSend) {
            _websiteContainer.getCommandSend().execute(null);
        }
    }

    @Override
    public void load() {
        super.load();

        // Stopped and removed by onPageFinished.
        _viewActivityIndicator.setIsAnimating(true);
    }

    @Override
    public void show() {
        super.show();

        _webView.loadUrl(_websiteContainer.getPath());
    }

    @Override
    public void hide() {
        super.hide();

        _webView.stopLoading();
    }

    @Override
    protected void loadView() {
        super.loadView();

        _webView = new WebView(getContext());
        ((ViewGroup)_viewScroll.getParent()).addView(_webView, _viewScroll.getLayoutParams());

        WebSettings settings = _webView.getSettings();
        // Pages open zoomed out, with a wide viewport and pinch zoom.
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);

        // With the wide viewport, overview mode fits the page width to the view on load.
        _webView.getSettings().setLoadWithOverviewMode(true);
        _webView.getSettings().setUseWideViewPort(true);

        _webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // After removal the field stays set, so later page loads only stop the animation.
                // The parent check avoids a second removal.
                if (_viewActivityIndicator != null) {
                    _viewActivityIndicator.setIsAnimating(false);

                    if (_viewActivityIndicator.getParent() != null) {
                        ((ViewGroup)_viewActivityIndicator.getParent()).removeView(_viewActivityIndicator);
                    }
                }
            }

        });

        _viewActivityIndicator = new CustomActivityIndicatorView(getContext());
        _viewContent.addView(_viewActivityIndicator);

        _viewActivityIndicator.setStyle(2);

        // Centered in the content view's bounds as they are at load time.
        _viewActivityIndicator.setCenter(new CustomView.Point(_viewContent.getBounds().width() / 2, _viewContent.getBounds().height() / 2));
    }

    @Override
    protected void baseTemplateLoadBarNavigation() {
        super.baseTemplateLoadBarNavigation();

        // Created only if the command can execute when the bar loads; later changes to canExecute
        // neither add nor remove it.
        if (_websiteContainer.getCommandSend() != null && _websiteContainer.getCommandSend().canExecute(null)) {
            _buttonSend = baseViewCreateButtonWithText(R.string.WebsiteSend);
            _barNavigation.addView(_buttonSend);

            _buttonSend.getBusyIndicator().setStyle(2);
            _buttonSend.setBackgroundColor(Color.TRANSPARENT);
            _buttonSend.getTextLabel().setTextColor(Color.WHITE);
            _buttonSend.getTextLabel().setTypeface(Styles.fontMedium());
            _buttonSend.sizeToFit();

            // Right-aligned one margin from the bar's edge and centered vertically. For example, a
            // 360-wide bar, an 80-wide button and margin 10 give center x = 360 − 40 − 10 = 310.
            _buttonSend.setCenter(new CustomView.Point(_barNavigation.getBounds().width() - _buttonSend.getFrame().width() / 2 - Styles.marginDefault(), _barNavigation.getFrame().height() / 2));
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        // Only this container's isLoading changes refresh the Send button's busy state.
        if (event.getSource() == _websiteContainer && event.getPropertyName().equals("isLoading")) {
            updateState();
        }
    }

    @Override
    public boolean baseViewHandlesKeyboard() {
        return true;
    }

}
