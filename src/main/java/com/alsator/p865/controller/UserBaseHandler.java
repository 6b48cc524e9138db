package com.alsator.p865.controller;

import android.content.ContentValues;

import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.GameResult;
import com.alsator.p865.valueObjects.RequestUser;
import com.content.ContentResource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Keeps the user in the Users table: one row per user identifier, the active one marked with
 * isActive. Metadata values and answers are stored as JSON objects (metadata id or question
 * identifier to value).
 */
public class UserBaseHandler extends BaseHandler
{
  private static final String TableUsers = "Users";



  /**
   * Fills the user from its row: a ContainerLogin is looked up by identifier, any other user by
   * user id (when it has one). Without a row every field is reset, so the user is not
   * authenticated, at state 0, with user id 0 and no photo. The identifier is never changed.
   */
  protected void userBaseHandlerLoadUser(ContainerUser user)
  {
    ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
    if (user instanceof ContainerLogin) {
      if (user.getIdentifier() != null) rows = _database.select(TableUsers, "identifier=?", new String[] { user.getIdentifier() }, null);
    } else if (user.getUserId() != 0) {
      rows = _database.select(TableUsers, "userId=?", new String[] { String.valueOf(user.getUserId()) }, null);
    }
    ContentValues row = rows.size() > 0 ? rows.get(0) : new ContentValues();

    user.setUserId(row.containsKey("userId") ? row.getAsInteger("userId") : 0);
    user.setRoleId(row.containsKey("roleId") ? row.getAsInteger("roleId") : 0);
    user.setTitle(row.getAsString("title"));
    user.setIsConfirmed(row.containsKey("isConfirmed") ? row.getAsBoolean("isConfirmed") : false);

    ContentResource photo = null;
    if (row.getAsString("photoHash") != null) {
      photo = new ContentResource();
      photo.setHash(row.getAsString("photoHash"));
      photo.setExtension(row.getAsString("photoExtension"));
      photo.setValue(row.getAsString("photoValue"));
    }
    user.setPhoto(photo);

    JSONObject metadatas = readJSON(row.getAsString("metadatas"));
    for (String id : metadataIdsForUser(user, metadatas)) {
      user.setValueForMetadata(metadatas.optString(id, null), Integer.valueOf(id));
    }
    JSONObject answers = readJSON(row.getAsString("answers"));
    for (String identifier : questionIdentifiersForUser(user, answers)) {
      user.setAnswerForQuestion(answers.optString(identifier, null), identifier);
    }

    if (user instanceof ContainerLogin) {
      ContainerLogin login = (ContainerLogin) user;
      login.setState(row.containsKey("state") ? row.getAsInteger("state") : ContainerLogin.StateUnknown);
      login.setIsAuthenticated(row.containsKey("isAuthenticated") ? row.getAsBoolean("isAuthenticated") : false);
      login.setLoginName(row.getAsString("loginName"));
      login.setLoginPassword(row.getAsString("loginPassword"));
    }
  }



  /**
   * Writes the user to its row (inserted when missing) and makes it the only active one.
   */
  protected void userBaseHandlerSaveUser(ContainerLogin user)
  {
    String[] whereArgs = new String[] { user.getIdentifier() };

    if (_database.rowCount(TableUsers, "isActive=1 AND identifier<>?", whereArgs) > 0) {
      ContentValues inactive = new ContentValues();
      inactive.put("isActive", false);
      _database.save(TableUsers, inactive, "isActive=1 AND identifier<>?", whereArgs);
    }

    ContentValues values = new ContentValues();
    values.put("identifier", user.getIdentifier());
    values.put("isActive", true);
    values.put("userId", user.getUserId());
    values.put("roleId", user.getRoleId());
    values.put("state", user.getState());
    values.put("isAuthenticated", user.getIsAuthenticated());
    values.put("loginName", user.getLoginName());
    values.put("loginPassword", user.getLoginPassword());
    values.put("title", user.getTitle());
    values.put("photoHash", user.getPhoto() != null ? user.getPhoto().getHash() : null);
    values.put("photoExtension", user.getPhoto() != null ? user.getPhoto().getExtension() : null);
    values.put("photoValue", user.getPhoto() != null ? user.getPhoto().getValue() : null);
    values.put("isConfirmed", user.getIsConfirmed());

    JSONObject metadatas = new JSONObject();
    JSONObject answers = new JSONObject();
    try {
      for (String id : metadataIdsForUser(user, null)) {
        metadatas.putOpt(id, user.getValueForMetadata(Integer.valueOf(id)));
      }
      for (String questionIdentifier : questionIdentifiersForUser(user, null)) {
        answers.putOpt(questionIdentifier, user.getAnswerForQuestion(questionIdentifier));
      }
    } catch (JSONException e) {
      // Keys are never null, so putOpt cannot fail.
    }
    values.put("metadatas", metadatas.toString());
    values.put("answers", answers.toString());

    _database.save(TableUsers, values, "identifier=?", whereArgs);
  }



