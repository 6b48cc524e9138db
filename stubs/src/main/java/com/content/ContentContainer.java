// Stand-in for the outside content library's container type, written for this project.
package com.content;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the content tree: identifier, title, content type, hidden flag, named properties,
 * ordered children and a parent. Listeners are kept in a plain list (a listener added twice is
 * called twice) and are told of changes through notify.
 */
public class ContentContainer {
    private final ArrayList<PropertyChangeListener> _listeners = new ArrayList<>();
    private ArrayList<ContentProperty> _properties = new ArrayList<>();
    private ArrayList<ContentContainer> _children = new ArrayList<>();
    private ContentContainer _parent;
    private String _identifier;
    private String _title;
    private String _contentType;
    private boolean _isHidden;

    public ContentContainer() {
    }

    // region listeners

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _listeners.add(listener);
    }

    /**
     * Removes one registration of the listener, if there is one.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _listeners.remove(listener);
    }

    public boolean isListener(PropertyChangeListener listener) {
        return _listeners.contains(listener);
    }

    /**
     * Tells every listener that the named property changed, with no old or new value.
     */
    public void notify(String propertyName) {
        notify(propertyName, null, null);
    }

    /**
     * Sends an event with this container as source to every listener, even when both values are
     * null or equal. Listeners may add or remove listeners while being called: a copy of the list is
     * walked.
     */
    public void notify(String propertyName, Object oldValue, Object newValue) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
        for (PropertyChangeListener listener : new ArrayList<>(_listeners)) {
            listener.propertyChange(event);
        }
    }

    // endregion

    // region properties

    public ArrayList<ContentProperty> getProperties() {
        return _properties;
    }

    public void setProperties(ArrayList<ContentProperty> value) {
        _properties = new ArrayList<>(value);
    }

    /**
     * The first property with that name, or null.
     */
    public ContentProperty getPropertyWithName(String name) {
        for (ContentProperty property : _properties) {
            if (name.equals(property.getName())) return property;
        }
        return null;
    }

    /**
     * The value of the property with that name (a path for a resource once the app rewrote it), or
     * null when there is none.
     */
    public String readProperty(String name) {
        ContentProperty property = getPropertyWithName(name);
        return property == null ? null : property.getValue();
    }

    /**
     * Sets the value of the property with that name, adding the property when there is none.
     */
    public void setProperty(String name, String value) {
        ContentProperty property = getPropertyWithName(name);
        if (property == null) {
            property = new ContentProperty();
            property.setName(name);
            _properties.add(property);
        }
        property.setValue(value);
    }

    // endregion

    // region tree

    /**
     * The live list of children, never null.
     */
    public ArrayList<ContentContainer> getChildren() {
        return _children;
    }

    /**
     * Keeps a copy of the given list (the children's parents stay as they are) and fires
     * "children".
     */
    public void setChildren(List<ContentContainer> value) {
        _children = new ArrayList<>(value);
        notify("children");
    }

    public ContentContainer getParent() {
        return _parent;
    }
    public void setParent(ContentContainer value) {
        _parent = value;
    }

    // endregion

    // region fields

    public String getIdentifier() {
        return _identifier;
    }
    public void setIdentifier(String value) {
        _identifier = value;
    }

    public String getTitle() {
        return _title;
    }
    public void setTitle(String value) {
        _title = value;
    }

    /**
     * The type name the container was loaded with; null for containers the app builds itself.
     */
    public String getContentType() {
        return _contentType;
    }
    public void setContentType(String value) {
        _contentType = value;
    }

    public boolean getIsHidden() {
        return _isHidden;
    }
    public void setIsHidden(boolean value) {
        _isHidden = value;
    }

    // endregion
}
