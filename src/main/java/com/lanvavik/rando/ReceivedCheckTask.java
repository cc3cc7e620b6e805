/*
 * Runs on its own thread and fetches a new rando through RandoManager. It calls onRandoReceived on
 * the receiver's activity only when the fetch returns a non-null result.
 */
package com.lanvavik.rando;

import android.content.Context;

import com.lanvavik.rando.data.RandoManager;

final class ReceivedCheckTask implements Runnable {

    final RandoReceiver receiver;
    final Context context;

    ReceivedCheckTask(final RandoReceiver aReceiver, final Context aContext) {
        receiver = aReceiver;
        context = aContext;
    }

    @Override
    public final void run() {
        if (RandoManager.fetchNewRando(context) != null) {
            receiver.activity.onRandoReceived();
        }
    }

}
