/*
 * Tests how the app handles push messages handed to GCMIntentService, checked against a
 * RandoServer that records each request line it receives. Before each test a fresh user is signed
 * in, a second user is signed up as a sender, and the location-provider warning flag is set to
 * false. Tests deliver registration or message intents straight to the service, then check
 * notifications through Robolectric's NotificationManager shadow, the stored randos and the
 * server's request log. Foreground cases open an OverviewActivity first and expect no
 * notification, while background cases open none and expect one.
 */
package com.lanvavik.rando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;
import com.lanvavik.rando.data.Rando;
import com.lanvavik.rando.data.RandoDatabase;
import com.lanvavik.rando.overview.OverviewActivity;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.RandoServer;

public class PushTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();
    private RandoServer.User me;
    private RandoServer.User stranger;

    @Before
    public void signIn() throws Exception {
        me = signIn("me@example.com");
        stranger = server.signUp("them@example.com", "secret1");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("warn_location_provider_init", false).commit();
    }

    /** Delivers an intent to the app's push service, as the push service would. */
    private static void deliver(Intent intent) {
        // Builds, creates and runs a new service instance on this thread, so the intent has been
        // handled by the time deliver returns.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    /**
     * A null argument gives a null extra, which the incomplete-message test uses to drop the
     * alert, the type or the delivery id.
     */
    private static Intent message(String type, String alert, String deliveryId) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("type", type).putExtra("alert", alert).putExtra("delivery_id", deliveryId);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * String.valueOf turns a missing text into "null" instead of throwing, so a failing assertion
     * still shows what was there.
     */
    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Counts exact matches of a request line such as "GET /users/me" in the server's log.
     */
    private int requests(String request) {
        return Collections.frequency(server.requests, request);
    }

    @Test
    public void registrationIdReachesTheServerOnceWhenTheReceivedPageOpens() throws Exception {
        // Delivering the registration intent stores the id where GCMRegistrar reads it back.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        assertEquals("reg-1", GCMRegistrar.getRegistrationId(context));

        ActivityController<OverviewActivity> first = Robolectric.buildActivity(OverviewActivity.class).setup();
        // Waits until the app records reg-1 under push_id, then checks that the server holds the
        // same id for this user.
        waitFor(() -> "reg-1".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("push_id", null)));
        assertEquals("reg-1", me.pushId);
        first.pause().stop().destroy();

        // A second overview opens while push_id already matches; the fixed sleep gives any
        // background request time to reach the log, and the count must still be one POST.
        Robolectric.buildActivity(OverviewActivity.class).setup();
        Thread.sleep(300);
        assertEquals(1, requests("POST /users/" + me.id + "/push_id"));
    }

    @Test
    public void receivedMessageInTheForegroundFetchesTheNewRando() throws Exception {
        // Opening the overview after my own upload makes one PUT to /users/{id}/next, and the test
        // waits for it so that request is finished before the stranger uploads.
        server.upload(me, new byte[] {1}, 10.7, 59.9);
        OverviewActivity activity = Robolectric.buildActivity(OverviewActivity.class).setup().get();
        waitFor(() -> requests("PUT /users/" + me.id + "/next") == 1);
        RandoServer.Rando arriving = server.upload(stranger, new byte[] {2}, 2.35, 48.85);

        // The delivery id is the stranger's upload, so with the overview in front the app fetches
        // that rando: one received rando, no notification, and the activity stays open.
        deliver(message("received", "A Rando arrived", Integer.toString(arriving.id)));

        waitFor(() -> RandoDatabase.getInstance(context).getReceivedCount() == 1);
        // The server assigned the stranger's rando to this user.
        assertEquals(me, arriving.recipient);
        assertTrue(notifications().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void receivedMessagesInTheBackgroundShowOneNotificationWithEveryText() {
        // In the background each message shows a notification; the second one replaces the first
        // instead of adding to it, and its text joins every earlier text with a newline, here
        // "First\nSecond".
        deliver(message("received", "First", "1"));
        assertEquals(1, notifications().size());
        assertEquals("First", text(notifications().get(0)));

        deliver(message("received", "Second", "2"));
        assertEquals(1, notifications().size());
        assertEquals("First\nSecond", text(notifications().get(0)));
    }

    @Test
    public void storedOrIncompleteMessagesDoNothing() {
        // Rando 7 is already stored, so a message for it changes nothing; each of the other three
        // lacks the alert, the type or the delivery id, and none may notify.
        RandoDatabase.getInstance(context).replaceReceivedRandos(new Rando[] {new Rando(7, "url", 1, 2, 3, 4, 5)});
        deliver(message("received", "Again", "7"));
        deliver(message("received", null, "8"));
        deliver(message(null, "No type", "8"));
        deliver(message("received", "No id", null));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void deliveredMessageRefreshesTheForegroundOverviewOrElseNotifies() throws Exception {
        // With no overview open, the delivered message becomes a notification.
        deliver(message("delivered", "Your Rando was delivered", null));
        assertEquals("Your Rando was delivered", text(notifications().get(0)));

        // Opening the overview cancels that notification, removes the texts stored under
        // notification_texts, and refreshes the user with one GET /users/me.
        Robolectric.buildActivity(OverviewActivity.class).setup();
        assertTrue(notifications().isEmpty());
        assertNull(context.getSharedPreferences("notification_storage", Context.MODE_PRIVATE)
            .getString("notification_texts", null));
        waitFor(() -> requests("GET /users/me") == 1);

        // With the overview now in front, a second delivered message triggers another GET
        // /users/me instead of a notification.
        deliver(message("delivered", "Delivered again", null));
        waitFor(() -> requests("GET /users/me") == 2);
        assertTrue(notifications().isEmpty());
    }
}
