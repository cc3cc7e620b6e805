/*
 * Background task that keeps the server's copy of the device's GCM registration id current. It
 * compares the id the server last accepted, stored in default shared preferences under "push_id",
 * with the registrar's current id, and sends the id only when none is stored or the two differ.
 * Only a 201 reply counts as success, and then the new id is stored so later runs skip the
 * request.
 */
package com.lanvavik.rando.overview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanvavik.rando.api.RandoApi;
import com.lanvavik.rando.debug.DebugLog;

final class GcmRegistrationRunnable implements Runnable {
    final ReceivedFragment fragment;

    GcmRegistrationRunnable(ReceivedFragment receivedFragment) {
        this.fragment = receivedFragment;
    }

    @Override
    public final void run() {
        // make sure that the server knows the current GCM id
        Activity activity = fragment.getActivity();
        // Does nothing once the fragment is detached or its activity is finishing, since the work
        // needs that activity's application context.
        if ((activity != null) && (!activity.isFinishing())) {
            Context context = activity.getApplicationContext();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String knownServerId = sharedPreferences.getString("push_id", null);
            String gcmId = com.google.android.gcm.GCMRegistrar.getRegistrationId(context);
            // An empty id means the device has no GCM registration yet, so there is nothing to
            // send.
            if (!gcmId.equals("")) {
                if ((knownServerId == null) || ((knownServerId != null) && (!knownServerId.equals(gcmId)))) {
                    if (RandoApi.sendGcmId(context, gcmId).getStatusCode() == 201) {
                        // successfully registered the GCM ID on the server, store it
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("push_id", gcmId).commit
                                ();
                        DebugLog.traceIfDebug();
                    }
                } else {
                    DebugLog.traceIfDebug();
                }
            }
        }
    }
}
