/*
 * Runnable posted to the location view that shows the map error string as a message through the
 * callback's view.
 */
package com.lanvavik.rando.overview;

import com.lanvavik.rando.R;

final class MapErrorRunnable implements Runnable {
    final MapLoadCallback callback;

    MapErrorRunnable(MapLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.view.showMessage(callback.view.getContext().getString(R.string.overview_error_map), true);
    }
}
