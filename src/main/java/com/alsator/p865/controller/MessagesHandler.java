package com.alsator.p865.controller;

import android.content.ContentValues;

import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerChat;
import com.alsator.p865.valueObjects.ContainerComments;
import com.alsator.p865.valueObjects.ContainerInbox;
import com.alsator.p865.valueObjects.ContainerMessage;
import com.alsator.p865.valueObjects.ContainerMessages;
import com.alsator.p865.valueObjects.ContainerNotifications;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.Message;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestMessagePost;
import com.alsator.p865.valueObjects.RequestMessages;
import com.alsator.p865.valueObjects.RequestResource;
import com.alsator.p865.valueObjects.RequestResourceUpload;
import com.content.ContentContainer;
import com.google.gson.Gson;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import ftcore.valueObjects.FTResponseResource;

/**
 * Keeps the messages the server has for the user in the Messages table, each row the message as
 * JSON with its kind: a chat message (it has a receiver, a user or the organizers), a comment (it
 * has a target) or a notification of the project. Every container gets the inbox, notifications
 * and comment commands, every user the chat command; every loaded ContainerMessages shows its
 * messages as ContainerMessage children and gets the submit command, which uploads the picked image
 * first and then posts the message.
 */
public class MessagesHandler extends BaseHandler
{
  private static final String KindChat = "chat";
  private static final String KindComment = "comment";
  private static final String KindNotification = "notification";

  private Gson _gson;

  /**
   * Local paths of the message images being downloaded, so each is fetched once at a time.
   */
  private HashSet<String> _downloads;



