/*
 * Gives containers their navigation commands and drives the model's stack of opened containers.
 * Load and unload commands are made when a container is initialized. Back, home and select are
 * made on load only if missing or without a listener, and on unload are disposed only if this
 * handler owns them. Load and unload are counted per identifier, so a container loaded from
 * several places is unloaded only after its last unload. Back pops one entry and home pops to the
 * first. Select pushes a website for a URL, returns to an opened container with the same
 * identifier, or pushes a new child.
 */
package com.alsator.p865.controller;

import android.webkit.URLUtil;

import com.alsator.p865.R;
import com.alsator.p865.commands.ICommand;
import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerImage;
import com.alsator.p865.valueObjects.ContainerWebsite;

import java.net.URL;
import java.util.HashMap;

public class NavigationHandler extends BaseHandler
{
  /**
   * Load count per container identifier; the entry is removed once the count reaches zero and the
   * container is unloaded.
   */
  private HashMap<String, Integer> _loadedContainers;



  public NavigationHandler()
  {
    super();

    _loadedContainers = new HashMap<String, Integer>();
  }



  @Override
  protected void initializeContainer(ContainerBase container)
  {
    super.initializeContainer(container);

    container.setCommandLoad(new RelayCommand(container, this));
    container.setCommandUnload(new RelayCommand(container, this));
  }



  @Override
  protected void disposeContainer(ContainerBase container)
  {
    super.disposeContainer(container);
  }



  @Override
  protected void loadContainer(ContainerBase container)
  {
    super.loadContainer(container);

    // A command already set by another listener is kept; only a missing one, or one whose relay
    // listener is null, is replaced with one bound here.
    if ((container.getCommandBack() == null) || (((RelayCommand)container.getCommandBack()).getRelayListener() == null)) {
      container.setCommandBack(new RelayCommand(container, this));
    }
    if ((container.getCommandHome() == null) || (((RelayCommand)container.getCommandHome()).getRelayListener() == null)) {
      container.setCommandHome(new RelayCommand(container, this));
    }
    if ((container.getCommandSelect() == null) || (((RelayCommand)container.getCommandSelect()).getRelayListener() == null)) {
      container.setCommandSelect(new RelayCommand(container, this));
    }
    // Each loaded container holds the model's user until it is unloaded.
    container.setUser(_model.getUser());
  }



  @Override
  protected void unloadContainer(ContainerBase container)
  {
    super.unloadContainer(container);

    // Only commands whose listener is this handler are disposed, so commands another handler set
    // are left alone; the model's user keeps its commands.
    if (container != _model.getUser()) {
      if ((container.getCommandBack() != null) && (((RelayCommand)container.getCommandBack()).getRelayListener() == this)) {
        container.getCommandBack().dispose();
      }
      if ((container.getCommandHome() != null) && (((RelayCommand)container.getCommandHome()).getRelayListener() == this)) {
        container.getCommandHome().dispose();
      }
      if ((container.getCommandSelect() != null) && (((RelayCommand)container.getCommandSelect()).getRelayListener() == this)) {
        container.getCommandSelect().dispose();
      }
    }
    container.setUser(null);
  }



  @Override
  public boolean canSelectContainer(ContainerBase container)
  {
    // The container on top of the stack is already showing, so selecting it again is refused.
    if (container == _model.getOpenedContainers().peek()) return false;

    return true;
  }



