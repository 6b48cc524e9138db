/*
 * Every initialized container gets a dialog command owned by itself; running it with a
 * DialogPickerList builds an AlertDialog, records it in _dialogs and gives the list a close
 * command owned by the list. The relay callbacks tell the two apart by the command's object: a
 * picker list means close, anything else is taken as a container whose dialog command opens the
 * list.
 */
package com.alsator.p865.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.DialogPickerList;
import com.alsator.p865.valueObjects.DialogPickerListItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gives every container a dialog command that shows a DialogPickerList as a list dialog. A pick
 * sets the selected item and state 3, a cancel state 5; the list's close command, set here,
 * dismisses the dialog.
 */
public class DialogHandler extends BaseHandler
{
  /**
   * The dialog shown for each open picker list, until its close command runs.
   */
  private HashMap<DialogPickerList, AlertDialog> _dialogs = new HashMap<DialogPickerList, AlertDialog>();



  @Override
  protected void initializeContainer(ContainerBase container)
  {
    super.initializeContainer(container);

    container.setCommandDialog(new RelayCommand(container, this));
  }



  @Override
  public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
  {
    // A close command can run only while its list still has a dialog in the map, so it is false
    // once the list was closed.
    if (command.getObject() instanceof DialogPickerList) return _dialogs.containsKey(command.getObject());

    // Any other command reaching here is cast as a container's; the dialog command needs a picker
    // list as its parameter.
    if (command == ((ContainerBase) command.getObject()).getCommandDialog()) return parameter instanceof DialogPickerList;

    return super.relayCommandCanExecute(command, parameter);
  }



  @Override
  public void relayCommandExecute(RelayCommand command, Object parameter)
  {
    super.relayCommandExecute(command, parameter);

    if (command.getObject() instanceof DialogPickerList) {
      // Close
      AlertDialog dialog = _dialogs.remove(command.getObject());
      if (dialog != null) dialog.dismiss();
      // A disposed command neither executes nor reports that it can, so a second close does
      // nothing.
      command.dispose();
    } else if (command == ((ContainerBase) command.getObject()).getCommandDialog()) {
      showPickerList((DialogPickerList) parameter);
    }
  }



  private void showPickerList(final DialogPickerList pickerList)
  {
    final ArrayList<DialogPickerListItem> items = pickerList.getItems();
    String[] titles = new String[items.size()];
    for (int index = 0; index < items.size(); index++) titles[index] = items.get(index).getTitle();

    AlertDialog dialog = new AlertDialog.Builder(getContext())
        .setItems(titles, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            // which is the tapped row's index, and titles were built from items in the same order.
            pickerList.setSelectedItem(items.get(which));
            pickerList.setState(DialogPickerList.StatePicked);
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
            pickerList.setState(DialogPickerList.StateCancelled);
          }
        })
        .create();

    // The map entry exists before the close command is set, so that command can run as soon as a
    // listener asks.
    _dialogs.put(pickerList, dialog);
    pickerList.setCommandClose(new RelayCommand(pickerList, this));
    dialog.show();
  }
}
