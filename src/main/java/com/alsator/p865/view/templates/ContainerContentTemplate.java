/*
 * Content folder template that adds a search button at the right of the navigation bar and a
 * centred logo in place of the hidden title, and asks for the bottom tab bar. Tapping search runs
 * the container's search command with a null argument, if the command exists and allows it.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.view.View;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerContent;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

public class ContainerContentTemplate extends ContainerFolderTemplate {

    public ContainerContentTemplate(ContainerBase parameter, Context context) {
        super(parameter, context);
    }

    /*
        ------------------------------------------------------------------------------------------------------------------------
        ContainerContentTemplate: Methods
        ------------------------------------------------------------------------------------------------------------------------
    */

    private ContainerContent _contentContainer;

    @Override
    protected void initialize(Object parameters) {

        super.initialize(parameters);

        // The parameters must be a ContainerContent, or this cast throws ClassCastException.
        _contentContainer = (ContainerContent) parameters;

    }

    /*
        ------------------------------------------------------------------------------------------------------------------------
        ContainerContentTemplate: Intents
        ------------------------------------------------------------------------------------------------------------------------
    */

    @Override
    protected void buttonClicked(View sender) {

        super.buttonClicked(sender);

        // _buttonSearch is null until baseTemplateLoadBarNavigation runs, so no click can match it
        // before then.
        if (sender == _buttonSearch) {

            if (_contentContainer.getCommandSearch() != null && _contentContainer.getCommandSearch().canExecute(null)) {

                _contentContainer.getCommandSearch().execute(null);

            }

        }

    }

    /*
        ------------------------------------------------------------------------------------------------------------------------
        ContainerContentTemplate: Overrides
        ------------------------------------------------------------------------------------------------------------------------
    */

    private CustomButton _buttonSearch;

    @Override
    protected void baseTemplateLoadBarNavigation() {

        super.baseTemplateLoadBarNavigation();

        _buttonSearch = baseViewCreateButtonWithImage(R.drawable.nav_search);
        _buttonSearch.setContentDescription(getContext().getString(R.string.NavigationSearch));

        _barNavigation.addView(_buttonSearch);

        // Right-aligns the button one margin from the edge; for a 360 px bar, margin 8 and a 44 px
        // button, the centre is 360 - 8 - 22 = 330.
        _buttonSearch.setCenter(new CustomView.Point((_barNavigation.getBounds().width() - Styles.marginDefault() - _buttonSearch.getFrame().width() / 2), (_barNavigation.getBounds().height() / 2)));

        if (_barNavigationLabelTitle != null) {

            // The title is hidden through alpha rather than removed, so it keeps its place in the
            // layout.
            _barNavigationLabelTitle.setAlpha(0f);

        }

        CustomButton button = baseViewCreateButtonWithImage(R.drawable.header_logo);

        _barNavigation.addView(button);

        button.setCenter(new CustomView.Point((_barNavigation.getBounds().width() / 2), (_barNavigation.getBounds().height() / 2)));

        // The logo is not clickable, so it never reaches buttonClicked.
        button.setClickable(false);

    }

    @Override
    protected boolean baseTemplateLoadsBarTab() {

        // Answers true so that the base template loads the bottom tab bar.
        return true;

    }

}