  @Override
  public boolean relayCommandCanExecute(RelayCommand relayCommand, Object parameter)
  {
    boolean result = super.relayCommandCanExecute(relayCommand, parameter);

    ContainerBase container = (ContainerBase)relayCommand.getObject();
    ICommand command = container.getCommandLoad();
    if (relayCommand == command) result = true;
    else {
      command = container.getCommandUnload();
      if (relayCommand == command) result = true;
      else {
        command = container.getCommandBack();
        if (relayCommand == command) {
          // For a container on the stack, back is enabled unless it is the bottom entry: with the
          // stack [home, list], back on list gives index 1 and true, and on home gives false. For
          // a container not on the stack, back needs at least two entries.
          if (_model.getOpenedContainers().contains(container) == true) result = _model.getOpenedContainers().indexOf(container) > 0;
          else result = _model.getOpenedContainers().size() > 1;

        } else {
          command = container.getCommandHome();
          if (relayCommand == command) {
            result = _model.getOpenedContainers().size() > 1;

          } else {
            command = container.getCommandSelect();
            if (relayCommand == command) {
              if (parameter == null) result = false;
              else if ((parameter instanceof URL) && (URLUtil.isValidUrl(((URL)parameter).toString()) == true)) result = true;
              else if (parameter instanceof ContainerBase) {
                ContainerBase containerChild = (ContainerBase)parameter;
                // An image with children is replaced by its first child, the same swap execute
                // makes, so the check matches what would open.
                if ((containerChild instanceof ContainerImage) && (containerChild.getChildren() != null) && (containerChild.getChildren().size() > 0)) {
                  containerChild = (ContainerBase)containerChild.getChildren().get(0);
                }

                result = canSelectContainerAll(containerChild);

              } else if (parameter instanceof Class<?>) {
                // A class is only accepted if it is a ContainerBase subtype, since execute creates
                // it through its no-argument constructor.
                if (ContainerBase.class.isAssignableFrom((Class<?>)parameter) == false) result = false;
                else result = true;
              } else result = false;// end of if

            }// end of if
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
    ICommand command = container.getCommandLoad();
    if (relayCommand == command) {
      // Every load command runs loadContainerAll, even repeated loads; the GUID gives
      // identifier-less containers a key so they can be counted. A second load of the same
      // identifier gives a count of 2.
      loadContainerAll(container);
      if (container.getIdentifier() == null) container.setIdentifier(createGUID());

      int count = _loadedContainers.containsKey(container.getIdentifier()) ? _loadedContainers.get(container.getIdentifier()) : 0;
      count += 1;
      _loadedContainers.put(container.getIdentifier(), count);

    } else {
      command = container.getCommandUnload();
      if (relayCommand == command) {
        // With no identifier, or no entry, the count stays 0 and the container is unloaded at
        // once. A count of 2 drops to 1 and nothing is unloaded; 1 drops to 0 and the container is
        // unloaded and its entry removed.
        int count = 0;
        if ((container.getIdentifier() != null) && (_loadedContainers.containsKey(container.getIdentifier()) == true)) {
          count = _loadedContainers.get(container.getIdentifier());
          count -= 1;

          _loadedContainers.put(container.getIdentifier(), count);
        }

        if (count <= 0) {
          unloadContainerAll(container);

          if ((container.getIdentifier() != null) && (_loadedContainers.containsKey(container.getIdentifier()) == true)) {
            _loadedContainers.remove(container.getIdentifier());
          }
        }

      } else {
        command = container.getCommandBack();
        if (relayCommand == command) {
          // The last entry is never popped, so the stack never becomes empty through back.
          if (_model.getOpenedContainers().size() == 1) return;

          _model.getOpenedContainers().pop();

        } else {
          command = container.getCommandHome();
          if (relayCommand == command) {
            // Home pops everything above the bottom entry.
            _model.getOpenedContainers().popTo(_model.getOpenedContainers().get(0));

          } else {
            command = container.getCommandSelect();
            if (relayCommand == command) {
              if (parameter instanceof URL) {
                URL url = (URL)parameter;

                // A URL opens a new website container, run through every handler's initialization
                // and titled from resources.
                ContainerWebsite containerWebsite = (ContainerWebsite)initializeContainerAll(new ContainerWebsite());
                containerWebsite.setTitle(getContext().getResources().getString(R.string.WebsiteTitle));
                containerWebsite.setPath(url.toString());

                _model.getOpenedContainers().push(containerWebsite);

              } else {
                ContainerBase containerChild = null;
                if (parameter instanceof ContainerBase) {
                  containerChild = (ContainerBase)parameter;

                } else {
                  // Any other parameter is taken as a class, which canExecute has limited to
                  // ContainerBase subtypes.
                  Class<?> klass = (Class<?>)parameter;
                  try {
                    containerChild = (ContainerBase)klass.newInstance();
                  } catch (Exception e) {
                  }
                }

                if ((containerChild instanceof ContainerImage) && (containerChild.getChildren() != null) && (containerChild.getChildren().size() > 0)) {
                  containerChild = (ContainerBase)containerChild.getChildren().get(0);
                }

                // If an opened container has the same identifier, the stack pops back to it
                // instead of pushing a second copy, even if it is a different instance.
                if (containerChild.getIdentifier() != null) {
                  for (ContainerBase c : _model.getOpenedContainers()) {
                    if (c.getIdentifier() != null) {
                      if (c.getIdentifier().equals(containerChild.getIdentifier()) == true) {
                        _model.getOpenedContainers().popTo(c);
                        return;
                      }
                    }
                  }
                }

                // initializeContainer sets the load command, so a child without one has not been
                // initialized yet and is run through every handler first.
                if (containerChild.getCommandLoad() == null) initializeContainerAll(containerChild);
                if (_model.getOpenedContainers().contains(containerChild) == true) {
                  _model.getOpenedContainers().popTo(containerChild);

                } else {
                  // The child is pushed only when no handler claims the selection; ScanHandler,
                  // for one, claims scan containers by returning true.
                  if (selectContainerAll(containerChild) == false) _model.getOpenedContainers().push(containerChild);
                }

              }// end of if
            }
          }
        }
      }
    }
  }
}