  /**
   * Copies what the server sent about a user: ids, role, name, confirmation, photo, metadata
   * values, answers and game state.
   */
  protected void userBaseHandlerCopyUser(RequestUser.ResponseUser response, ContainerUser user)
  {
    user.setUserId(response.getUserId());
    user.setIdentifier(response.getIdentifier());
    user.setRoleId(response.getRoleId());
    user.setTitle(response.getName());
    user.setIsConfirmed(response.getIsConfirmed());
    user.setPhoto(response.getPhoto() != null ? ResourceBaseHandler.resourceFTCoreToContent(response.getPhoto()) : null);

    if (response.getMetadatas() != null) {
      for (RequestUser.ResponseMetadata metadata : response.getMetadatas()) {
        user.setValueForMetadata(metadata.getValue(), metadata.getId());
      }
    }
    if (response.getQuestions() != null) {
      for (RequestUser.ResponseQuestion question : response.getQuestions()) {
        user.setAnswerForQuestion(question.getAnswer(), question.getIdentifier());
      }
    }

    user.setGamePoints(response.getGamePoints());
    user.setGameRanking(response.getGameRanking());
    user.setGameNumberOfUsers(response.getGameNumberOfUsers());
    ArrayList<GameResult> gameResults = null;
    if (response.getGameResults() != null) {
      gameResults = new ArrayList<GameResult>();
      for (RequestUser.ResponseGameResult result : response.getGameResults()) {
        gameResults.add(new GameResult(result.getGame(), result.getBadge()));
      }
    }
    user.setGameResults(gameResults);
  }



  /**
   * The metadata ids a user can have values for: those of the Metadatas table, of the user's
   * metadata list and of the stored values.
   */
  private LinkedHashSet<String> metadataIdsForUser(ContainerUser user, JSONObject stored)
  {
    LinkedHashSet<String> ids = new LinkedHashSet<String>();
    for (ContentValues row : _database.select("Metadatas", null, new String[] { "id" })) ids.add(row.getAsString("id"));
    for (ContainerUser.Metadata metadata : user.getMetadatas()) ids.add(String.valueOf(metadata.getId()));
    if (stored != null) {
      for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) ids.add(keys.next());
    }
    return ids;
  }



  /**
   * The question identifiers a user can have answers for: those of the Questions table, of the
   * user's questions and of the stored answers.
   */
  private LinkedHashSet<String> questionIdentifiersForUser(ContainerUser user, JSONObject stored)
  {
    LinkedHashSet<String> identifiers = new LinkedHashSet<String>();
    for (ContentValues row : _database.select("Questions", null, new String[] { "identifier" })) identifiers.add(row.getAsString("identifier"));
    if (user.getQuestions() != null) {
      for (ContainerUser.QuestionBase question : user.getQuestions()) identifiers.add(question.getIdentifier());
    }
    if (stored != null) {
      for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) identifiers.add(keys.next());
    }
    return identifiers;
  }



  /**
   * The stored JSON object, or an empty one when there is none.
   */
  private JSONObject readJSON(String text)
  {
    try {
      return text != null ? new JSONObject(text) : new JSONObject();
    } catch (JSONException e) {
      return new JSONObject();
    }
  }
}
