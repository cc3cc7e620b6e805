package com.lanvavik.rando.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanvavik.rando.R;
import com.lanvavik.rando.debug.AuthStore;
import com.lanvavik.rando.debug.DebugLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface to the Rando API.
 */
public final class RandoApi {

    /**
     * Builds the sign-up form body from the signup_body resource with each value URL-encoded, then
     * posts it; the result comes from postJson, so it may be null if the method can't be set.
     */
    public static ApiResponse postSignUp(Context context, String email, String password, String passwordConfirm) {

        String postBody = context.getString(R.string.signup_body,
            RandoApi.encodeParam(email), RandoApi.encodeParam(password), RandoApi.encodeParam(passwordConfirm));

        return RandoApi.postJson(context, context.getString(R.string.path_sign_up), postBody);
    }

    /**
     * Same shape as sign-up, with only email and password filled into the signin_body resource.
     */
    public static ApiResponse postSignIn(Context context, String email, String password) {

        String postBody = context.getString(R.string.signin_body,
            RandoApi.encodeParam(email), RandoApi.encodeParam(password));

        return RandoApi.postJson(context, context.getString(R.string.path_sign_in), postBody);
    }

    /**
     * The auth token goes into the path rather than a header. The body is parsed as a JSON object,
     * and a stored ETag is sent so an unchanged profile can come back as 304 with no JSON.
     */
    public static ApiResponse fetchUserDetails(Context context) {
        return getJson(
            context, context.getString(R.string.path_user_details, AuthStore.getAuthToken(context)), false, true);
    }

    /**
     * Posts the GCM registration id for the stored user; the id is URL-encoded because it is
     * placed into a form-style body.
     */
    public static ApiResponse sendGcmId(Context context, String gcmId) {
        return RandoApi.postJson(context,
            context.getString(R.string.path_gcm_id, AuthStore.getUserId(context), AuthStore.getAuthToken(context)),
            context.getString(R.string.body_gcm_id, RandoApi.encodeParam(gcmId)));
    }

    /**
     * The DELETE carries only the auth token in the path; sendDelete leaves json null when the
     * body is empty.
     */
    public static ApiResponse signOut(Context context) {
        return RandoApi.sendDelete(context, context.getString(R.string.path_sign_out, AuthStore.getAuthToken(context)));
    }

    /**
     * The server returns a bare JSON array here, so mustBeJsonArray wraps it under the key
     * "array". When cacheEtag is true, a 304 reply gives no JSON and callers must keep what they
     * already have.
     */
    public static ApiResponse getReceived(Context context, int pageNumber, boolean cacheEtag) {
        return getJson(context,
            context.getString(
                R.string.path_get_received, AuthStore.getUserId(context), pageNumber, AuthStore.getAuthToken(context)),
            true, cacheEtag);
    }

    /**
     * Same contract as getReceived, but for the sent list.
     */
    public static ApiResponse getSent(Context context, int pageNumber, boolean cacheEtag) {
        return getJson(context,
            context.getString(
                R.string.path_get_sent, AuthStore.getUserId(context), pageNumber, AuthStore.getAuthToken(context)),
            true, cacheEtag);
    }

    /**
     * A request with no coordinates still goes out as a PUT with an empty body. City and country
     * are sent only when both are present and coordinates exist too; either one alone is dropped.
     */
    public static ApiResponse updateLocation(
        Context context, Double longitude, Double latitude, String city, String country) {

        // By default, skip putting up any post body.
        String postBody = null;

        // Longitude comes before latitude in the format arguments, so the body_next resources must
        // use that order.
        if ((latitude != null) && (longitude != null)) {

            if ((country != null) && (city != null)) {

                // Add location information with geocoded location into the post body.
                postBody = context.getString(R.string.body_next_geocoded,
                    longitude, latitude, RandoApi.encodeParam(country), RandoApi.encodeParam(city));
            } else {

                // Add raw location information into the post body.
                postBody = context.getString(R.string.body_next, longitude, latitude);
            }
        }

        return sendRequest(
            context,
            context.getString(R.string.path_next, AuthStore.getUserId(context), AuthStore.getAuthToken(context)),
            postBody,
            "PUT");
    }

    /**
     * Deletes one delivery by id for the stored user.
     */
    public static ApiResponse deleteItem(Context context, int deliveryId) {
        return RandoApi.sendDelete(context,
            context.getString(R.string.path_delete, AuthStore.getUserId(context), deliveryId, AuthStore.getAuthToken(context)));
    }

