/*
 * Adds a scan command that opens a QR capture screen and routes the scanned text. Running it
 * creates a scan container and selects it. Selecting remembers that container, then either asks
 * for the camera permission or registers for the activity result and starts the capture. When the
 * permission is granted, the permission callback selects the remembered container again, which
 * starts the capture. The result is reported as an action, then either opened as a URL through the
 * top container's select command or matched against identifiers of the containers under the first
 * opened one.
 */
package com.alsator.p865.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.content.ContentHandler;
import com.alsator.p865.MainActivity;
import com.alsator.p865.R;
import com.alsator.p865.commands.ICommand;
import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerScan;
import com.alsator.p865.valueObjects.ContainerWebsite;
import com.alsator.p865.valueObjects.RequestAction;
import com.google.zxing.client.android.CaptureActivity;

import java.net.MalformedURLException;
import java.net.URL;

public class ScanHandler extends BaseHandler implements MainActivity.MainActivityResultListener
{
  /**
   * The last scan container selected, kept so a later camera permission grant can start the same
   * scan.
   */
  private ContainerScan _containerTriggeredScan;



  @Override
  protected void loadContainer(ContainerBase container)
  {
    super.loadContainer(container);

    container.setCommandScan(new RelayCommand(container, this));
  }



  @Override
  protected void unloadContainer(ContainerBase container)
  {
    super.unloadContainer(container);

    commandDispose(container.getCommandScan());
  }



  @Override
  protected void baseHandlerPermissionResult(String permission, boolean isGranted)
  {
    super.baseHandlerPermissionResult(permission, isGranted);

    if (Manifest.permission.CAMERA.equals(permission) == true) {
      if (isGranted == true) {
        if (_containerTriggeredScan != null) selectContainer(_containerTriggeredScan);
      }
    }
  }



  @Override
  public boolean selectContainer(ContainerBase container)
  {
    if (container instanceof ContainerScan) {
      _containerTriggeredScan = (ContainerScan)container;

      if (baseHandlerPermissionIsGranted(Manifest.permission.CAMERA) == false) {
        baseHandlerPermissionRequest(Manifest.permission.CAMERA);
      } else {
        // Registration happens before the activity starts so its result reaches onActivityResult
        // below.
        MainActivity.getSharedActivity().setActivityResultListener(this);

        Intent intent = new Intent(MainActivity.getSharedActivity().getApplicationContext(), CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SAVE_HISTORY", false);
        // Request code 0 is the code onActivityResult checks for.
        MainActivity.getSharedActivity().startActivityForResult(intent, 0);
      }

      // True in both branches, so NavigationHandler never pushes a scan container onto the stack.
      return true;
    }
    return super.selectContainer(container);
  }



  @Override
  public boolean relayCommandCanExecute(RelayCommand relayCommand, Object parameter)
  {
    boolean result = false;

    ContainerBase container = (ContainerBase)relayCommand.getObject();
    ICommand command = container.getCommandScan();
    if (relayCommand == command) {
      // Scan is enabled only when the project supports QR codes; other commands use the base
      // result.
      if (_model.getProject().getSupportsQRCode() == false) result = false;
      else result = true;

    } else result = super.relayCommandCanExecute(relayCommand, parameter);

    return result;
  }



  @Override
  public void relayCommandExecute(RelayCommand relayCommand, Object parameter)
  {
    super.relayCommandExecute(relayCommand, parameter);

    ContainerBase container = (ContainerBase)relayCommand.getObject();
    ICommand command = container.getCommandScan();
    if (relayCommand == command) {
      ContainerScan containerScan = new ContainerScan();
      selectContainer(containerScan);
    }
  }



  // MainActivityResultListener

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // Any other request code or a cancelled capture is ignored.
    if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {
      String identifier = intent.getStringExtra("SCAN_RESULT");
      if (identifier == null) return;

      // Every scanned text is first reported through the user's action command, whether or not it
      // opens anything.
      _model.getUser().getCommandAction().execute(new RequestAction(1012, identifier, null));

      URL url = null;
      if (identifier.startsWith("http") || identifier.startsWith("www")) {
        try {
          url = new URL(identifier);
        } catch (MalformedURLException e) {
          e.printStackTrace();
        }
      }

      ContainerBase containerTop = _model.getOpenedContainers().peek();
      if (url != null) {
        if ((url != null) && (containerTop != null) && (containerTop.getCommandSelect() != null) && (containerTop.getCommandSelect().canExecute(url) == true)) {
          containerTop.getCommandSelect().execute(url);

          // The new top is the website just opened for the URL, which then gets the scan title;
          // its page is already shown and hears of the new title.
          containerTop = _model.getOpenedContainers().peek();
          if (containerTop instanceof ContainerWebsite) {
            containerTop.setTitle(getContext().getString(R.string.TabBarMenuScan));
            containerTop.notify("title");
          }
        }

      } else {
        // Non-URL text is compared with the identifier of every container under the first opened
        // container, and each match is offered to the top container's select command.
        for (ContainerBase container : ContentHandler.getAllContainerFromParent(_model.getOpenedContainers().firstElement(), ContainerBase.class)) {
          if ((container.getIdentifier() != null) && (container.getIdentifier().equals(identifier) == true)) {
            if ((containerTop != null) && (containerTop.getCommandSelect().canExecute(container) == true)) {
              containerTop.getCommandSelect().execute(container);
            }
          }
        }
      }
    }
  }

}
