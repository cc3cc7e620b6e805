/*
 * Holds the result of one API request: HTTP status code, reason phrase and parsed JSON body, each
 * filled in by setters after the request runs.
 */
package com.lanvavik.rando.api;

import org.json.JSONObject;

public final class ApiResponse {
    private JSONObject json;
    private int statusCode;
    private String statusMessage;

    public ApiResponse() {
        // -1 marks that no status was received, so isSuccessful stays false.
        this.statusCode = -1;
        this.statusMessage = null;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public final String getStatusMessage() {
        return statusMessage;
    }

    public final void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public final JSONObject getJson() {
        return json;
    }

    public final void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Whether the status code is in the 2xx range.
     */
    public final boolean isSuccessful() {
        // Example: 204 passes, while 300 and -1 fail.
        return (statusCode >= 200) && (statusCode < 300);
    }
}
