package com.alsator.p865.controller;

import android.content.ContentValues;

import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerSession;
import com.content.ContentHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the user's agenda in the Agenda table, one row per session identifier. Every session gets
 * the add and remove commands; a dashboard lists the agenda's sessions.
 */
public class AgendaHandler extends BaseHandler
{
  private static final String TableAgenda = "Agenda";



  public AgendaHandler()
  {
    super();
  }



  private boolean isInAgenda(ContainerBase container)
  {
    if (container.getIdentifier() == null) return false;

    return _database.rowCount(TableAgenda, "identifier=?", new String[] { container.getIdentifier() }) > 0;
  }



  /**
   * The agenda's sessions in the order the content has them, so that each day reads by start time.
   * A row whose session the content no longer holds is left out.
   */
  private ArrayList<ContainerBase> getSessionsOfAgenda()
  {
    ArrayList<ContainerBase> sessions = new ArrayList<ContainerBase>();
    for (ContentValues row : _database.select(TableAgenda, null, new String[] { "identifier" })) {
      ContainerBase container = createContainerWithIdentifierAll(row.getAsString("identifier"));
      if (container instanceof ContainerSession) sessions.add(container);
    }
    List<ContainerSession> order = ContentHandler.getAllContainerFromParent(_model.getContainerContent(), ContainerSession.class);
    sessions.sort(Comparator.comparingInt(order::indexOf));
    return sessions;
  }



  /**
   * Tells every visible session with that identifier that its buttons changed, and gives every
   * visible dashboard the new list of sessions.
   */
  private void updateContainersWithIdentifier(String identifier)
  {
    for (ContainerBase container : getVisibleContainersWithIdentifier(identifier)) {
      if ((container instanceof ContainerSession) == false) continue;

      ContainerSession session = (ContainerSession)container;
      if (session.getCommandAgendaAdd() != null) ((RelayCommand)session.getCommandAgendaAdd()).trigerCanExecuteChanged();
      if (session.getCommandAgendaRemove() != null) ((RelayCommand)session.getCommandAgendaRemove()).trigerCanExecuteChanged();
    }

    for (ContainerDashboard dashboard : getVisibleContainersOfClass(ContainerDashboard.class)) {
      dashboard.setSessions(getSessionsOfAgenda());
    }
  }



  @Override
  protected void loadContainer(ContainerBase container)
  {
    super.loadContainer(container);

    // A session loaded again (its preview and its page) keeps the commands a template may listen
    // to; only missing or disposed ones are replaced.
    if (container instanceof ContainerSession) {
      ContainerSession session = (ContainerSession)container;
      if ((session.getCommandAgendaAdd() == null) || (((RelayCommand)session.getCommandAgendaAdd()).getRelayListener() == null)) {
        session.setCommandAgendaAdd(new RelayCommand(session, this));
      }
      if ((session.getCommandAgendaRemove() == null) || (((RelayCommand)session.getCommandAgendaRemove()).getRelayListener() == null)) {
        session.setCommandAgendaRemove(new RelayCommand(session, this));
      }

    } else if (container instanceof ContainerDashboard) {
      ((ContainerDashboard)container).setSessions(getSessionsOfAgenda());
    }
  }



  @Override
  protected void unloadContainer(ContainerBase container)
  {
    super.unloadContainer(container);

    if (container instanceof ContainerSession) {
      commandDispose(((ContainerSession)container).getCommandAgendaAdd());
      commandDispose(((ContainerSession)container).getCommandAgendaRemove());
    }
  }



  /**
   * Add runs where the session's agenda is enabled and the session is not in the agenda yet;
   * remove wherever it is in the agenda.
   */
  @Override
  public boolean relayCommandCanExecute(RelayCommand relayCommand, Object parameter)
  {
    boolean result = super.relayCommandCanExecute(relayCommand, parameter);

    if (relayCommand.getObject() instanceof ContainerSession) {
      ContainerSession session = (ContainerSession)relayCommand.getObject();
      if (relayCommand == session.getCommandAgendaAdd()) {
        result = (session.getIsAgendaEnabled() == true) && (isInAgenda(session) == false);
      } else if (relayCommand == session.getCommandAgendaRemove()) {
        result = isInAgenda(session);
      }
    }

    return result;
  }



  @Override
  public void relayCommandExecute(RelayCommand relayCommand, Object parameter)
  {
    super.relayCommandExecute(relayCommand, parameter);

    if ((relayCommand.getObject() instanceof ContainerSession) == false) return;

    ContainerSession session = (ContainerSession)relayCommand.getObject();
    if (relayCommand == session.getCommandAgendaAdd()) {
      // Saved with its identifier as the match, so the session is in the table once at most.
      ContentValues values = new ContentValues();
      values.put("identifier", session.getIdentifier());
      _database.save(TableAgenda, values, "identifier=?", new String[] { session.getIdentifier() });

      updateContainersWithIdentifier(session.getIdentifier());

    } else if (relayCommand == session.getCommandAgendaRemove()) {
      _database.remove(TableAgenda, "identifier=?", new String[] { session.getIdentifier() });

      updateContainersWithIdentifier(session.getIdentifier());
    }
  }
}
