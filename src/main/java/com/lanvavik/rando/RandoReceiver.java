/*
 * Passes broadcasts from GCMIntentService to the activity that registered this receiver. A
 * received broadcast starts a new thread running ReceivedCheckTask. A delivered broadcast calls
 * onMessageDelivered directly on the calling thread.
 */
package com.lanvavik.rando;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RandoReceiver extends BroadcastReceiver {

    final RandoActivity activity;

    RandoReceiver(final RandoActivity aRandoActivity) {
        activity = aRandoActivity;
    }

    @Override
    public final void onReceive(final Context aContext, final Intent aIntent) {
        final String action = aIntent.getAction();

        if (action.equals("com.lanvavik.rando_action_rando_received")) {
            //the new rando is fetched on a background thread
            new Thread(new ReceivedCheckTask(this, aContext)).start();
        } else if (action.equals("com.lanvavik.rando_action_rando_delivered")) {
            activity.onMessageDelivered();
        }
    }

}
