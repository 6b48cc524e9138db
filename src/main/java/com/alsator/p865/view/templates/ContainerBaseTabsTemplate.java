/*
 * Adds a bar of equal-width text tabs, with a sliding indicator under the selected tab and an
 * optional user header above the bar, to a folder-style container template. Subclasses add tabs
 * with baseTabsTemplateAddTabWithTitle. Each tab click passes through buttonClicked, which
 * deselects every other tab, moves the indicator and then calls the baseTabsTemplateTabSelected
 * hook. loadView must run before any tab is added, because it creates the bar the tabs live in,
 * and load then reselects either the tab already selected or the first one. Layout is redone when
 * tabs are added, when the header's bounds change and when the base layout updates.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.UserHeaderView;
import com.alsator.p865.view.styles.Styles;

import java.util.ArrayList;

public class ContainerBaseTabsTemplate extends ContainerFolderTemplate implements UserHeaderView.IUserHeaderViewListener {

    /*
        ------------------------------------------------------------------------------------------------------------------------
        ContainerFolderTemplate: Object override methods
        ------------------------------------------------------------------------------------------------------------------------
    */

    @Override
    protected void initialize(Object parameters) {

        super.initialize(parameters);

        // Tabs are kept in bar order, and a tab's index sets its x position in
        // baseTabsTemplateUpdateLayout.
        _baseTabsTabs = new ArrayList<>();

    }

    /*
        ------------------------------------------------------------------------------------------------------------------------
        ContainerFolderTemplate: Methods
        ------------------------------------------------------------------------------------------------------------------------
    */

    protected void updateStateAnimated(boolean animated) {

        // Selected tabs get the medium font and all others the default font, and the indicator is
        // centred under the selected tab.
        updateState();

        for (int i = 0; i < _baseTabsViewBarTab.getChildCount(); i++) {

            // Only TextView children of the bar are treated as tabs.
            if (_baseTabsViewBarTab.getChildAt(i) instanceof TextView) {

                TextView button = (TextView) _baseTabsViewBarTab.getChildAt(i);

                button.setTypeface(button.isSelected() ? Styles.fontMedium() : Styles.fontDefault());

                CustomView.Rect frame = CustomView.Rect.fromLayoutParams(button.getLayoutParams());

                if (button.isSelected()) {

                    // Only x moves and y is kept; for a tab at left 120 with width 120, right is
                    // 240 and the centre is 240 - 60 = 180.
                    _baseTabsViewIndicatorTabSelected.setCenter(new CustomView.Point((frame.right() - frame.width() / 2), _baseTabsViewIndicatorTabSelected.getCenter().y));

                }

            }

        }

    }

    /**
     * Empty hook that subclasses override; it runs after the selection has changed and the
     * indicator has moved.
     */
    protected void baseTabsTemplateTabSelected(TextView button) {
    }

    /*
        ------------------------------------------------------------------------------------------------------------------------
        ContainerFolderTemplate: Intents
        ------------------------------------------------------------------------------------------------------------------------
    */

    @Override
    protected void buttonClicked(View sender) {

        super.buttonClicked(sender);

        // Clicks from buttons that are not tabs reach this method too, so only members of the tab
        // list are handled.
        if (_baseTabsTabs.contains(sender)) {

            TextView button = (TextView) sender;

            // Clicking the tab that is already selected does nothing, so the hook does not fire
            // again.
            if (button.isSelected()) {
                return;
            }

            // Clearing every tab before selecting the clicked one leaves a single selected tab.
            for (TextView buttonIterator : _baseTabsTabs) {

                buttonIterator.setSelected(false);

            }

            button.setSelected(true);

            updateStateAnimated(true);

            baseTabsTemplateTabSelected(button);

        }

    }

    /*
        ------------------------------------------------------------------------------------------------------------------------
        ContainerFolderTemplate: Load & view methods
        ------------------------------------------------------------------------------------------------------------------------
    */

    protected void baseTabsTemplateUpdateLayout() {

        // With no tabs, the width division below would divide by zero, so layout is skipped.
        if (_baseTabsTabs.size() == 0) {
            return;
        }

        // Remembers the bounds of this layout so that loadViewCompleted can skip a relayout when
        // the bounds have not changed.
        _boundsOld = getBounds();

        // Integer division, so 360 px over 3 tabs gives 120 each, and with 361 px the last pixel
        // at the right is left uncovered.
        int width = _baseTabsViewBarTab.getBounds().size.width / _baseTabsTabs.size();

        for (int i = 0; i < _baseTabsTabs.size(); i++) {

            _baseTabsTabs.get(i).setLayoutParams(new CustomView.Rect(i * width, 0, width, _baseTabsViewBarTab.getBounds().size.height).toLayoutParams());

        }

        // The indicator is one tab width minus (tabs - 1) default margins wide and four separator
        // margins tall; with 120 px tabs, 3 tabs and a margin of 8 that is 120 - 16 = 104.
        CustomView.Rect frame = new CustomView.Rect(0, 0, (_baseTabsViewBarTab.getBounds().size.width / _baseTabsTabs.size()) - (_baseTabsTabs.size() - 1) * Styles.marginDefault(), Styles.marginSeparator() * 4);

        // Sits the indicator on the bottom edge of the bar.
        frame.origin.y = _baseTabsViewBarTab.getBounds().size.height - frame.size.height;

        _baseTabsViewIndicatorTabSelected.setFrame(frame);

        if (_baseTabsViewUserHeader != null) {

            // The header goes directly under the navigation bar, spans the scroll view's width and
            // keeps its current height, or 0 if it has no frame yet.
            frame = new CustomView.Rect(0, _barNavigation.getFrame().bottom(), _viewScroll.getLayoutParams().width, _baseTabsViewUserHeader.getFrame() != null ? _baseTabsViewUserHeader.getFrame().height() : 0);

            _baseTabsViewUserHeader.setFrame(frame);

            frame = _baseTabsViewBarTab.getFrame();

            frame.origin.y = _baseTabsViewUserHeader.getFrame().bottom();

            _baseTabsViewBarTab.setFrame(frame);

            // The scroll view then fills the space from the bottom of the tab bar down to the top
            // of the base template's bottom tab bar.
            frame = CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams());

            frame.origin.y = _baseTabsViewBarTab.getFrame().bottom();

            frame.size.height = _barTab.getFrame().top() - frame.top();

            _viewScroll.setLayoutParams(frame.toLayoutParams());

        }

        // Repositions the indicator for the new tab frames.
        updateStateAnimated(false);

    }

    @Override
    public void load() {

        super.load();

        // The header exists only if baseTabsTemplateUserHeaderIsVisible returned true when
        // loadView ran.
        if (_baseTabsViewUserHeader != null) {

            _baseTabsViewUserHeader.show();

            // The listener is set here and cleared in unload, so header taps reach
            // baseTabsTemplateUserHeaderSelected only while the template is loaded.
            _baseTabsViewUserHeader.setListener(this);

        }

        if (_baseTabsTabs.size() > 0) {

            TextView buttonSelected = null;

            for (TextView buttonTabIterator : _baseTabsTabs) {

                if (buttonTabIterator.isSelected()) {

                    buttonSelected = buttonTabIterator;

                    break;

                }

            }

            if (buttonSelected != null) {

                // buttonClicked ignores an already-selected tab, so it is deselected first to make
                // the click below take effect and fire the hook on each load.
                buttonSelected.setSelected(false);

            }

            // Falls back to the first tab when none is selected.
            buttonClicked((buttonSelected != null) ? buttonSelected : _baseTabsTabs.get(0));
        }

    }

    @Override
    public void unload() {

        super.unload();

        if (_baseTabsViewUserHeader != null) {

            _baseTabsViewUserHeader.hide();

            _baseTabsViewUserHeader.setListener(null);

        }

    }

    /**
     * Subclasses return false to drop the header; this is read only in loadView.
     */
    protected boolean baseTabsTemplateUserHeaderIsVisible() {

        return true;

    }

    protected void baseTabsTemplateUserHeaderSelected() {
    }

    @Override
    protected void loadView() {

        super.loadView();

        if (baseTabsTemplateUserHeaderIsVisible()) {

            _baseTabsViewUserHeader = new UserHeaderView(getContainer().getUser(), getContext());

            addView(_baseTabsViewUserHeader);

        }

        _baseTabsViewBarTab = new CustomView(getContext());

        addView(_baseTabsViewBarTab);

        // The bar starts at y 0; when a header exists, baseTabsTemplateUpdateLayout moves the bar
        // below it.
        _baseTabsViewBarTab.setFrame(new CustomView.Rect(0, 0, _viewScroll.getLayoutParams().width, Styles.heightDefault1()));

        _baseTabsViewBarTab.setBackgroundColor(Styles.color2());

        _baseTabsViewIndicatorTabSelected = new CustomView(getContext());

        // The indicator is a child of the bar, so its frame is in the bar's coordinates.
        _baseTabsViewBarTab.addView(_baseTabsViewIndicatorTabSelected);

        _baseTabsViewIndicatorTabSelected.setBackgroundColor(Styles.color1());

        // This returns at once while the tab list is still empty.
        baseTabsTemplateUpdateLayout();

    }

    @Override
    public void loadViewCompleted() {

        super.loadViewCompleted();

        // Relayout only if the bounds changed since the last tab layout.
        if (!getBounds().isEqualToRect(_boundsOld)) {

            baseTabsTemplateUpdateLayout();

        }

    }

    protected TextView baseTabsTemplateAddTabWithTitle(String title) {

        TextView buttonTab = new TextView(getContext());

        // Each tab goes into both the bar and the list, in the same order.
        _baseTabsViewBarTab.addView(buttonTab);

        _baseTabsTabs.add(buttonTab);

        buttonTab.setGravity(Gravity.CENTER);

        buttonTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeSmall());

        buttonTab.setTextColor(Styles.colorWhite());

        buttonTab.setText(title);

        // Registers the template as the click listener for the tab.
        buttonTab.setOnClickListener(this);

        // Relayout so the existing tabs shrink to share the bar width with the new one.
        baseTabsTemplateUpdateLayout();

        return buttonTab;

    }

    @Override
    protected void baseTemplateUpdateLayout() {

        super.baseTemplateUpdateLayout();

        baseTabsTemplateUpdateLayout();

    }

    /*
        ------------------------------------------------------------------------------------------------------------------------
        CustomView: ICustomViewListener
        ------------------------------------------------------------------------------------------------------------------------
    */

    @Override
    public void customViewDidUpdateBounds(CustomView sender) {

        super.customViewDidUpdateBounds(sender);

        // When the header's bounds change, its height may change, so the tab bar and scroll view
        // below it are moved.
        if (sender == _baseTabsViewUserHeader) {

            baseTabsTemplateUpdateLayout();

        }

    }

    @Override
    public void userHeaderViewSelected(UserHeaderView sender) {

        baseTabsTemplateUserHeaderSelected();

    }

    /*
        ------------------------------------------------------------------------------------------------------------------------
        ContainerBaseTabsTemplate: Properties
        ------------------------------------------------------------------------------------------------------------------------
    */
    protected UserHeaderView _baseTabsViewUserHeader;


    /**
     * Protected so that subclasses can reach the bar that holds the tabs.
     */
    protected CustomView _baseTabsViewBarTab;

    private CustomView _baseTabsViewIndicatorTabSelected;
    /**
     * Bounds recorded at the last tab layout; null until that first runs.
     */
    private CustomView.Rect _boundsOld;
    private ArrayList<TextView> _baseTabsTabs;

    public ContainerBaseTabsTemplate(ContainerBase parameters, Context context) {
        super(parameters, context);
    }

}
