/*
 * Runs an in-memory search whenever the term property of a search container changes, and gives
 * each content container a command that opens the search screen. On each change it walks every
 * descendant of the first opened container and credits each match to the nearest folder ancestor.
 * Titles and non-resource properties are scored, users loaded for the term are merged in, entries
 * the root's select command rejects are filtered out, repeated identifiers are removed, and the
 * sorted list becomes the search container's children. A one-second Handler timer, restarted on
 * each change, sends a request action with the term once it stops changing. Search containers are
 * registered as property-change listeners on load and unregistered on unload.
 */
package com.alsator.p865.controller;

import android.content.ContentValues;
import android.os.Handler;

import com.content.ContentContainer;
import com.content.ContentHandler;
import com.content.ContentProperty;
import com.content.ContentResource;
import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerContent;
import com.alsator.p865.valueObjects.ContainerFolder;
import com.alsator.p865.valueObjects.ContainerSearch;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.ContainerUsers;
import com.alsator.p865.valueObjects.RequestAction;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchHandler extends BaseHandler
{
    /**
     * Pending delayed request for the latest term. It is non-null only while that request is
     * scheduled, and it is cleared both when a new term cancels it and when it fires.
     */
    private Handler _timerLogSearch;

    private void performSearch(final ContainerSearch container)
    {
        // Cancels the request scheduled for the previous term, so only a term left unchanged for
        // the full delay is sent; removeCallbacksAndMessages(null) drops every pending runnable on
        // this handler.
        if (_timerLogSearch != null)
        {
            _timerLogSearch.removeCallbacksAndMessages(null);
            _timerLogSearch = null;
        }
        // A null or empty term clears the results and schedules no request.
        if (container.getTerm() == null || container.getTerm().length() == 0)
        {
            container.setChildren(new ArrayList<ContentContainer>());
            return;
        }
        if (_model.getOpenedContainers().size() == 0)
        {
            // this is a safety thing, this state should never happen.
            return;
        }
        // The delay is 1000 ms. A no-argument Handler binds to the calling thread's Looper, so
        // this method has to run on a thread that has one.
        _timerLogSearch = new Handler();
        _timerLogSearch.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Cleared before executing, so a later term change does not try to cancel a task
                // that has already run.
                _timerLogSearch = null;
                if (_model.getUser().getCommandAction() != null)
                {
                    // Nothing is sent when the user has no action command.
                    _model.getUser().getCommandAction().execute(new RequestAction(1007, null, container.getTerm()));
                }
            }
        }, 1000);

        // The first opened container is the search root. The cast requires that entry to be a
        // ContainerContent, or a ClassCastException is thrown.
        ContainerContent topContainer = (ContainerContent)_model.getOpenedContainers().get(0);
        List<? extends ContainerBase> containers = ContentHandler.getAllContainerFromParent(topContainer, ContainerBase.class);
        List<ContentContainer> resultsFinal = new ArrayList<ContentContainer>();
        // Scores keyed by the identifier of the folder-level result, so hits in several children
        // of one folder add up.
        ContentValues resultsMatchCountFinal = new ContentValues();
        for (ContainerBase candidate : containers)
        {
            int count = 0;
            // Each candidate is scored but credited to its nearest folder ancestor, or to itself
            // when it has none.
            ContainerBase containerResult = getResultableContainerForContainer(candidate);
            if (containerResult == null)
                continue;
            // The root itself and results without a title are never listed.
            if (containerResult == topContainer)
                continue;

            if (containerResult.getTitle() == null || containerResult.getTitle().length() == 0)
                continue;

            // Starts from the score already recorded for this result so scores accumulate across
            // candidates. For example, a folder whose title matches (5) and one of whose children
            // has two matching properties (1 + 1) ends with 7.
            if (resultsMatchCountFinal.getAsInteger(containerResult.getIdentifier()) != null)
            {
                count += resultsMatchCountFinal.getAsInteger(containerResult.getIdentifier());
            }

            if (candidate.getTitle() != null && candidate.getTitle().length() > 0)
            {
                // A title hit counts five times as much as a property hit; both use
                // case-insensitive substring matching.
                if (StringUtils.containsIgnoreCase(candidate.getTitle(), container.getTerm()))
                {
                    count += 5;
                }
            }

            for (ContentProperty property : candidate.getProperties())
            {
                // Resource properties are skipped; every other property whose value contains the
                // term adds one.
                if (property instanceof ContentResource)
                    continue;
                if (StringUtils.containsIgnoreCase(property.getValue(), container.getTerm()))
                {
                    count += 1;
                }
            }
            if (count > 0)
            {
                // Several matching children map to the same folder, so the folder is only added
                // once while its score keeps being updated.
                if (!resultsFinal.contains(containerResult))
                {
                    resultsFinal.add(containerResult);
                }
                resultsMatchCountFinal.put(containerResult.getIdentifier(), count);
            }
        }

        // add the users
        ContainerUsers containerUsers = new ContainerUsers();
        // Users come from loading a fresh users container filtered by the term. They get no score
        // entry, so the comparator orders them by type alone.
        containerUsers.setSearchTerm(container.getTerm());
        BaseHandler.loadContainerAll(containerUsers);
        resultsFinal.addAll(containerUsers.getChildren());

        // now purge
        if (resultsFinal.size() > 0)
        {
            // Drops entries the root's select command cannot execute, and later entries that share
            // an identifier with an earlier one, such as a user that repeats a content result.
            for (int index = 0; index < resultsFinal.size(); index++)
            {
                ContentContainer child = resultsFinal.get(index);
                if (!topContainer.getCommandSelect().canExecute(child))
                {
                    resultsFinal.remove(index);
                    // Stepping the index back after a removal keeps the element that slid into
                    // this slot from being skipped.
                    index--;
                }
                if (child.getIdentifier() != null)
                {
                    for (int indexInner = index + 1; indexInner < resultsFinal.size(); indexInner++)
                    {
                        ContentContainer childInner = resultsFinal.get(indexInner);
                        if (childInner.getIdentifier() != null && child.getIdentifier().equals(childInner.getIdentifier()))
                        {
                            resultsFinal.remove(indexInner);
                            indexInner--;
                        }
                    }
                }
            }
        }
        // Sessions come first, then users, then everything else. Within the last group, scored
        // entries come before unscored ones, and higher scores come first: with lhs 7 and rhs 3,
        // 3.compareTo(7) is negative, so lhs sorts first. Collections.sort is stable, so ties keep
        // their purge order.
        Collections.sort(resultsFinal, new Comparator<ContentContainer>()
        {
            @Override
            public int compare(ContentContainer lhs, ContentContainer rhs)
            {
                if (lhs instanceof ContainerSession && !(rhs instanceof ContainerSession))
                    return -1;
                if (rhs instanceof ContainerSession && !(lhs instanceof ContainerSession))
                    return 1;
                if (lhs instanceof ContainerUser && !(rhs instanceof ContainerUser))
                    return -1;
                if (rhs instanceof ContainerUser && !(lhs instanceof ContainerUser))
                    return 1;

                Integer countLHS = resultsMatchCountFinal.getAsInteger(lhs.getIdentifier());
                Integer countRHS = resultsMatchCountFinal.getAsInteger(rhs.getIdentifier());
                if (countLHS != null && countRHS == null)
                {
                    return -1;
                } else if (countLHS == null && countRHS != null)
                {
                    return 1;
                } else if (countLHS == null && countRHS == null)
                {
                    return 0;
                }
                return countRHS.compareTo(countLHS);
            }
        });
        container.setChildren(resultsFinal);
    }

    /**
     * Climbs parent links until it reaches a ContainerFolder. If it reaches a null parent first,
     * it returns the input container itself.
     */
    private ContainerBase getResultableContainerForContainer(ContainerBase container)
    {
        ContainerBase result = container;
        while (result != null && !(result instanceof ContainerFolder))
        {
            result = (ContainerBase)result.getParent();
        }
        return (result != null) ? result : container;
    }

    private void loadSearch(final ContainerSearch container)
    {
        // The term is reset before the listener is added, so this reset does not start a search.
        container.setTerm(null);
        container.addPropertyChangeListener(this);
    }

    private void unloadSearch(ContainerSearch container)
    {
        container.removePropertyChangeListener(this);
    }

    @Override
    protected void loadContainer(ContainerBase container)
    {
        // On load, content containers get a search command backed by this handler, and search
        // containers start listening for term changes; unloadContainer undoes both.
        super.loadContainer(container);
        if (container instanceof ContainerContent)
        {
            ((ContainerContent)container).setCommandSearch(new RelayCommand(container, this));
        } else if (container instanceof ContainerSearch)
        {
            loadSearch((ContainerSearch)container);
        }
    }

    @Override
    protected void unloadContainer(ContainerBase container)
    {
        super.unloadContainer(container);
        if (container instanceof ContainerContent)
        {
            commandDispose(((ContainerContent)container).getCommandSearch());
        } else if (container instanceof ContainerSearch)
        {
            unloadSearch((ContainerSearch)container);
        }
    }

    @Override
    public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
    {
        if (command.getObject() instanceof ContainerContent && command == ((ContainerContent)command.getObject()).getCommandSearch())
        {
            // The search command is disabled while a search container is already on top, so a
            // second search screen cannot be stacked on the first.
            return !(_model.getOpenedContainers().peek() instanceof ContainerSearch);
        }
        return super.relayCommandCanExecute(command, parameter);
    }

    @Override
    public void relayCommandExecute(RelayCommand command, Object parameter)
    {
        super.relayCommandExecute(command, parameter);

        if (command.getObject() instanceof ContainerContent && command == ((ContainerContent)command.getObject()).getCommandSearch())
        {
            // Runs after the base class has handled the command.
            showContainerWithClass(ContainerSearch.class);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getSource() instanceof ContainerSearch)
        {
            ContainerSearch container = (ContainerSearch)evt.getSource();
            // Only the term property triggers a search. Unlike SocialHandler, this override does
            // not call the base propertyChange.
            if (evt.getPropertyName().equals("term"))
            {
                performSearch(container);
            }
        }
    }
}
