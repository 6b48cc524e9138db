package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * A list of choices shown as a dialog. The view that asks for it sets the listener and the view it
 * belongs to; whoever shows the dialog sets the picked item, the state (3 picked, 5 dismissed) and
 * the close command. Each change of state is sent to the listener as "state", with this list as the
 * source.
 */
public class DialogPickerList {
    // region constants

    public static final String PropertyState = "state";
    public static final int StatePicked = 3;
    public static final int StateCancelled = 5;

    // endregion

    // region fields

    private ArrayList<DialogPickerListItem> _items;
    private DialogPickerListItem _selectedItem;
    private Object _context;
    private PropertyChangeListener _listener;
    private int _state;
    private ICommand _commandClose;

    // endregion

    // region constructors

    /**
     * selectedItem is the item picked at the start, or null.
     */
    public DialogPickerList(ArrayList<DialogPickerListItem> items, DialogPickerListItem selectedItem) {
        _items = items;
        _selectedItem = selectedItem;
    }

    // endregion

    // region properties

    public ArrayList<DialogPickerListItem> getItems() {
        return _items;
    }

    public DialogPickerListItem getSelectedItem() {
        return _selectedItem;
    }
    public void setSelectedItem(DialogPickerListItem value) {
        _selectedItem = value;
    }

    /**
     * The view the dialog was asked for from.
     */
    public Object getContext() {
        return _context;
    }
    public void setContext(Object value) {
        _context = value;
    }

    public void setListener(PropertyChangeListener value) {
        _listener = value;
    }

    public int getState() {
        return _state;
    }
    /**
     * Tells the listener only when the state changes, with the old and new state.
     */
    public void setState(int value) {
        if (value != _state) {
            int valueOld = _state;
            _state = value;
            if (_listener != null) {
                _listener.propertyChange(new PropertyChangeEvent(this, PropertyState, valueOld, value));
            }
        }
    }

    public ICommand getCommandClose() {
        return _commandClose;
    }
    public void setCommandClose(ICommand value) {
        _commandClose = value;
    }

    // endregion
}
