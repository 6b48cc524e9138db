/*
 * Turns the folder template into a search screen. The navigation bar's search field writes its
 * text into the ContainerSearch term. Whenever the container reports a "term" change, the list
 * scrolls back to the top so the new results are seen from their start.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.text.Editable;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerSearch;

import java.beans.PropertyChangeEvent;

public class ContainerSearchTemplate extends ContainerFolderTemplate {

    private ContainerSearch _searchContainer;

    public ContainerSearchTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    @Override
    protected void initialize(Object container) {
        super.initialize(container);

        _searchContainer = (ContainerSearch)container;
    }

    @Override
    public void show() {
        super.show();

        // When no results exist yet, the keyboard opens on the search field so typing can start at
        // once.
        if (_searchContainer.getChildren().size() == 0) {
            baseTemplateKeyboardShow(_barNavigationTextFieldSearch);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);

        if (_textFieldCurrent == _barNavigationTextFieldSearch) {
            _searchContainer.setTerm(s.toString());
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        if ((event.getSource() == _searchContainer) && event.getPropertyName().equals("term")) {
            // A new term replaces the result list, so an old scroll offset would point into
            // unrelated results.
            _viewScroll.setScrollY(0);
        }
    }

    @Override
    protected boolean baseTemplateLoadsBarNavigationSearch() {
        // Turns on the navigation bar search field that show and afterTextChanged depend on.
        return true;
    }

    @Override
    public boolean baseViewHandlesKeyboard() { return true; }
}