    /**
     * The flag state travels as "1" or "0" in the path, and the PUT has no body.
     */
    public static ApiResponse flagItem(Context context, int deliveryId, boolean isFlagged) {

        String path = context.getString(
            R.string.path_flag, AuthStore.getUserId(context), deliveryId, AuthStore.getAuthToken(context), isFlagged ? "1" : "0");

        return sendPut(context, path);
    }

    /**
     * Unlike the other calls, this uses the Apache client so the multipart body can report upload
     * progress. Progress is measured against the photo size only, so the reported fraction can go
     * slightly above 1 once the text parts and multipart framing are counted. On IOException the
     * response keeps statusCode -1.
     */
    public static ApiResponse uploadPhoto(
        Context context, byte[] photoData, Double longitude, Double latitude, String city, String country,
        FractionListener fractionListener) {

        ApiResponse apiResponse = new ApiResponse();

        HttpPost httpPost = null;
        HttpResponse httpResponse = null;
        HttpClient httpClient = null;

        // For reading from responses.
        InputStream inputStream = null;
        BufferedReader bufferedReader;
        StringBuilder stringBuilder;
        String line;

        try {
            // Start with empty http post with url and complete it with all params and body
            httpPost = new HttpPost(String.format(System.getProperty("rando.api.url", "https://api.service.example/") + "%1$s",
                context.getString(R.string.path_post, AuthStore.getUserId(context), AuthStore.getAuthToken(context))));

            httpPost.setHeader("User-Agent", userAgent(context));
            httpPost.setHeader("Accept-Language", acceptLanguage());

            // photoData must not be null; its length is read before anything is sent, and an empty
            // array would make every progress report divide by zero.
            ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(
                new ProgressAdapter(fractionListener, photoData.length));

            // Lat / Long are optional.
            if ((longitude != null) && (latitude != null)) {
                // Coordinates are sent as plain Double.toString text, e.g. "51.5" and "-0.12".
                reqEntity.addPart("delivery[geopoints_attributes][][latitude]", new StringBody(latitude.toString()));
                reqEntity.addPart("delivery[geopoints_attributes][][longitude]", new StringBody(longitude.toString()));
            }

            // City / Country are optional
            if ((city != null) && (country != null)) {
                // City and country can contain non-ASCII names, so they are sent as UTF-8; the
                // coordinate parts need no charset.
                reqEntity.addPart("delivery[geopoints_attributes][][city]", new StringBody(city, Charset.forName("utf-8")));
                reqEntity.addPart("delivery[geopoints_attributes][][country]", new StringBody(country, Charset.forName("utf-8")));
            }

            reqEntity.addPart("delivery[photo_attributes][image]", new ByteArrayBody(photoData, "image/jpeg", "image.jpg"));

            httpPost.setEntity(reqEntity);

            httpClient = new DefaultHttpClient();

            // A new HttpClient is made for every upload and shut down once its response is read.
            httpResponse = httpClient.execute(httpPost);

            StatusLine header = httpResponse.getStatusLine();
            int statusCode = header.getStatusCode();
            apiResponse.setStatusCode(statusCode);
            apiResponse.setStatusMessage(header.getReasonPhrase());
            String responseBody = "";

            // Any JSON body is captured whatever the status code, so error details from the server
            // reach the caller.
            inputStream = httpResponse.getEntity().getContent();

            stringBuilder = new StringBuilder();
            if (inputStream != null) {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                // readLine drops line breaks, so a multi-line body is joined into one string. That
                // is fine for JSON, but it changes any text inside.
                line = bufferedReader.readLine();
                while (line != null) {
                    stringBuilder.append(line);
                    line = bufferedReader.readLine();
                }
            }

            responseBody = stringBuilder.toString();
            JSONObject json;

            try {
                // An empty or non-JSON body leaves json null while the status code is still set.
                json = new JSONObject(responseBody);
                apiResponse.setJson(json);
            } catch (JSONException ex) {
                DebugLog.logError();
            }
        } catch (final IOException e) {
            DebugLog.logError();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                }
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return apiResponse;
    }

    /**
     * Sends the body as a POST; this only names the method, and the body must already be
     * form-encoded.
     */
    private static ApiResponse postJson(Context context, String path, String body) {
        return sendRequest(context, path, body, "POST");
    }

