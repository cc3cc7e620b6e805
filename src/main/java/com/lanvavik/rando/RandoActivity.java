package com.lanvavik.rando;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base activity class that should be the super class of all other activities.
 */
public abstract class RandoActivity extends FragmentActivity {

    /**
     * Counts resumed activities; it goes up in onResume and down in onPause, so it stays above
     * zero while any subclass is visible.
     */
    private static int activeCount = 0;

    private IntentFilter intentFilter;
    private BroadcastReceiver receiver = new RandoReceiver(this);

    /**
     * Indicates whether at least one rando activity is currently in the foreground.
     */
    public static boolean isInForeground() {
        return activeCount > 0;
    }

    @Override
    protected void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        intentFilter = new IntentFilter();
        // Both actions are registered on one receiver, which dispatches on the action string.
        intentFilter.addAction("com.lanvavik.rando_action_rando_received");
        intentFilter.addAction("com.lanvavik.rando_action_rando_delivered");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decrement and unregister must mirror onResume exactly, or the foreground check and
        // the receiver registration drift out of step.
        activeCount--;
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is raised before registering, so a message arriving during registration
        // already sees the app as foreground.
        activeCount++;
        registerReceiver(receiver, intentFilter);
        // Every resume asks for a fresh fix, but only when no last known location exists.
        LocationTracker.getInstance(getApplicationContext()).requestLocationUpdate();
    }

    /**
     * Called from a background thread once a newly received rando has been fetched.
     */
    public void onRandoReceived() {
        //default no-op - override in subclass if required
    }

    /**
     * Called when a rando delivered broadcast arrives while this activity is in the foreground.
     */
    public void onMessageDelivered() {
        //default no-op - override in subclass if required
    }
}
