package com.alsator.p865.valueObjects;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list that tells its listeners about every object added with add or addAll and every object
 * removed with remove(Object). clear() tells nobody. Listeners may change the collection and the
 * listener list from inside a callback: each notification walks a copy of the listeners.
 */
public class ObservableCollection<T> extends ArrayList<T> {
    // region fields

    private final ArrayList<ObservableCollectionListener> _listeners = new ArrayList<>();

    // endregion

    // region listeners

    public void addListener(ObservableCollectionListener listener) {
        _listeners.add(listener);
    }

    public void removeListener(ObservableCollectionListener listener) {
        _listeners.remove(listener);
    }

    // endregion

    // region list

    @Override
    public boolean add(T object) {
        boolean result = super.add(object);
        notifyDidAdd(object);
        return result;
    }

    /**
     * Adds all objects first, then tells the listeners about each one in order.
     */
    @Override
    public boolean addAll(Collection<? extends T> objects) {
        ArrayList<T> added = new ArrayList<>(objects);
        boolean result = super.addAll(added);
        for (T object : added) {
            notifyDidAdd(object);
        }
        return result;
    }

    /**
     * Tells the listeners only when the object was in the collection.
     */
    @Override
    public boolean remove(Object object) {
        boolean result = super.remove(object);
        if (result) {
            notifyDidRemove(object);
        }
        return result;
    }

    // endregion

    // region notification

    @SuppressWarnings("unchecked")
    private ObservableCollection<Object> asObjectCollection() {
        return (ObservableCollection<Object>) (ObservableCollection<?>) this;
    }

    private void notifyDidAdd(Object object) {
        for (ObservableCollectionListener listener : new ArrayList<>(_listeners)) {
            listener.observableCollectionDidAddObject(asObjectCollection(), object);
        }
    }

    private void notifyDidRemove(Object object) {
        for (ObservableCollectionListener listener : new ArrayList<>(_listeners)) {
            listener.observableCollectionDidRemoveObject(asObjectCollection(), object);
        }
    }

    // endregion
}
