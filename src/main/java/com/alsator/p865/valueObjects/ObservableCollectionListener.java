package com.alsator.p865.valueObjects;

/**
 * Told by an ObservableCollection about each object added to or removed from it.
 */
public interface ObservableCollectionListener {
    void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object);

    void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object object);
}
