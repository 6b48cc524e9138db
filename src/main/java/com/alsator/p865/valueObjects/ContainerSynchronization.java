package com.alsator.p865.valueObjects;

/**
 * The wizard step that waits for the first requests: how many there are and how many are done.
 */
public class ContainerSynchronization extends ContainerBase {
    // region constructors

    public ContainerSynchronization() {
    }

    // endregion

    // region properties

    private int _countItemsTotal;
    public int getCountItemsTotal() {
        return _countItemsTotal;
    }
    public void setCountItemsTotal(int value) {
        _countItemsTotal = value;
    }

    private int _countItemsDone;
    public int getCountItemsDone() {
        return _countItemsDone;
    }
    public void setCountItemsDone(int value) {
        _countItemsDone = value;
    }

    // endregion
}
