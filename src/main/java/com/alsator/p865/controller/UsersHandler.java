package com.alsator.p865.controller;

import android.content.ContentValues;

import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.ContainerUsers;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestAction;
import com.alsator.p865.valueObjects.RequestUser;
import com.alsator.p865.valueObjects.RequestUsers;
import com.content.ContentContainer;
import com.content.ContentResource;

import org.apache.commons.lang3.StringUtils;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Keeps the project's users in the UsersProject table as the server sends them, each with game
 * points, ranking, number of users and badges. They are fetched when the user signs in, when the
 * app resumes and after each logged action of the user, which changes points, badges and ranking.
 * A ContainerUsers lists the users whose name contains its search term; a ContainerDashboard gets
 * the users next to the own user by points.
 */
public class UsersHandler extends UserBaseHandler
{
  private static final String TableUsersProject = "UsersProject";

  /**
   * How many users a dashboard shows above and below the own user.
   */
  private static final int UsersNextToOwnUser = 3;

  /**
   * The users of the last answer by user id. They add what the table does not keep: metadata
   * values, answers and badges.
   */
  private HashMap<Integer, RequestUser.ResponseUser> _responseUsers;



  public UsersHandler()
  {
    super();

    _responseUsers = new HashMap<Integer, RequestUser.ResponseUser>();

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



  /**
   * Runs only for an authenticated user, with at most one RequestUsers queued at a time.
   */
  private void synchronize()
  {
    if (_model.getUser().getIsAuthenticated() == false) return;

    for (Object request : _model.getRequests()) {
      if (request instanceof RequestUsers) return;
    }
    _model.getRequests().add(new RequestUsers());
  }



  /**
   * A user from its row. When the last answer holds the user, the user is copied from it, with
   * metadata values, answers and badges.
   */
  private ContainerUser createUser(ContentValues row)
  {
    ContainerUser user = new ContainerUser();

    RequestUser.ResponseUser response = _responseUsers.get(row.getAsInteger("userId"));
    if (response != null) {
      userBaseHandlerCopyUser(response, user);

    } else {
      user.setUserId(row.getAsInteger("userId"));
      user.setIdentifier(row.getAsString("identifier"));
      user.setTitle(row.getAsString("title"));
      user.setRoleId(row.getAsInteger("roleId"));
      user.setIsConfirmed(row.getAsBoolean("isConfirmed"));
      if (row.getAsString("photoHash") != null) {
        ContentResource photo = new ContentResource();
        photo.setHash(row.getAsString("photoHash"));
        photo.setExtension(row.getAsString("photoExtension"));
        photo.setValue(new File(Globals.directoryFiles(), photo.getHash() + "." + photo.getExtension()).getPath());
        user.setPhoto(photo);
      }
      user.setGamePoints(row.getAsInteger("gamePoints"));
      user.setGameRanking(row.getAsInteger("gameRanking"));
      user.setGameNumberOfUsers(row.getAsInteger("gameNumberOfUsers"));
    }

    return user;
  }



  /**
   * Every user of the table, most points first. Users with equal points keep the server's order.
   */
  private ArrayList<ContainerUser> getUsersByPoints()
  {
    ArrayList<ContainerUser> users = new ArrayList<ContainerUser>();
    for (ContentValues row : _database.select(TableUsersProject)) users.add(createUser(row));

    Collections.sort(users, new Comparator<ContainerUser>()
    {
      @Override
      public int compare(ContainerUser lhs, ContainerUser rhs)
      {
        int pointsLHS = (lhs.getGamePoints() != null) ? lhs.getGamePoints().intValue() : 0;
        int pointsRHS = (rhs.getGamePoints() != null) ? rhs.getGamePoints().intValue() : 0;
        return Integer.compare(pointsRHS, pointsLHS);
      }
    });
    return users;
  }



  /**
   * The own user's row gives the signed-in user its game points, ranking and number of users, and
   * its badges when the last answer brought them. Null, with nothing changed, while the table has
   * no such row.
   */
  private ContainerUser updateOwnUser()
  {
    ArrayList<ContentValues> rows = _database.select(TableUsersProject, "userId=?", new String[] { String.valueOf(_model.getUser().getUserId()) }, null);
    if (rows.size() == 0) return null;

    ContainerUser user = createUser(rows.get(0));
    _model.getUser().setGamePoints(user.getGamePoints());
    _model.getUser().setGameRanking(user.getGameRanking());
    _model.getUser().setGameNumberOfUsers(user.getGameNumberOfUsers());
    if (user.getGameResults() != null) _model.getUser().setGameResults(user.getGameResults());
    return user;
  }



  /**
   * The children are the users whose name contains the search term, ignoring case; all users
   * without a term.
   */
  private void loadUsers(ContainerUsers container)
  {
    ArrayList<ContentContainer> children = new ArrayList<ContentContainer>();
    for (ContentValues row : _database.select(TableUsersProject)) {
      if (container.getSearchTerm() != null) {
        if (StringUtils.containsIgnoreCase(row.getAsString("title"), container.getSearchTerm()) == false) continue;
      }

      ContainerUser user = createUser(row);
      initializeContainerAll(user);
      user.setParent(container);
      children.add(user);
    }
    container.setChildren(children);
  }



  /**
   * Up to three users above the own user by points, nearest first, and up to three below it,
   * nearest first. Both lists stay null while the own user has no row, and the dashboard then
   * shows no badges and no leaderboard.
   */
  private void loadDashboard(ContainerDashboard container)
  {
    ContainerUser userOwn = updateOwnUser();
    if ((userOwn == null) || (userOwn.getGamePoints() == null)) return;

    ArrayList<ContainerUser> users = getUsersByPoints();
    int index = 0;
    while (users.get(index).getUserId() != userOwn.getUserId()) index++;
    ArrayList<ContainerUser> usersBetter = new ArrayList<ContainerUser>();
    for (int i = index - 1; (i >= 0) && (usersBetter.size() < UsersNextToOwnUser); i--) usersBetter.add(users.get(i));
    ArrayList<ContainerUser> usersWorse = new ArrayList<ContainerUser>();
    for (int i = index + 1; (i < users.size()) && (usersWorse.size() < UsersNextToOwnUser); i++) usersWorse.add(users.get(i));

    container.setUsersBetter(usersBetter);
    container.setUsersWorse(usersWorse);
  }



  @Override
  protected void loadContainer(ContainerBase container)
  {
    super.loadContainer(container);

    if (container instanceof ContainerUsers) {
      loadUsers((ContainerUsers)container);
    } else if (container instanceof ContainerDashboard) {
      loadDashboard((ContainerDashboard)container);
    }
  }



  @Override
  public void applicationDidResume()
  {
    super.applicationDidResume();

    synchronize();
  }



  // ObservableCollectionListener

  @Override
  public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object)
  {
    super.observableCollectionDidAddObject(collection, object);

    if (collection != _model.getCompletedRequests()) return;

    if (object instanceof RequestAction) {
      // The server has counted the action in the user's points, badges and ranking.
      synchronize();

    } else if (object instanceof RequestUsers) {
      collection.remove(object);

      RequestUsers request = (RequestUsers)object;
      if ((request.getResponse() instanceof RequestUsers.ResponseUsers) == false) return;

      RequestUsers.ResponseUsers response = (RequestUsers.ResponseUsers)request.getResponse();
      if ((response.getStatusCode().intValue() != 0) || (response.getUsers() == null)) return;

      // The answer replaces every user.
      _responseUsers.clear();
      _database.beginTransaction();
      _database.remove(TableUsersProject);
      for (RequestUser.ResponseUser user : response.getUsers()) {
        _responseUsers.put(user.getUserId(), user);

        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        values.put("identifier", user.getIdentifier());
        values.put("title", user.getName());
        values.put("roleId", user.getRoleId());
        values.put("isConfirmed", user.getIsConfirmed());
        values.put("photoHash", (user.getPhoto() != null) ? user.getPhoto().getHash() : null);
        values.put("photoExtension", (user.getPhoto() != null) ? user.getPhoto().getExtension() : null);
        values.put("gamePoints", user.getGamePoints());
        values.put("gameRanking", user.getGameRanking());
        values.put("gameNumberOfUsers", user.getGameNumberOfUsers());
        _database.save(TableUsersProject, values);
      }
      _database.endTransaction();

      updateOwnUser();

      // Only lists shown as a page are built again; a search reads its users once.
      for (ContainerUsers container : getVisibleContainersOfClass(ContainerUsers.class)) {
        if (_model.getOpenedContainers().contains(container) == true) loadUsers(container);
      }
    }
  }



  // PropertyChangeListener

  @Override
  public void propertyChange(PropertyChangeEvent event)
  {
    super.propertyChange(event);

    // Events can arrive while _model is null; nothing is done then.
    if (_model == null) return;

    if ((event.getSource() == _model.getUser()) && (event.getPropertyName().equals("isAuthenticated"))) {
      if (_model.getUser().getIsAuthenticated() == true) synchronize();
      else _responseUsers.clear();
    }
  }
}
