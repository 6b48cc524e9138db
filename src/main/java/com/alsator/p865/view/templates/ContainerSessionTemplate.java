/*
 * Shows a session's detail screen on top of the folder template. The list starts with the
 * session's preview, then at most one agenda button, then the folder's own children and finally
 * the speakers. The add button takes priority, and the remove button appears only when add cannot
 * execute. While loaded, the template listens to both agenda commands and rebuilds the layout
 * whenever either one's executability changes, which swaps the button. An "isLoading" change marks
 * both buttons busy.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.alsator.p865.R;
import com.alsator.p865.commands.ICommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerSpeaker;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.selectors.ContainerPreviewTemplateSelector;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class ContainerSessionTemplate extends ContainerFolderTemplate {

    private ContainerPreviewBaseTemplate _templateSessionPreview;

    private CustomButton _buttonAgendaAdd;
    private CustomButton _buttonAgendaRemove;

    private ContainerSession _sessionContainer;

    public ContainerSessionTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    @Override
    protected void initialize(Object container) {
        super.initialize(container);

        // Throws ClassCastException for any container other than a ContainerSession.
        _sessionContainer = (ContainerSession)container;
    }

    @Override
    protected void updateState() {
        super.updateState();

        // Both buttons are updated even though only one is listed, so whichever one appears next
        // already has the right busy state.
        _buttonAgendaAdd.setIsBusy(_sessionContainer.getIsLoading());
        _buttonAgendaRemove.setIsBusy(_sessionContainer.getIsLoading());
    }

    @Override
    public void onClick(View sender) {
        super.onClick(sender);

        if (sender == _buttonAgendaAdd) {
            _sessionContainer.getCommandAgendaAdd().execute(null);
        }
        else if (sender == _buttonAgendaRemove) {
            _sessionContainer.getCommandAgendaRemove().execute(null);
        }
    }

    @Override
    public void load() {
        super.load();

        // Registering here and clearing in unload means the commands call back to this template
        // only while it is loaded.
        _sessionContainer.getCommandAgendaAdd().setListener(this);
        _sessionContainer.getCommandAgendaRemove().setListener(this);
    }

    @Override
    public void unload() {
        super.unload();

        _sessionContainer.getCommandAgendaAdd().setListener(null);
        _sessionContainer.getCommandAgendaRemove().setListener(null);
    }

    @Override
    protected void loadView() {
        super.loadView();

        // The preview is built once and reused as the first child on every layout pass.
        _templateSessionPreview = ContainerPreviewTemplateSelector.selectTemplateForContainer(_sessionContainer, getContext());

        // Both buttons exist from the start; folderTemplateGetSortedChilren chooses which one, if
        // any, is listed.
        _buttonAgendaAdd = baseViewCreateButtonWithText(R.string.SessionAgendaAdd);
        _buttonAgendaRemove = baseViewCreateButtonWithText(R.string.SessionAgendaRemove);
    }

    @Override
    protected ArrayList<Object> folderTemplateGetSortedChilren() {
        ArrayList<Object> children = super.folderTemplateGetSortedChilren();

        // Insertion at 0 and then 1 puts the preview and the agenda button ahead of the folder's
        // own children.
        children.add(0, _templateSessionPreview);

        // If neither command can execute, no button is inserted and the folder's children follow
        // the preview directly.
        if (_sessionContainer.getCommandAgendaAdd().canExecute(null)) {
            children.add(1, _buttonAgendaAdd);
        }
        else if (_sessionContainer.getCommandAgendaRemove().canExecute(null)) {
            children.add(1, _buttonAgendaRemove);
        }

        // Speakers are appended after everything else; a null speaker list adds nothing.
        if (_sessionContainer.getSpeakers() != null) {
            for (ContainerSpeaker speaker : _sessionContainer.getSpeakers()) {
                children.add(speaker);
            }
        }

        return children;
    }

    @Override
    protected int folderTemplateMarginAfterChild(Object child) {
        // Every child gets the default margin after it and separators are transparent, so items
        // are divided by space alone.
        return Styles.marginDefault();
    }

    @Override
    protected int folderTemplateColorSeparator() {
        return Color.TRANSPARENT;
    }

    @Override
    public void commandCanExecuteChanged(ICommand command) {
        super.commandCanExecuteChanged(command);

        // Only the agenda commands trigger a relayout, which is what switches between the add and
        // remove buttons.
        if ((command == _sessionContainer.getCommandAgendaAdd()) || (command == _sessionContainer.getCommandAgendaRemove())) {
            folderTemplateUpdateLayout();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        if ((event.getSource() == _sessionContainer) && event.getPropertyName().equals("isLoading")) {
            updateState();
        }
    }

    @Override
    protected boolean baseTemplateLoadsBarSocial() {
        // The session screen shows the social bar.
        return true;
    }
}