    /**
     *
     * @param context The context.
     * @param path The path that is added to the baseurl irrespective of container.
     * @param body The post body, may be null.
     * @param method "GET", "POST", "PUT" etc.
     * @return The response, or null if the request method could not be set.
     */
    private static ApiResponse sendRequest(Context context, String path, String body, String method) {

        HttpURLConnection httpConnection = null;
        ApiResponse apiResponse = new ApiResponse();

        // For writing to the response stream.
        OutputStream outputStream = null;

        // For reading from the response stream.
        InputStream inputStream = null;
        BufferedReader bufferedReader;
        StringBuilder stringBuilder;
        String responseBody;

        int statusCode;
        JSONObject json;
        String line;

        // Order matters: request properties must be set before connect(), and the body is written
        // before the response code is read.
        try {

            // Start with empty http post with url and complete it with all params and body
            httpConnection = openConnection(path);
            try {
                httpConnection.setRequestMethod(method);
            } catch (ProtocolException e) {
                // Returning null here means callers must check for null as well as for the status.
                return null;
            }
            httpConnection.setDoInput(true);
            // Output is turned on only when there is a body, so a body-less PUT or POST opens no
            // output stream.
            httpConnection.setDoOutput((body != null));
            httpConnection.setRequestProperty("User-Agent", userAgent(context));
            httpConnection.setRequestProperty("Accept-Language", acceptLanguage());

            // In case we want this to work in the case of a null postBody:
            if (body == null) {
                // Without an explicit zero length, a body-less POST or PUT could be sent without a
                // Content-Length header.
                httpConnection.setRequestProperty("Content-Length", "0");
            }

            httpConnection.connect();

            if (body != null) {
                outputStream = new BufferedOutputStream(httpConnection.getOutputStream());
                // getBytes() uses the platform default charset. The body is expected to be
                // URL-encoded ASCII, so this is only safe for that.
                outputStream.write(body.getBytes());
                outputStream.flush();
            }

            // Read response.
            httpConnection.getHeaderField(0);
            // The response code read here decides below whether the body is read from the input
            // stream or the error stream.
            statusCode = httpConnection.getResponseCode();
            apiResponse.setStatusCode(statusCode);
            apiResponse.setStatusMessage(httpConnection.getResponseMessage());

            if ((statusCode >= 200) && (statusCode < 300)) {

                // Good response, we can get the inputStream.
                inputStream = httpConnection.getInputStream();
            } else {

                // Still want to receive info about error responses but they come through the errorStream.
                inputStream = httpConnection.getErrorStream();
            }

            stringBuilder = new StringBuilder();
            // getErrorStream can return null when the server sends no body, so reading is skipped
            // in that case.
            if (inputStream != null) {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                line = bufferedReader.readLine();
                while (line != null) {
                    stringBuilder.append(line);
                    line = bufferedReader.readLine();
                }
            }

            responseBody = stringBuilder.toString();

            try {
                json = new JSONObject(responseBody);
                apiResponse.setJson(json);
            } catch (JSONException ex) {
                DebugLog.logError();
            }

        } catch (final IOException e) {

            // Try to catch the 'authentication failed' message and change it to something more useful.
            if ((e.getMessage() != null) && e.getMessage().contains("authentication")) {
                apiResponse.setStatusCode(HttpURLConnection.HTTP_UNAUTHORIZED);
                apiResponse.setStatusMessage("Authentication failed.");
            } else {
                DebugLog.logError();
            }

        } finally {

            // Streams are closed before disconnect; each close swallows its own failure so the
            // later cleanup still runs.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final Throwable e) {
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (final Throwable e) {
                }
            }

            if (httpConnection != null) {
                try {
                    httpConnection.disconnect();
                } catch (final Throwable e) {
                }
            }
        }

