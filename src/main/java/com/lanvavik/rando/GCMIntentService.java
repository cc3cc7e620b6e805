/*
 * Handles Google Cloud Messaging pushes. onMessage reads the "alert" and "type" extras and acts
 * only on "delivered" messages, or on "received" messages whose delivery id is not yet in
 * RandoDatabase. When RandoActivity.isInForeground reports a visible activity, it sends a
 * broadcast to the receivers that activities register in onResume. Otherwise it builds a status
 * bar notification through showNotification. On API 16 and later the notification text builds up
 * in shared prefs until clearNotifications empties it and cancels the notifications.
 */
package com.lanvavik.rando;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.lanvavik.rando.data.RandoDatabase;
import com.lanvavik.rando.debug.DebugLog;
import com.lanvavik.rando.start.StartActivity;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Shared by every instance of the service and incremented before each notify, so the first
     * notification is posted under id 2 and each later one under a new id.
     */
    private static int notificationId = 1;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected final void onRegistered(final Context aContext, final String aRegId) {
        // The registration id is only traced here, not stored.
        DebugLog.traceIfDebug();
    }

    @Override
    protected final void onUnregistered(final Context aContext, final String aRegId) {
        DebugLog.traceIfDebug();
    }

    @Override
    protected final void onMessage(final Context aContext, final Intent aMessage) {

        DebugLog.logInfo();

        Notification notification = null;

        final String alert = aMessage.getStringExtra("alert");
        final String type = aMessage.getStringExtra("type");

        // A message lacking either extra goes to the else branch and is only logged.
        if (alert != null && type != null) {
            // Type strings other than "delivered" and "received" fall through both branches and
            // leave notification null.
            if (type.equals("delivered")) {
                //make sure to broadcast intent in case the app is in foreground
                if (RandoActivity.isInForeground()) {
                    Intent broadcastIntent = new Intent("com.lanvavik.rando_action_rando_delivered");
                    broadcastIntent.putExtra("extra_alert", alert);
                    sendBroadcast(broadcastIntent);
                } else {
                    notification = showNotification("com.lanvavik.rando_action_rando_delivered", alert);
                }
            } else if (type.equals("received")) {
                // A missing delivery id, or one that RandoDatabase already lists as received,
                // drops the message with neither a broadcast nor a notification.
                final String deliveryId = aMessage.getStringExtra("delivery_id");

                //skip randos that have already been received
                if (deliveryId != null && !RandoDatabase.getInstance(aContext).hasReceivedRando(deliveryId)) {
                    //make sure to broadcast intent in case the app is in foreground
                    if (RandoActivity.isInForeground()) {
                        Intent broadcastIntent = new Intent("com.lanvavik.rando_action_rando_received");
                        broadcastIntent.putExtra("extra_alert", alert);
                        sendBroadcast(broadcastIntent);
                    } else {
                        notification = showNotification("com.lanvavik.rando_action_rando_received", alert);
                    }
                }
            }
        } else {
            DebugLog.logInfo();
        }

        // notification stays null on the broadcast paths and on dropped messages, so nothing is
        // posted then.
        if (notification != null) {
            DebugLog.traceIfDebug();

            final NotificationManager notificationManager = (NotificationManager)
                    aContext.getSystemService(Context.NOTIFICATION_SERVICE);

            //each notification is issued under a new id
            notificationId++;
            notificationManager.notify(notificationId, notification);
        }

    }

    @Override
    protected final void onError(final Context aContext, final String aErrorId) {
        DebugLog.logInfo();
    }

    /**
     * Builds a status bar notification for the message. On API 16 and later the texts of
     * earlier notifications are kept in shared prefs and shown together with the new one.
     */
    private Notification showNotification(final String aAction, final String aText) {

        final Context context = getApplicationContext();

        String notificationText = aText;

        //only use notification feature if >= JB
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Earlier notifications are cancelled because their texts are merged into this one;
            // for example, stored "A" plus alert "B" becomes "A\nB".
            notificationManager.cancelAll();

            final SharedPreferences prefs = context.getSharedPreferences(
                "notification_storage", Context.MODE_PRIVATE);
            final String existingText = prefs.getString("notification_texts", null);

            // The stored text is null only for the first notification since the last
            // clearNotifications.
            if (existingText != null) {
                notificationText = existingText + "\n" + aText;
            }

            // commit writes synchronously, so the merged text is saved before the notification is
            // built and is extended by the next message.
            prefs.edit().putString("notification_texts", notificationText).commit();
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        builder.setContentTitle(context.getString(R.string.app_name));
        // Below API 16 this is only the current alert, because the prefs branch is skipped.
        builder.setContentText(notificationText);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND);

        // Big text style lets the multi-line merged text show in full when the notification is
        // expanded.
        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(context.getString(R.string.app_name));
        bigTextStyle.bigText(notificationText);
        builder.setStyle(bigTextStyle);

        final Intent notificationIntent = new Intent(context, StartActivity.class);
        notificationIntent.setAction(aAction);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras
        // instead of keeping the old ones.
        final PendingIntent contentIntent = PendingIntent.getActivity(
            context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        return builder.build();
    }

    /**
     * Clear all notifications and reset shared prefs.
     */
    public static void clearNotifications(final Context aContext) {
        final SharedPreferences prefs = aContext.getSharedPreferences(
            "notification_storage", Context.MODE_PRIVATE);
        // Removing the stored text makes the next notification start fresh instead of appending to
        // old alerts.
        prefs.edit().remove("notification_texts").commit();

        final NotificationManager notificationManager =
            (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

}
