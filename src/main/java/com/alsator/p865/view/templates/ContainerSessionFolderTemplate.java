/*
 * Shows a list of sessions whose rows come from a SessionsHeader placed under the navigation bar
 * rather than straight from the container. The header gets every child, the filter texts and
 * sections and the dialog command, and decides which sessions are visible. When that set changes
 * it calls back through the listener and the folder layout is rebuilt. loadView must create the
 * header before the sorted-children method runs, because that method dereferences it.
 */
package com.alsator.p865.view.templates;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerSessionFolder;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.SessionsHeader;

import java.util.ArrayList;

public class ContainerSessionFolderTemplate extends ContainerFolderTemplate implements SessionsHeader.Listener {

    private SessionsHeader _headerSessions;

    public ContainerSessionFolderTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    @Override
    protected void loadView() {
        super.loadView();

        // The cast assumes this folder container is a ContainerSessionFolder.
        ContainerSessionFolder sessionFolder = (ContainerSessionFolder)_folderContainer;

        _headerSessions = new SessionsHeader(_folderContainer.getChildren(), sessionFolder.getFilterAllText(), sessionFolder.getFilterSections(), _folderContainer.getCommandDialog(), getContext());
        addView(_headerSessions);

        // The header spans the full width starting at the navigation bar's bottom and keeps the
        // height it measured for itself.
        _headerSessions.setFrame(new CustomView.Rect(0, _barNavigation.getFrame().bottom(), getBounds().width(), _headerSessions.getFrame().height()));
        _headerSessions.setHeaderListener(this);

        CustomView.Rect frameScroll = CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams());
        frameScroll.origin.y = _headerSessions.getFrame().bottom();
        // The scroll view shrinks by the distance its top moved, so its bottom edge stays put:
        // origin 100, height 900 and header bottom 180 give 900 - (180 - 100) = 820. The second
        // read of the layout params still returns the old origin because the new params are not
        // yet applied.
        frameScroll.size.height = frameScroll.size.height - (frameScroll.origin.y - CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams()).origin.y);
        _viewScroll.setLayoutParams(frameScroll.toLayoutParams());
    }

    @Override
    protected ArrayList<Object> folderTemplateGetSortedChilren() {
        ArrayList<Object> children = new ArrayList<Object>();

        ArrayList<ContainerSession> items = _headerSessions.getSessionsVisible();

        // A null visible list yields an empty child list instead of failing.
        if (items != null) {
            for (ContainerSession item : items) {
                children.add(item);
            }
        }

        return children;
    }

    @Override
    protected Object folderTemplateViewForChild(Object child) {
        Object template = super.folderTemplateViewForChild(child);

        // Session rows in this list are shown without their date.
        if (template instanceof ContainerPreviewSessionTemplate) {
            ((ContainerPreviewSessionTemplate)template).setDateHidden(true);
        }

        return template;
    }

    @Override
    protected int folderTemplateMarginBeforeChild(Object child) {
        // Zero margins before and after each row let the session rows sit flush against each
        // other.
        return 0;
    }

    @Override
    protected int folderTemplateMarginAfterChild(Object child) {
        return 0;
    }

    @Override
    public void sessionHeaderVisibleSessionsChanged(SessionsHeader sessionsHeader) {
        folderTemplateUpdateLayout();
    }
}
