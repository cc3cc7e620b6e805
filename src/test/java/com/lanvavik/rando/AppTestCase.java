package com.lanvavik.rando;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import com.lanvavik.rando.debug.AuthStore;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RandoServer;

/**
 * Base of the tests that run the app against the web service stand-in. Robolectric keeps the
 * app's static singletons between tests, so each test starts from fresh ones.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected RandoServer server;

    @Before
    public void startServer() throws Exception {
        // Cleared before each test so no singleton carries over an earlier test's database, cache
        // or login.
        reset("com.lanvavik.rando.data.RandoDatabase", "instance", null);
        reset("com.lanvavik.rando.cache.ImageCache", "instance", null);
        reset("com.lanvavik.rando.cache.ImageLoader", "instance", null);
        reset("com.lanvavik.rando.LocationTracker", "instance", null);
        reset("com.lanvavik.rando.api.EtagCache", "cache", null);
        reset("com.lanvavik.rando.debug.AuthStore", "authToken", null);
        reset("com.lanvavik.rando.debug.AuthStore", "userId", null);
        // Counters go back to fixed starting values: 0 for active activities, -1 for each Rando
        // count.
        reset("com.lanvavik.rando.RandoActivity", "activeCount", 0);
        for (String count : new String[] {"receivedCount", "sentCount", "toReceiveCount", "toSendCount"}) {
            reset("com.lanvavik.rando.data.RandoManager", count, -1);
        }
        server = RandoServer.start(0);
        server.pointAppHere();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs a new user up on the server, and signs the app in as that user. */
    protected RandoServer.User signIn(String email) throws Exception {
        RandoServer.User user = server.signUp(email, "secret1");
        // Stores the same JSON shape the login call returns, so the app counts as signed in
        // without a login request.
        AuthStore.saveLoginResponse(RuntimeEnvironment.getApplication(), new JSONObject(
            "{\"id\":\"" + user.id + "\",\"authentication_token\":\"" + user.token + "\"}"));
        return user;
    }

    private static void reset(String className, String fieldName, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        // The fields are static, hence the null target; setAccessible lets private fields be
        // written too.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, while the app's worker threads run. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give the condition roughly ten seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            // Runs whatever work the worker threads have posted to the main looper before
            // checking.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
