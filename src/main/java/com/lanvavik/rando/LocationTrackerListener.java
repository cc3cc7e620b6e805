/*
 * Receives the callbacks for the single updates that LocationTracker requests, and only logs them.
 * No location or provider state is stored or passed on.
 */
package com.lanvavik.rando;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lanvavik.rando.debug.DebugLog;

/*
 * Logs location provider and location change events.
 */
final class LocationTrackerListener implements LocationListener {

    /**
     * Back reference to the owning tracker. None of the callbacks read it.
     */
    final LocationTracker tracker;

    LocationTrackerListener(final LocationTracker anInstance) {
        tracker = anInstance;
    }

    @Override
    public final void onStatusChanged(final String aProvider, final int aStatus,
        final Bundle aExtras) {

        DebugLog.logInfo();
    }

    @Override
    public final void onProviderEnabled(final String aProvider) {
        DebugLog.logInfo();
    }

    @Override
    public final void onProviderDisabled(final String aProvider) {
        DebugLog.logInfo();
    }

    @Override
    public final void onLocationChanged(final Location aLocation) {
        // The location is not kept. LocationTracker reads positions later through the manager's
        // last known location.
        DebugLog.traceIfDebug();
    }

}