  public MessagesHandler()
  {
    super();

    _gson = new Gson();
    _downloads = new HashSet<String>();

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
   * Asks the server for the messages while the user is authenticated, with at most one
   * RequestMessages queued at a time.
   */
  private void loadMessages()
  {
    if (_model.getUser().getIsAuthenticated() == false) return;

    for (Object request : _model.getRequests()) {
      if (request instanceof RequestMessages) return;
    }
    _model.getRequests().add(new RequestMessages());
  }



  /**
   * Replaces the table's rows with the server's messages.
   */
  private void saveMessages(ArrayList<Message> messages)
  {
    _database.beginTransaction();
    _database.remove("Messages");
    for (Message message : messages) {
      ContentValues values = new ContentValues();
      values.put("id", message.getId());
      values.put("kind", kindOfMessage(message));
      values.put("json", _gson.toJson(message));
      _database.save("Messages", values);
    }
    _database.endTransaction();
  }



  private static String kindOfMessage(Message message)
  {
    if (message.getReceiverUserId() != 0 || Integer.valueOf(2).equals(message.getReceiverRoleId())) return KindChat;
    if (message.getTargetIdentifier() != null && message.getTargetIdentifier().length() > 0) return KindComment;
    return KindNotification;
  }



  /**
   * The stored messages of that kind, oldest first.
   */
  private ArrayList<Message> selectMessages(String kind)
  {
    ArrayList<Message> messages = new ArrayList<Message>();
    for (ContentValues row : _database.select("Messages", "kind=?", new String[] { kind }, new String[] { "json" })) {
      messages.add(_gson.fromJson(row.getAsString("json"), Message.class));
    }
    return messages;
  }



  /**
   * The comments on the container with that identifier.
   */
  private ArrayList<Message> selectComments(String targetIdentifier)
  {
    ArrayList<Message> comments = new ArrayList<Message>();
    for (Message message : selectMessages(KindComment)) {
      if (message.getTargetIdentifier().equals(targetIdentifier) == true) comments.add(message);
    }
    return comments;
  }



  /**
   * The messages the container shows: the inbox the user's chat messages, the notifications those
   * of the project, the comments those on the commented container (its parent), a chat those
   * between the user and the other user.
   */
  private ArrayList<Message> selectMessagesForContainer(ContainerMessages container)
  {
    if (container instanceof ContainerInbox) return selectMessages(KindChat);
    if (container instanceof ContainerNotifications) return selectMessages(KindNotification);
    if (container instanceof ContainerComments) return selectComments(container.getParent().getIdentifier());

    ArrayList<Message> messages = new ArrayList<Message>();
    if (container instanceof ContainerChat) {
      int userId = _model.getUser().getUserId();
      int userIdChat = ((ContainerChat) container).getUserChat().getUserId();
      for (Message message : selectMessages(KindChat)) {
        if ((message.getUserId() == userId && message.getReceiverUserId() == userIdChat)
            || (message.getUserId() == userIdChat && message.getReceiverUserId() == userId)) messages.add(message);
      }
    }
    return messages;
  }



  /**
   * Gives the container its messages as new ContainerMessage children, the notifications newest
   * first, the others oldest first.
   */
  private void updateMessages(ContainerMessages container)
  {
    ArrayList<ContentContainer> children = new ArrayList<ContentContainer>();
    for (Message message : selectMessagesForContainer(container)) {
      ContainerMessage child = new ContainerMessage();
      // The same message keeps its identifier across reloads (likes are kept by identifier).
      child.setIdentifier("message-" + message.getId());
      child.setMessage(message);
      child.setParent(container);
      if (message.getResource() != null) loadResource(child);
      initializeContainerAll(child);
      children.add(child);
    }
    if (container instanceof ContainerNotifications) Collections.reverse(children);

    container.setChildren(children);
  }



  /**
   * The rows read a message's image from the local path in its resource's hash. A missing file is
   * downloaded; the message is loading until it is there.
   */
  private void loadResource(ContainerMessage container)
  {
    FTResponseResource resource = container.getMessage().getResource();
    File file = fileForResource(resource);
    resource.setHash(file.getPath());

    if (file.exists() == true) return;

    container.setIsLoading(true);
    if (_downloads.contains(file.getPath()) == true) return;

    _downloads.add(file.getPath());
    RequestResource request = new RequestResource();
    request.setHashWithExtension(file.getName());
    request.setDownloadPath(file);
    request.addPropertyChangeListener(this);
    _model.getRequests().add(request);
  }



  private static File fileForResource(FTResponseResource resource)
  {
    return new File(Globals.directoryFiles(), resource.getHash() + "." + resource.getExtension());
  }



  private void updateCommentsCount(ContainerBase container)
  {
    if (container.getIdentifier() == null) return;

    container.setCommentsCount(selectComments(container.getIdentifier()).size());
  }



  /**
   * Uploads the image first when there is one, else posts at once.
   */
  private void submit(ContainerMessages container)
  {
    container.setIsLoading(true);

    if (container.getImage() != null) {
      RequestResourceUpload request = new RequestResourceUpload();
      request.setUploadPath(container.getImage());
      request.setContext(container);
      request.addPropertyChangeListener(this);
      _model.getRequests().add(request);
    } else {
      post(container, null);
    }
  }



  /**
   * Posts the text and the uploaded resource: to the other user in a chat, on the commented
   * container in comments, to the organizers (role 2) in the inbox of any other user.
   */
  private void post(ContainerMessages container, FTResponseResource resource)
  {
    Message message = new Message();
    message.setText(container.getText());
    message.setResource(resource);
    if (container instanceof ContainerChat) {
      message.setReceiverUserId(((ContainerChat) container).getUserChat().getUserId());
    } else if (container instanceof ContainerComments) {
      message.setTargetIdentifier(container.getParent().getIdentifier());
    } else if (container instanceof ContainerInbox && _model.getUser().getRoleId() != 2) {
      message.setReceiverRoleId(2);
    }

    RequestMessagePost request = new RequestMessagePost();
    request.setMessage(message);
    request.setContext(container);
    _model.getRequests().add(request);
  }



  /**
   * Opens the container through the user's select command.
   */
  private void showContainer(ContainerBase container)
  {
    if (_model.getUser().getCommandSelect() != null && _model.getUser().getCommandSelect().canExecute(container)) {
      _model.getUser().getCommandSelect().execute(container);
    }
  }



  @Override
  protected void loadContainer(ContainerBase container)
  {
    super.loadContainer(container);

    container.setCommandInbox(new RelayCommand(container, this));
    container.setCommandNotifications(new RelayCommand(container, this));
    container.setCommandComment(new RelayCommand(container, this));
    if (container instanceof ContainerUser) {
      ((ContainerUser) container).setCommandChat(new RelayCommand(container, this));
    }
    if (container instanceof ContainerMessages) {
      ((ContainerMessages) container).setCommandSubmit(new RelayCommand(container, this));
      updateMessages((ContainerMessages) container);
      loadMessages();
    }
    updateCommentsCount(container);
  }



  @Override
  protected void unloadContainer(ContainerBase container)
  {
    super.unloadContainer(container);

    commandDispose(container.getCommandInbox());
    commandDispose(container.getCommandNotifications());
    commandDispose(container.getCommandComment());
    if (container instanceof ContainerUser) {
      commandDispose(((ContainerUser) container).getCommandChat());
    }
    if (container instanceof ContainerMessages) {
      commandDispose(((ContainerMessages) container).getCommandSubmit());
    }
  }



  /**
   * A message opens no screen of its own.
   */
  @Override
  public boolean canSelectContainer(ContainerBase container)
  {
    if (container instanceof ContainerMessage) return false;

    return super.canSelectContainer(container);
  }



  @Override
  public void applicationDidResume()
  {
    super.applicationDidResume();

    loadMessages();
  }



  /**
   * Inbox and notifications open while they are not on top already; a container with an
   * identifier, other than a message, can be commented; a chat is for another, confirmed user; a message is posted with
   * a text or an image and while none is being sent.
   */
  @Override
  public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
  {
    boolean result = super.relayCommandCanExecute(command, parameter);

    ContainerBase container = (ContainerBase) command.getObject();
    ContainerBase containerTop = _model.getOpenedContainers().isEmpty() == false ? _model.getOpenedContainers().peek() : null;
    if (command == container.getCommandInbox()) {
      result = (containerTop instanceof ContainerInbox) == false;

    } else if (command == container.getCommandNotifications()) {
      result = (containerTop instanceof ContainerNotifications) == false;

    } else if (command == container.getCommandComment()) {
      result = container.getIdentifier() != null && (container instanceof ContainerMessage) == false;

    } else if ((container instanceof ContainerUser) && command == ((ContainerUser) container).getCommandChat()) {
      ContainerUser user = (ContainerUser) container;
      result = user.getUserId() != 0 && user.getUserId() != _model.getUser().getUserId() && user.getIsConfirmed() == true;

    } else if ((container instanceof ContainerMessages) && command == ((ContainerMessages) container).getCommandSubmit()) {
      ContainerMessages messages = (ContainerMessages) container;
      boolean hasText = messages.getText() != null && messages.getText().trim().length() > 0;
      result = messages.getIsLoading() == false && (hasText == true || messages.getImage() != null);
    }

    return result;
  }



  @Override
  public void relayCommandExecute(RelayCommand command, Object parameter)
  {
    super.relayCommandExecute(command, parameter);

    ContainerBase container = (ContainerBase) command.getObject();
    if (command == container.getCommandInbox()) {
      showContainerWithClass(ContainerInbox.class);

    } else if (command == container.getCommandNotifications()) {
      showContainerWithClass(ContainerNotifications.class);

    } else if (command == container.getCommandComment()) {
      ContainerComments comments = new ContainerComments();
      comments.setParent(container);
      showContainer(comments);

    } else if ((container instanceof ContainerUser) && command == ((ContainerUser) container).getCommandChat()) {
      ContainerChat chat = new ContainerChat();
      chat.setUserChat((ContainerUser) container);
      chat.setTitle(container.getTitle());
      showContainer(chat);

    } else if ((container instanceof ContainerMessages) && command == ((ContainerMessages) container).getCommandSubmit()) {
      submit((ContainerMessages) container);
    }
  }



  /**
   * Takes this handler's completed requests: the messages, which fill the table and the shown
   * lists and counts; an upload, which is kept under its resource's local path and then posted; a
   * post, which on success clears the text and image and reloads; an image download, which ends
   * the loading of the messages showing it.
   */
  @Override
  public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object)
  {
    super.observableCollectionDidAddObject(collection, object);

    if (collection != _model.getCompletedRequests()) return;

    if (object instanceof RequestMessages) {
      collection.remove(object);

      RequestMessages request = (RequestMessages) object;
      if ((request.getResponse() instanceof RequestMessages.ResponseMessages) && request.getResponse().getStatusCode().intValue() == 0) {
        RequestMessages.ResponseMessages response = (RequestMessages.ResponseMessages) request.getResponse();
        saveMessages(response.getMessages() != null ? response.getMessages() : new ArrayList<Message>());

        for (ContainerMessages container : getVisibleContainersOfClass(ContainerMessages.class)) {
          updateMessages(container);
        }
        for (ContainerBase container : getVisibleContainersOfClass(ContainerBase.class)) {
          updateCommentsCount(container);
        }
      }

    } else if (object instanceof RequestResourceUpload) {
      RequestResourceUpload request = (RequestResourceUpload) object;
      if (request.isListener(this) == false) return;
      collection.remove(object);

      ContainerMessages container = (ContainerMessages) request.getContext();
      if ((request.getResponse() instanceof FTResponseResource) && request.getResponse().getStatusCode().intValue() == 0) {
        FTResponseResource resource = (FTResponseResource) request.getResponse();
        // The rows find the uploaded image where a download would put it.
        Globals.copy(request.getUploadPath(), fileForResource(resource));
        post(container, resource);
      } else {
        container.setIsLoading(false);
      }

    } else if (object instanceof RequestResource) {
      RequestResource request = (RequestResource) object;
      if (request.isListener(this) == false) return;
      collection.remove(object);

      String path = request.getDownloadPath().getPath();
      _downloads.remove(path);
      for (ContainerMessages container : getVisibleContainersOfClass(ContainerMessages.class)) {
        for (ContentContainer child : container.getChildren()) {
          ContainerMessage message = (ContainerMessage) child;
          if (message.getMessage().getResource() != null && message.getMessage().getResource().getHash().equals(path) == true) {
            message.setIsLoading(false);
          }
        }
      }

    } else if (object instanceof RequestMessagePost) {
      collection.remove(object);

      RequestMessagePost request = (RequestMessagePost) object;
      ContainerMessages container = (ContainerMessages) request.getContext();
      container.setIsLoading(false);
      if (request.getResponse() != null && request.getResponse().getStatusCode().intValue() == 0) {
        container.setText(null);
        container.setImage(null);
        loadMessages();
      }
    }
  }



  @Override
  public void propertyChange(PropertyChangeEvent event)
  {
    super.propertyChange(event);

    if (_model == null) return;

    if (event.getSource() == _model.getUser() && event.getPropertyName().equals("isAuthenticated")) {
      loadMessages();
    }
  }
}
