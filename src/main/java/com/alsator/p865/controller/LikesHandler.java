/*
 * Keeps the user's likes in two local tables and shows them on containers: "LikesUser" holds one
 * row per toggle and "LikesGlobal" holds a count per target. Running a container's like command
 * writes an unsynced toggle row, refreshes every visible container with the same identifier and
 * starts a sync. A sync queues one RequestLikes plus one RequestLike per unsynced row. Replies
 * come back through the model's completed-requests collection: a successful RequestLike marks its
 * row synced, and a successful RequestLikes replaces the synced rows and all global counts.
 * _syncCount makes a new sync wait until every earlier request has come back.
 */
package com.alsator.p865.controller;

import android.content.ContentValues;

import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerComments;
import com.alsator.p865.valueObjects.ContainerMessage;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestLike;
import com.alsator.p865.valueObjects.RequestLikes;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class LikesHandler extends BaseHandler
{
  /**
   * Number of sync requests queued and not yet seen as completed; syncLikes only starts when it is
   * zero, and each completed RequestLike or RequestLikes lowers it by one. Example: two unsynced
   * rows give 3, one RequestLikes plus two RequestLike.
   */
  private int _syncCount;



  public LikesHandler()
  {
    super();

    // The user listener lets a sign-in change start a sync, and the collection listener delivers
    // replies; dispose removes both.
    _model.getUser().addPropertyChangeListener(this);
    _model.getCompletedRequests().addListener(this);
  }



  @Override
  public void dispose()
  {
    _model.getUser().removePropertyChangeListener(this);
    _model.getCompletedRequests().removeListener(this);

    super.dispose();
  }



  // Doubles single quotes so a value cannot break out of a quoted SQL literal
  private static String escapeSql(Object value)
  {
    return String.valueOf(value).replace("'", "''");
  }



  /**
   * The third argument to save names the row with the same target and creation time, the one
   * relayCommandExecute wrote as unsynced. Returns true in every case, so the caller at the bulk
   * reply adds every liked target to its refresh list.
   */
  private boolean saveLike(RequestLike.ResponseLike response)
  {
    ContentValues values = new ContentValues();
    values.put("targetIdentifier", response.getTargetIdentifier());
    values.put("createdOn", response.getCreatedOn());
    values.put("isLiked", response.getIsLike());
    values.put("isSynced", true);
    _database.save("LikesUser", values, "targetIdentifier='"+escapeSql(response.getTargetIdentifier())+"' AND createdOn="+response.getCreatedOn());

    return true;
  }



  private void syncLikes()
  {
    if (_model.getUser().getIsAuthenticated() == false) return;
    // While earlier requests are pending, no new ones are queued, so the same unsynced rows are
    // not sent twice.
    if (_syncCount > 0) return;

    _syncCount += 1;
    // The bulk request is counted first, so the counter stays above zero even when there are no
    // unsynced rows.
    _model.getRequests().add(new RequestLikes());

    ArrayList<ContentValues> likes = _database.select("LikesUser", "isSynced=0");
    for (ContentValues like : likes) {
      _syncCount += 1;

      RequestLike request = new RequestLike();
      RequestLike.ResponseLike response = request.new ResponseLike();
      response.setTargetIdentifier(like.getAsString("targetIdentifier"));
      response.setCreatedOn(like.getAsInteger("createdOn"));
      response.setIsLike(like.getAsBoolean("isLiked"));
      request.setLike(response);

      _model.getRequests().add(request);
    }
  }



  /**
   * Derives liked state and count from the tables. Liked state comes from the newest user row by
   * createdOn; with no user row the container keeps its current state. The count is the global
   * count, or 0 with no global row, plus one when liked. Example: a global count of 5 and a newest
   * row marked liked give 6.
   */
  private void updateContainer(ContainerBase container)
  {
    if (container.getIdentifier() == null) return;

    ArrayList<ContentValues> likesUser = _database.select("LikesUser", "targetIdentifier='"+escapeSql(container.getIdentifier())+"'", new String[] { "createdOn", "isLiked" });
    ArrayList<ContentValues> likesGlobal = _database.select("LikesGlobal", "targetIdentifier='"+escapeSql(container.getIdentifier())+"'", new String[] { "count" });

    if (likesUser.size() > 0) {
      Collections.sort(likesUser, new Comparator<ContentValues>()
      {
        @Override
        public int compare(ContentValues lhs, ContentValues rhs)
        {
          return lhs.getAsInteger("createdOn").compareTo(rhs.getAsInteger("createdOn"));
        }
      });
      // After the ascending sort, the last row is the newest; rows at 100 (liked) and 200 (not
      // liked) give false.
      container.setLikesIsLiked(likesUser.get(likesUser.size()-1).getAsBoolean("isLiked"));
    }

    container.setLikesCount((likesGlobal.size() > 0) ? likesGlobal.get(0).getAsInteger("count").intValue() : 0);
    container.setLikesCount(container.getLikesCount() + ((container.getLikesIsLiked() == true) ? 1 : 0));
  }



  @Override
  protected void loadContainer(ContainerBase container)
  {
    super.loadContainer(container);

    // Each load gets a fresh like command bound to this handler; unloadContainer disposes it.
    container.setCommandLike(new RelayCommand(container, this));
    updateContainer(container);
  }



  @Override
  protected void unloadContainer(ContainerBase container)
  {
    super.unloadContainer(container);

    commandDispose(container.getCommandLike());
  }



  @Override
  public void applicationDidResume()
  {
    super.applicationDidResume();

    // Unsynced rows left from earlier are sent again on every resume.
    syncLikes();
  }



  @Override
  public boolean relayCommandCanExecute(RelayCommand relayCommand, Object parameter)
  {
    boolean result = super.relayCommandCanExecute(relayCommand, parameter);

    ContainerBase container = (ContainerBase)relayCommand.getObject();
    // The like command is allowed for sessions, for children of comment containers, and for
    // messages whose sender role is not 2 and whose receiver role is 3; any other container is
    // refused. Other commands keep the base result.
    if (relayCommand == container.getCommandLike()) {
      if (container instanceof ContainerSession) {
        result = true;

      } else {
        if (container.getParent() instanceof ContainerComments) result = true;
        else {
          if (container instanceof ContainerMessage) {
            ContainerMessage message = (ContainerMessage)container;
            if (message.getMessage().getSenderRoleId().intValue() == 2) result = false;
            else {
              if (message.getMessage().getReceiverRoleId().intValue() == 3) result = true;
              else result = false;
            }

          } else {
            result = false;
          }
        }
      }
    }

    return result;
  }



  @Override
  public void relayCommandExecute(RelayCommand relayCommand, Object parameter)
  {
    super.relayCommandExecute(relayCommand, parameter);

    ContainerBase container = (ContainerBase)relayCommand.getObject();
    if (relayCommand == container.getCommandLike()) {
      // createdOn is in Unix seconds. Together with the target it identifies a row, so a second
      // toggle on the same target within the same second is dropped by the check below.
      int createdOn = (int)(new Date().getTime()/1000);
      if (_database.rowCount("LikesUser", "targetIdentifier='"+escapeSql(container.getIdentifier())+"' AND createdOn="+createdOn) > 0) return;

      ContentValues record = new ContentValues();
      record.put("targetIdentifier", container.getIdentifier());
      record.put("createdOn", createdOn);
      // Stores the opposite of the shown state; the new row is the newest, so updateContainer then
      // shows it.
      record.put("isLiked", !container.getLikesIsLiked());
      record.put("isSynced", false);
      _database.save("LikesUser", record);

      // Every visible container with this identifier is refreshed, so copies of the same item
      // agree.
      for (ContainerBase c : getVisibleContainersWithIdentifier(container.getIdentifier())) {
        updateContainer(c);
      }

      syncLikes();
    }
  }



  // ObservableCollectionListener

  @Override
  public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object)
  {
    // Only like requests are handled, and each one is taken out of the shared collection so it is
    // handled once.
    if (collection == _model.getCompletedRequests()) {

      if (object instanceof RequestLike) {
        collection.remove(object);

        RequestLike request = (RequestLike)object;
        // Only status code 0 counts as success; a failed like keeps isSynced=0 and is sent again
        // on the next sync.
        if ((request.getResponse() != null) && (request.getResponse().getStatusCode().intValue() == 0)) {
          saveLike(request.getLike());
        }

        // The counter drops on failure as well, so a failed request does not block later syncs.
        _syncCount -= 1;

      } else if (object instanceof RequestLikes) {
        collection.remove(object);

        RequestLikes request = (RequestLikes)object;
        if ((request.getResponse() instanceof RequestLikes.ResponseLikes) && (request.getResponse().getStatusCode().intValue() == 0)) {
          RequestLikes.ResponseLikes response = (RequestLikes.ResponseLikes)request.getResponse();

          ArrayList<String> identifiers = new ArrayList<String>();

          // Inside one transaction, the synced user rows and all global counts are dropped and
          // rebuilt from the reply; unsynced rows are kept, so toggles still waiting to be sent
          // survive.
          _database.beginTransaction();
          _database.remove("LikesUser", "isSynced=1");
          _database.remove("LikesGlobal");
          if (response.getLikesGlobal() != null) {
            for (String targetIdentifier : response.getLikesGlobal().keySet()) {
              ContentValues value = new ContentValues();
              value.put("targetIdentifier", targetIdentifier);
              value.put("count", ((Double)response.getLikesGlobal().get(targetIdentifier)).intValue());
              _database.save("LikesGlobal", value);

              identifiers.add(targetIdentifier);
            }
          }

          // Server likes carry no time, so they are numbered 1, 2, 3 in reply order and all marked
          // liked. Local toggles use Unix seconds, far larger, so a pending local toggle still
          // sorts as newest in updateContainer.
          int createdOn = 0;
          if (response.getLikes() != null) {
            for (RequestLike.ResponseLike r : response.getLikes()) {
              createdOn += 1;
              r.setCreatedOn(createdOn);
              r.setIsLike(true);
              if (saveLike(r) == true) identifiers.add(r.getTargetIdentifier());
            }
          }
          _database.endTransaction();

          // Only visible containers whose identifier appears among the returned global counts or
          // user likes are refreshed.
          for (ContainerBase c : getVisibleContainersOfClass(ContainerBase.class)) {
            if ((c.getIdentifier() != null) && (identifiers.contains(c.getIdentifier()) == true)) {
              updateContainer(c);
            }
          }
        }

        _syncCount -= 1;
      }
    }// end of if
  }



  // PropertyChangeListener

  @Override
  public void propertyChange(PropertyChangeEvent event)
  {
    super.propertyChange(event);

    if (_model == null) return;

    if (event.getSource() == _model.getUser()) {
      // syncLikes itself returns early when the user is not signed in, so signing out starts
      // nothing.
      if (event.getPropertyName().equals("isAuthenticated")) syncLikes();
    }
  }

}
