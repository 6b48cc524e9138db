/*
 * Adds a speaker's sessions to the user template's child list, sorted by start time from earliest
 * to latest. They go right after the first entry, or after the chat button too when that button is
 * in the list. With no sessions, the user template's list is returned unchanged.
 */
package com.alsator.p865.view.templates;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerSpeaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContainerSpeakerTemplate extends ContainerUserTemplate {

    private ContainerSpeaker _speakerContainer;

    public ContainerSpeakerTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    @Override
    protected void initialize(Object container) {
        super.initialize(container);

        _speakerContainer = (ContainerSpeaker)container;
    }

    @Override
    protected ArrayList<Object> folderTemplateGetSortedChilren() {
        // A null or empty session list leaves the inherited layout exactly as the user template
        // builds it.
        if ((_speakerContainer.getSessions() == null) || (_speakerContainer.getSessions().size() == 0)) {
            return super.folderTemplateGetSortedChilren();
        }

        ArrayList<Object> children = super.folderTemplateGetSortedChilren();

        // Sessions start at index 2 when the chat button is listed and at index 1 otherwise, so
        // they never go in front of those leading entries.
        int indexBase = (_buttonChat != null) && (children.contains(_buttonChat)) ? 2 : 1;

        // Sorting a copy leaves the order of the container's own session list unchanged.
        ArrayList<ContainerSession> items = new ArrayList<ContainerSession>(_speakerContainer.getSessions());

        Collections.sort(items, new Comparator<ContainerSession>() {
            public int compare(ContainerSession left, ContainerSession right) {
                return left.getStartsOn().compareTo(right.getStartsOn());
            }
        });

        int index = indexBase;

        // Inserting at a steadily rising index keeps the sorted order: three sessions with base 1
        // land at indexes 1, 2 and 3, pushing later entries down.
        for (ContainerSession session : items) {
            children.add(index, session);
            index++;
        }

        return children;
    }
}
