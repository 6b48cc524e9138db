package com.alsator.p865.valueObjects;

/**
 * Told by an ObservableStack about each push and pop.
 */
public interface ObservableStackListener {
    void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object);

    void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object);
}
