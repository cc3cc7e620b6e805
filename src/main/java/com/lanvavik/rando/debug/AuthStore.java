package com.lanvavik.rando.debug;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the auth token and user id from the login response in shared prefs.
 */
public final class AuthStore {

    /** auth token */
    private static String authToken;

    /** user id */
    private static String userId;

    /**
     * stores the auth token in shared prefs.
     *
     * @param context
     *            application context
     * @param token
     *            auth token
     */
    private static void storeAuthToken(final Context context, final String token) {
        // The static cache is set first so getters need no reread. commit writes synchronously
        // before returning.
        authToken = token;
        SharedPreferences settings = context.getSharedPreferences("LoginUtils_datastore",
                Context.MODE_PRIVATE);
        settings.edit().putString("auth_token", token).commit();
    }

    /**
     * returns the auth token.
     *
     * @param context
     *            application context
     * @return auth token
     */
    public static String getAuthToken(final Context context) {
        // Null means not loaded yet. A missing key also yields null, so the prefs are read on
        // every call until a token is stored.
        if (authToken == null) {
            SharedPreferences settings = context.getSharedPreferences(
                    "LoginUtils_datastore", Context.MODE_PRIVATE);
            authToken = settings.getString("auth_token", null);
        }
        return authToken;
    }

    /**
     * stores the user id in shared prefs.
     *
     * @param context
     *            application context
     * @param id
     *            the user id returned from the login API call
     */
    private static void storeUserId(final Context context, final String id) {
        userId = id;
        SharedPreferences settings = context.getSharedPreferences("LoginUtils_datastore",
                Context.MODE_PRIVATE);
        settings.edit().putString("user_id", id).commit();
    }

    /**
     * returns the user id.
     *
     * @param context
     *            application context
     * @return the user id
     */
    public static String getUserId(final Context context) {
        if (userId == null) {
            SharedPreferences settings = context.getSharedPreferences("LoginUtils_datastore",
                    Context.MODE_PRIVATE);
            userId = settings.getString("user_id", null);
        }
        return userId;
    }

    /**
     * clears the authorization by clearing all stored preferences.
     *
     * @param context
     *            application context
     */
    public static void clearAuth(final Context context) {
        SharedPreferences settings = context.getSharedPreferences("LoginUtils_datastore",
                Context.MODE_PRIVATE);
        // clear removes every key in LoginUtils_datastore, not only the two auth keys. The caches
        // are reset so getters reload.
        settings.edit().clear().commit();
        authToken = null;
        userId = null;
    }

    /**
     * parses the response from the login call to obtain the auth token and
     * store it in shared prefs.
     *
     * @param context
     *            application context
     * @param response parsed JSON response from the server
     * @return whether or not login was successful
     */
    public static boolean saveLoginResponse(final Context context, final JSONObject response) {
        boolean result = false;
        String token;
        try {
            // The token is stored before the id is read. If "id" is missing, the catch overwrites
            // both with null, so a half-saved login is not kept.
            token = response.getString("authentication_token");
            storeAuthToken(context, token);
            String id = response.getString("id");
            storeUserId(context, id);
            result = true;
        } catch (JSONException e) {
            DebugLog.logError();
            // A null value removes the key, so both getters return null afterwards.
            storeAuthToken(context, null);
            storeUserId(context, null);
        }

        return result;
    }

}
