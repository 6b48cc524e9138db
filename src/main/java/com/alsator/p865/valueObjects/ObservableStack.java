package com.alsator.p865.valueObjects;

import java.util.ArrayList;
import java.util.Stack;

/**
 * A stack that tells its listeners about every push and pop, after the stack has changed.
 * Listeners may push, pop and change the listener list from inside a callback: each notification
 * walks a copy of the listeners.
 */
public class ObservableStack<T> extends Stack<T> {
    // region fields

    private final ArrayList<ObservableStackListener> _listeners = new ArrayList<>();

    // endregion

    // region listeners

    public void addListener(ObservableStackListener listener) {
        _listeners.add(listener);
    }

    public void removeListener(ObservableStackListener listener) {
        _listeners.remove(listener);
    }

    // endregion

    // region stack

    @Override
    public T push(T object) {
        T result = super.push(object);
        for (ObservableStackListener listener : new ArrayList<>(_listeners)) {
            listener.stackDidPushObject(asContainerStack(), (ContainerBase) object);
        }
        return result;
    }

    @Override
    public T pop() {
        T result = super.pop();
        for (ObservableStackListener listener : new ArrayList<>(_listeners)) {
            listener.stackDidPopObject(asContainerStack(), (ContainerBase) result);
        }
        return result;
    }

    /**
     * Pops, one element at a time and telling the listeners of each, until the given element is on
     * top. Nothing happens when the element is not on the stack.
     */
    public void popTo(T object) {
        if (indexOf(object) < 0) {
            return;
        }
        while (size() > 0 && peek() != object) {
            pop();
        }
    }

    // endregion

    @SuppressWarnings("unchecked")
    private ObservableStack<ContainerBase> asContainerStack() {
        return (ObservableStack<ContainerBase>) (ObservableStack<?>) this;
    }
}
