package com.alsator.p865.view.controls;

/**
 * A scroll view that reports its scroll position to one listener.
 */
public interface IObservableScrollView {
    /**
     * Keeps a single listener; null removes it.
     */
    void setListener(IObservableScrollViewListener listener);

    interface IObservableScrollViewListener {
        void scrollChanged(IObservableScrollView view, int x, int y);
    }
}
