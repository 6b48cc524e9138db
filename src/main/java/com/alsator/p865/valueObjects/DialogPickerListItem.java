package com.alsator.p865.valueObjects;

/**
 * One row of a DialogPickerList: the text shown and the value handed back when it is picked.
 */
public class DialogPickerListItem {
    private String _title;
    private Object _value;

    public DialogPickerListItem(String title, Object value) {
        _title = title;
        _value = value;
    }

    public String getTitle() {
        return _title;
    }

    public Object getValue() {
        return _value;
    }
}
