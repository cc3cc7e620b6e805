/*
 * Stand-in for the old Google Cloud Messaging client library (not on Maven Central).
 * Only the members the app calls: it receives the intents the push service would deliver,
 * keeps the registration id for GCMRegistrar, and hands each intent to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String senderId) {
        super("GCMIntentService-" + senderId);
    }

    /** A push message arrived. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Registered, with the new registration id. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** Unregistered, with the old registration id. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** Registration failed, with the error id. */
    protected abstract void onError(Context context, String errorId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Every RECEIVE goes to onMessage here, while the library sends a deleted_messages message
        // type to onDeletedMessages instead.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessage(getApplicationContext(), intent);
        } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(this, registrationId);
                onRegistered(getApplicationContext(), registrationId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String oldId = GCMRegistrar.getRegistrationId(this);
                GCMRegistrar.setRegistrationId(this, "");
                onUnregistered(getApplicationContext(), oldId);
            } else if (error != null) {
                onError(getApplicationContext(), error);
            }
        }
    }
}