        return apiResponse;
    }

    /**
     * mustBeJsonArray changes how the body is parsed. cacheEtag both sends a stored ETag and saves
     * a new one, keyed by the full path including the token.
     */
    private static ApiResponse getJson(Context context, String path, boolean mustBeJsonArray, boolean cacheEtag) {

        HttpURLConnection httpURLConnection = null;
        ApiResponse apiResponse = new ApiResponse();
        InputStream inputStream = null;
        int statusCode;
        BufferedReader bufferedReader;
        StringBuilder stringBuilder;
        String line;
        String responseBody;
        JSONObject json;
        boolean gotGoodResponse = false;

        try {

            // This part is slightly different between get/post.

            // Open the connection and configure it for a GET.
            httpURLConnection = openConnection(path);
            try {
                httpURLConnection.setRequestMethod("GET");
            } catch (ProtocolException e) {
                return null;
            }
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(false);
            httpURLConnection.setRequestProperty("User-Agent", userAgent(context));
            httpURLConnection.setRequestProperty("Accept-Language", acceptLanguage());

            if (cacheEtag) {
                // A matching ETag makes the server answer 304, which falls outside 2xx, so no JSON
                // is set and no ETag is stored for that reply.
                final String etag = EtagCache.getEtag(context, path);
                if (etag != null) {
                    httpURLConnection.setRequestProperty("If-None-Match", etag);
                }
            }

            // This part is the same between get/post

            httpURLConnection.connect();

            // DebugLog.traceIfDebug runs after the response code is known.
            statusCode = httpURLConnection.getResponseCode();
            DebugLog.traceIfDebug();

            apiResponse.setStatusCode(httpURLConnection.getResponseCode());
            apiResponse.setStatusMessage(httpURLConnection.getResponseMessage());

            if ((statusCode >= 200) && (statusCode < 300)) {

                // Good response, we can get the inputStream.
                inputStream = httpURLConnection.getInputStream();
                gotGoodResponse = true;
            } else {

                // Still want to receive info about error responses but they come through the errorStream.
                inputStream = httpURLConnection.getErrorStream();
            }

            // In this method the body is parsed only when a stream exists. With no stream, json
            // stays null and the ETag is not saved either.
            if (inputStream != null) {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                stringBuilder = new StringBuilder();
                line = bufferedReader.readLine();
                while (line != null) {
                    stringBuilder.append(line);
                    line = bufferedReader.readLine();
                }

                try {

                    // Process the response if we have a body.
                    responseBody = stringBuilder.toString();
                    // toString never returns null, so an empty body still goes on to the parse and
                    // fails there as a JSONException.
                    if (responseBody != null) {

                        // Process depending on how we were told the body should be parsed.
                        if (mustBeJsonArray) {

                            // Json object as array (special case for code like received / sent.
                            apiResponse.setJson(new JSONObject().put("array", new JSONArray(stringBuilder.toString())));
                        } else {

                            // Default behaviour is to just parse the string as a json object.
                            json = new JSONObject(responseBody);
                            apiResponse.setJson(json);
                        }
                    }

                    // The ETag is stored only after a 2xx body parses. If parsing throws, the old
                    // ETag stays, so a bad body is not marked as cached.
                    if (gotGoodResponse) {

                        // Got data, stash the etag if there was one.
                        final String etag = httpURLConnection.getHeaderField("ETag");
                        if (etag != null) {
                            EtagCache.putEtag(context, path, etag);
                        }
                    }
                } catch (JSONException ex) {
                    DebugLog.logError();
                }
            }

        } catch (IOException e) {
            DebugLog.logError();
        } finally {

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final Throwable e) {
                }
            }
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch (final Throwable e) {
                }
            }
        }

        return apiResponse;
    }

    /**
     * Send a put request with the given path.
     */
    private static ApiResponse sendPut(Context context, String path) {
        HttpURLConnection httpConnection = null;
        ApiResponse apiResponse = new ApiResponse();
        InputStream inputStream = null;
        JSONObject json;
        StringBuilder stringBuilder;
        BufferedReader bufferedReader;
        String line;
        int statusCode;

        try {

            // This part is slightly different between get/post.

            // Open the connection and configure it for a PUT.
            httpConnection = openConnection(path);
            try {
                httpConnection.setRequestMethod("PUT");
            } catch (ProtocolException e) {
                return null;
            }
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(false);
            httpConnection.setRequestProperty("User-Agent", userAgent(context));
            httpConnection.setRequestProperty("Accept-Language", acceptLanguage());

            // Put needs a content-length of zero.
            httpConnection.setRequestProperty("Content-Length", "0");

            // Connect.
            httpConnection.connect();

            statusCode = httpConnection.getResponseCode();
            apiResponse.setStatusCode(statusCode);
            apiResponse.setStatusMessage(httpConnection.getResponseMessage());

            if ((statusCode >= 200) && (statusCode < 300)) {

                // Good response, we can get the inputStream.
                inputStream = httpConnection.getInputStream();
            } else {

                // Still want to receive info about error responses but they come through the errorStream.
                inputStream = httpConnection.getErrorStream();
            }

            // Read the response, if present.
            stringBuilder = new StringBuilder();
            if (inputStream != null) {

                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                // Read the response body.
                line = bufferedReader.readLine();
                while (line != null) {
                    stringBuilder.append(line);
                    line = bufferedReader.readLine();
                }
            }

            // Unlike sendDelete, an empty body is still parsed here, which logs an error and
            // leaves json null.
            try {
                json = new JSONObject(stringBuilder.toString());
                apiResponse.setJson(json);
            } catch (JSONException ex) {
                DebugLog.logError();
            }
        } catch (IOException e) {
            DebugLog.logError();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final Throwable e) {
                }
            }
            if (httpConnection != null) {
                try {
                    httpConnection.disconnect();
                } catch (final Throwable e) {
                }
            }
        }

        return apiResponse;
    }

    /**
     * Send an http DELETE request to the given path.
     */
    private static ApiResponse sendDelete(Context context, String path) {
        HttpURLConnection httpConnection = null;
        ApiResponse apiResponse = new ApiResponse();
        InputStream inputStream = null;
        JSONObject json;
        StringBuilder stringBuilder;
        BufferedReader bufferedReader;
        String line;
        int statusCode;

        try {

            // This part is slightly different between get/post.

            // Open the connection and configure it for a DELETE.
            httpConnection = openConnection(path);
            try {
                httpConnection.setRequestMethod("DELETE");
            } catch (ProtocolException e) {
                return null;
            }
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(false);
            httpConnection.setRequestProperty("User-Agent", userAgent(context));
            httpConnection.setRequestProperty("Accept-Language", acceptLanguage());

            // Connect.
            httpConnection.connect();

            statusCode = httpConnection.getResponseCode();
            apiResponse.setStatusCode(statusCode);
            apiResponse.setStatusMessage(httpConnection.getResponseMessage());

            if ((statusCode >= 200) && (statusCode < 300)) {

                // Good response, we can get the inputStream.
                inputStream = httpConnection.getInputStream();
            } else {

                // Still want to receive info about error responses but they come through the errorStream.
                inputStream = httpConnection.getErrorStream();
            }

            // Read the response, if present.
            stringBuilder = new StringBuilder();
            if (inputStream != null) {

                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                // Read the response body.
                line = bufferedReader.readLine();
                while (line != null) {
                    stringBuilder.append(line);
                    line = bufferedReader.readLine();
                }
            }

            try {
                // DELETE replies often have no body, so parsing is skipped to avoid logging an
                // error for an empty reply.
                if (stringBuilder.length() > 0) {
                    json = new JSONObject(stringBuilder.toString());
                    apiResponse.setJson(json);
                }
            } catch (JSONException ex) {
                DebugLog.logError();
            }
        } catch (IOException e) {
            DebugLog.logError();
        } finally {

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final Throwable e) {
                }
            }

            if (httpConnection != null) {
                try {
                    httpConnection.disconnect();
                } catch (final Throwable e) {
                }
            }
        }

        return apiResponse;
    }

    /**
     * Get a URLConnection. Can be used as is for a 'GET' or can be set to post and then fed with post body.
     */
    private static HttpURLConnection openConnection(String path) throws IOException {
        HttpURLConnection result = null;
        // Every API path is joined to the base, the rando.api.url setting or else the HTTPS base,
        // which ends in a slash; paths must not start with "/" or the URL would have a double slash.
        final String urlString = String.format(System.getProperty("rando.api.url", "https://api.service.example/") + "%1$s", path);

        final URL url = new URL(urlString);
        // The cast holds because the URL is always http or https; openConnection does not yet contact the
        // network.
        result = (HttpURLConnection) url.openConnection();

        return result;
    }

    /**
     * If encoding failed, the raw input would be returned, but UTF-8 is always supported on Java.
     * A null input is not guarded against here.
     */
    private static String encodeParam(String input) {
        try {
            input = URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // This should not happen.
        }
        return input;
    }

    private static String cachedUserAgent = null;

    /**
     * The value is built once and reused for the life of the process; the check is not
     * synchronized, so two threads may both build it, with the same result. For example:
     * "Rando/1.2 (Maker; Model; Android 4.4)".
     */
    private static String userAgent(Context context) {

        if (RandoApi.cachedUserAgent == null) {

            String appVersionName = "?";

            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.logError();
            }

            String osVersion = "Android " + android.os.Build.VERSION.RELEASE;
            RandoApi.cachedUserAgent = "Rando/" + appVersionName
                + " ("
                + android.os.Build.MANUFACTURER
                + "; "
                + android.os.Build.MODEL
                + "; "
                + osVersion
                + ")";
        }

        return RandoApi.cachedUserAgent;
    }

    private static String acceptLanguage() {
        // Sends only the language code with full weight, for example "en;q=1". The country is left
        // out.
        return Locale.getDefault().getLanguage() + ";q=1";
    }
}
