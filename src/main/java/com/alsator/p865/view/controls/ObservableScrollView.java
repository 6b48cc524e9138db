/*
 * Relays each scroll change of a ScrollView to one listener through IObservableScrollView, passing
 * itself as the sender along with the new offsets.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A vertical scroll view that tells its listener of every scroll change.
 */
public class ObservableScrollView extends ScrollView implements IObservableScrollView {
    private IObservableScrollViewListener _listener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    @Override
    public void setListener(IObservableScrollViewListener listener) {
        _listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int xOld, int yOld) {
        super.onScrollChanged(x, y, xOld, yOld);

        if (_listener != null) {
            // Only the new x and y reach the listener; the old offsets are dropped, so a listener
            // must keep earlier values itself.
            _listener.scrollChanged(this, x, y);
        }
    }
}
