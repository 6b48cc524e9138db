package com.alsator.p865.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.alsator.p865.MainActivity;
import com.alsator.p865.commands.ICommand;
import com.alsator.p865.commands.IRelayCommandListener;
import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.model.Database;
import com.alsator.p865.model.Model;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.ObservableCollectionListener;
import com.alsator.p865.valueObjects.ObservableStack;
import com.alsator.p865.valueObjects.ObservableStackListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of every handler. It keeps every handler instance, so the static ...All methods reach them
 * all, and it keeps the containers this handler has loaded and not yet unloaded (the visible
 * ones). Settings live in the SharedPreferences named "Settings" and outlast a database reset;
 * permissions are asked through the activity, and the answer arrives in
 * baseHandlerPermissionResult.
 */
public class BaseHandler implements PropertyChangeListener, ObservableCollectionListener, ObservableStackListener,
    IRelayCommandListener, DialogInterface.OnClickListener
{
  private static final String SettingsName = "Settings";
  private static final int PermissionRequestCode = 1;

  /**
   * {UserName} in a text becomes the user's name, {MetadataN} the user's value of metadata N.
   */
  private static final String PlaceholderUserName = "{UserName}";
  private static final Pattern PlaceholderMetadata = Pattern.compile("\\{Metadata(\\d+)\\}");

  private static ArrayList<BaseHandler> _handlers = new ArrayList<BaseHandler>();

  protected Model _model;
  protected Database _database;

  private ArrayList<ContainerBase> _visibleContainers = new ArrayList<ContainerBase>();



  public BaseHandler()
  {
    _model = Model.getInstance();
    _database = MainActivity.getSharedActivity().getDatabase();

    _handlers.add(this);
  }



  /**
   * Leaves the registry; _model is null afterwards, which listeners test for.
   */
  public void dispose()
  {
    _handlers.remove(this);
    _visibleContainers.clear();
    _model = null;
    _database = null;
  }



  public static void disposeAll()
  {
    for (BaseHandler handler : new ArrayList<BaseHandler>(_handlers)) handler.dispose();
  }



  //region ALL HANDLERS

  /**
   * Every handler initializes the container; the container is returned.
   */
  public static ContainerBase initializeContainerAll(ContainerBase container)
  {
    for (BaseHandler handler : new ArrayList<BaseHandler>(_handlers)) handler.initializeContainer(container);
    return container;
  }



  public static void loadContainerAll(ContainerBase container)
  {
    for (BaseHandler handler : new ArrayList<BaseHandler>(_handlers)) handler.loadContainer(container);
  }



  public static void unloadContainerAll(ContainerBase container)
  {
    for (BaseHandler handler : new ArrayList<BaseHandler>(_handlers)) handler.unloadContainer(container);
  }



  /**
   * True only when every handler agrees.
   */
  public static boolean canSelectContainerAll(ContainerBase container)
  {
    for (BaseHandler handler : new ArrayList<BaseHandler>(_handlers)) {
      if (handler.canSelectContainer(container) == false) return false;
    }
    return true;
  }



  /**
   * Asks the handlers in turn until one has handled the selection; false when none did.
   */
  public static boolean selectContainerAll(ContainerBase container)
  {
    for (BaseHandler handler : new ArrayList<BaseHandler>(_handlers)) {
      if (handler.selectContainer(container) == true) return true;
    }
    return false;
  }



  /**
   * The first container a handler creates for the identifier, or null.
   */
  public static ContainerBase createContainerWithIdentifierAll(String identifier)
  {
    for (BaseHandler handler : new ArrayList<BaseHandler>(_handlers)) {
      ContainerBase container = handler.createContainerWithIdentifier(identifier);
      if (container != null) return container;
    }
    return null;
  }



  public static void applicationDidResumeAll()
  {
    for (BaseHandler handler : new ArrayList<BaseHandler>(_handlers)) handler.applicationDidResume();
  }



  public static void baseHandlerPermissionResultAll(String permission, boolean granted)
  {
    for (BaseHandler handler : new ArrayList<BaseHandler>(_handlers)) handler.baseHandlerPermissionResult(permission, granted);
  }

  //endregion



  //region HELPERS

  protected Context getContext()
  {
    return MainActivity.getSharedActivity();
  }



  protected void commandDispose(ICommand command)
  {
    if (command != null) command.dispose();
  }



  protected String createGUID()
  {
    return UUID.randomUUID().toString();
  }



  /**
   * The loaded containers of that class (subclasses included), in load order.
   */
  protected <T extends ContainerBase> ArrayList<T> getVisibleContainersOfClass(Class<T> containerClass)
  {
    ArrayList<T> result = new ArrayList<T>();
    for (ContainerBase container : _visibleContainers) {
      if (containerClass.isInstance(container)) result.add(containerClass.cast(container));
    }
    return result;
  }



  protected ArrayList<ContainerBase> getVisibleContainersWithIdentifier(String identifier)
  {
    ArrayList<ContainerBase> result = new ArrayList<ContainerBase>();
    for (ContainerBase container : _visibleContainers) {
      if (container.getIdentifier() != null && container.getIdentifier().equals(identifier)) result.add(container);
    }
    return result;
  }



  /**
   * Opens a new container of that class through the user's select command, which creates,
   * initializes and pushes it.
   */
  protected void showContainerWithClass(Class<? extends ContainerBase> containerClass)
  {
    _model.getUser().getCommandSelect().execute(containerClass);
  }



  /**
   * The container's property with the placeholders replaced: {UserName} by the user's name and
   * {MetadataN} by the user's value of metadata N (empty when there is none). Null when the
   * container has no such property.
   */
  protected String textByReplacingPlaceholdersForContainer(ContainerBase container, String propertyName)
  {
    String text = container.readProperty(propertyName);
    if (text == null) return null;

    ContainerLogin user = _model.getUser();
    text = text.replace(PlaceholderUserName, user.getTitle() != null ? user.getTitle() : "");

    StringBuffer result = new StringBuffer();
    Matcher matcher = PlaceholderMetadata.matcher(text);
    while (matcher.find()) {
      String value = user.getValueForMetadata(Integer.valueOf(matcher.group(1)));
      matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : ""));
    }
    matcher.appendTail(result);
    return result.toString();
  }



  protected String baseHandlerSettingsLoad(String key)
  {
    return getContext().getSharedPreferences(SettingsName, Context.MODE_PRIVATE).getString(key, null);
  }



  protected void baseHandlerSettingsSave(String key, String value)
  {
    getContext().getSharedPreferences(SettingsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
  }



  protected boolean baseHandlerPermissionIsGranted(String permission)
  {
    return getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }



  /**
   * Asks the user through the activity; the answer comes to every handler's
   * baseHandlerPermissionResult.
   */
  protected void baseHandlerPermissionRequest(String permission)
  {
    MainActivity.getSharedActivity().requestPermissions(new String[] { permission }, PermissionRequestCode);
  }

  //endregion



  //region HOOKS (defaults)

  protected void initializeContainer(ContainerBase container)
  {
  }



  protected void disposeContainer(ContainerBase container)
  {
  }



  /**
   * The container counts as visible from here until unloadContainer.
   */
  protected void loadContainer(ContainerBase container)
  {
    if (_visibleContainers.contains(container) == false) _visibleContainers.add(container);
  }



  protected void unloadContainer(ContainerBase container)
  {
    _visibleContainers.remove(container);
  }



  public boolean canSelectContainer(ContainerBase container)
  {
    return true;
  }



  /**
   * False: not handled here.
   */
  public boolean selectContainer(ContainerBase container)
  {
    return false;
  }



  protected ContainerBase createContainerWithIdentifier(String identifier)
  {
    return null;
  }



  protected void baseHandlerPermissionResult(String permission, boolean granted)
  {
  }



  public void applicationDidResume()
  {
  }



  @Override
  public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
  {
    return false;
  }



  @Override
  public void relayCommandExecute(RelayCommand command, Object parameter)
  {
  }



  @Override
  public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object)
  {
  }



  @Override
  public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object object)
  {
  }



  @Override
  public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object)
  {
  }



  @Override
  public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object)
  {
  }



  @Override
  public void propertyChange(PropertyChangeEvent event)
  {
  }



  @Override
  public void onClick(DialogInterface dialog, int which)
  {
  }

  //endregion
}
