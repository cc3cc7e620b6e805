/*
 * Tests how RandoManager pages the user's sent randos from the server into RandoDatabase, and how
 * the database stores received randos. Paging is checked through the server's request log,
 * filtered to /sent requests, with the server answering 304 for an unchanged page. The storage
 * test reads a raw cursor column to see that a coordinate is not kept as plain text, then rebuilds
 * the Rando with fromCursor and checks every value.
 */
package com.lanvavik.rando.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.lanvavik.rando.AppTestCase;
import com.lanvavik.rando.debug.AesCrypto;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.RandoServer;

public class RandoSyncTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();
    private RandoServer.User me;

    @Before
    public void signIn() throws Exception {
        me = signIn("me@example.com");
    }

    /**
     * Keeps the log's order; every request line containing /sent counts, whatever its page.
     */
    private List<String> pageRequests() {
        return Arrays.asList(server.requests.stream().filter(r -> r.contains("/sent")).toArray(String[]::new));
    }

    @Test
    public void pagingStopsOnAnEmptyPageAndOnA304AfterTheFirst() throws Exception {
        // Exactly one full page makes the manager ask for page 2 too, which comes back empty and
        // ends paging: PAGE_SIZE rows from two requests.
        for (int i = 0; i < RandoServer.PAGE_SIZE; i++) {
            server.upload(me, new byte[] {1}, 1.0, 2.0);
        }
        assertTrue(RandoManager.refreshSentRandos(context, false));
        assertEquals(RandoServer.PAGE_SIZE, RandoDatabase.getInstance(context).getSentCount());
        assertEquals(2, pageRequests().size());

        // A stranger receives one of them: page 1 changes, the empty page 2 does not.
        RandoServer.User stranger = server.signUp("them@example.com", "secret1");
        // The stranger takes one of these randos through a raw PUT to /users/{id}/next, which
        // changes page 1; the 200 confirms the server accepted it.
        HttpURLConnection next = (HttpURLConnection) new URL(server.baseUrl() + "users/" + stranger.id
            + "/next?auth_token=" + stranger.token).openConnection();
        next.setRequestMethod("PUT");
        next.setDoOutput(true);
        next.getOutputStream().write("longitude=3.0&latitude=4.0".getBytes());
        assertEquals(200, next.getResponseCode());
        // Clearing the log makes the next count cover only the second refresh.
        server.requests.clear();

        // Page 1 comes back changed and page 2 answers 304, so paging still stops after two
        // requests.
        assertTrue(RandoManager.refreshSentRandos(context, false));
        assertEquals(2, pageRequests().size());
        Cursor cursor = RandoDatabase.getInstance(context).getSentCursor();
        int readLocations = 0;
        while (cursor.moveToNext()) {
            readLocations += RandoDatabase.fromCursor(cursor).hasReadLocation() ? 1 : 0;
        }
        cursor.close();
        // Only the rando the stranger received gained a read location.
        assertEquals(1, readLocations);
    }

    @Test
    public void a304OnTheFirstPageKeepsTheStoredRows() {
        server.upload(me, new byte[] {1}, 1.0, 2.0);
        assertTrue(RandoManager.refreshSentRandos(context, false));

        // A 304 on page 1 makes refresh return false and leaves the one stored row in place.
        assertFalse(RandoManager.refreshSentRandos(context, false));
        assertEquals(1, RandoDatabase.getInstance(context).getSentCount());
    }

    @Test
    public void coordinatesAndImageUrlsSurviveTheDatabasesEncryption() {
        RandoDatabase database = RandoDatabase.getInstance(context);
        // With Double.MAX_VALUE as both read coordinates, hasReadLocation is false below.
        database.replaceReceivedRandos(new Rando[] {
            new Rando(5, "http://photos.example/5", 10.75, 59.91, Double.MAX_VALUE, Double.MAX_VALUE, 1000L)});

        Cursor cursor = database.getReceivedCursor();
        cursor.moveToFirst();
        // Column 3 of the raw cursor must not hold 10.75 as plain text.
        assertNotEquals("10.75", cursor.getString(3));
        Rando rando = RandoDatabase.fromCursor(cursor);
        cursor.close();

        assertEquals(5, rando.getRandoId());
        assertEquals(10.75, rando.getSentLongitude(), 0);
        assertEquals(59.91, rando.getSentLatitude(), 0);
        assertTrue(rando.hasSentLocation());
        assertFalse(rando.hasReadLocation());
        // getImageUrl still returns the stored, encrypted form; decrypting it with AesCrypto under
        // this key gives back the original URL.
        assertEquals("http://photos.example/5", AesCrypto.decrypt("shared_preferences_last_timestamp", rando.getImageUrl()));
    }
}
