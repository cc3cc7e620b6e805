package com.lanvavik.rando;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;

import com.lanvavik.rando.debug.DebugLog;

/**
 * Provides location lookups from the enabled, non-passive location providers.
 * <p/>
 * Use {@code getInstance()} to obtain a singleton.
 */
public final class LocationTracker {

    private static LocationTracker instance;

    private LocationManager locationManager;
    private LocationListener listener = new LocationTrackerListener(this);

    /**
     * Use {@code getInstance()}.
     */
    private LocationTracker(final Context aContext) {
        locationManager = (LocationManager) aContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Singleton for location tracking.
     */
    public static LocationTracker getInstance(final Context aContext) {
        // Not synchronized; the context passed on the first call is the one whose location service
        // is kept.
        if (instance == null) {
            instance = new LocationTracker(aContext);
        }

        return instance;
    }

    /**
     * Requests a single update from each enabled non-passive provider when no last
     * known location is available.
     */
    public final void requestLocationUpdate() {
        // A cached fix from any provider is enough, so no update is requested when one exists.
        if (getLastKnownLocation() == null) {
            final List<String> providers = locationManager.getProviders(true);

            for (final String provider : providers) {
                if (!provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                    try {
                        // Callbacks are delivered on the main looper, so this may be called from
                        // any thread.
                        locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                    } catch (final Exception e) {
                        DebugLog.logError();
                    }
                }
            }
        }
    }

    /**
     * Obtains and returns the last known location from available location
     * providers.
     */
    public final Location getLastKnownLocation() {
        Location location = null;

        final List<String> providers = locationManager.getProviders(true);

        // Providers are tried in the order returned, and the first non-null fix wins; null is
        // returned when none has one.
        for (final String provider : providers) {
            if (provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                //no point using a passive provider as it does not initiate location requests
                continue;
            }

            location = locationManager.getLastKnownLocation(provider);

            if (location != null) {
                DebugLog.traceIfDebug();
                break;
            }
        }

        return location;
    }

    /**
     * Convenience method to determine whether any enabled non-passive location
     * provider is available or not.
     */
    public final boolean hasProviders() {
        // True as soon as one enabled provider other than the passive one exists.
        final List<String> providers = locationManager.getProviders(true);

        for (final String provider : providers) {
            if (!provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                return true;
            }
        }

        return false;
    }

}
