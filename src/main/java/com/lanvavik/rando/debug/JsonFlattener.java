package com.lanvavik.rando.debug;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Utility to flatten a JSON structure to a list of strings. */
public final class JsonFlattener {

    /** Flatten in place to an array of strings, basically prefixing each leaf node with its key.
     * Call like flatten(saved, "key", array_to_fill).
     */
    public static void flatten(final Object toFlatten, final String key, final ArrayList<String> result)
            throws JSONException {
        // Array elements inherit the array's key. Object members use their own key and drop the
        // parent's. For example, {"a":[1,2]} gives "a 1" and "a 2".
        if (toFlatten instanceof JSONArray) {
            JSONArray asArray = (JSONArray) toFlatten;
            for (int idx = 0; idx < asArray.length(); ++idx) {
                JsonFlattener.flatten(asArray.get(idx), key, result);
            }
        } else if (toFlatten instanceof JSONObject) {
            JSONObject asDict = (JSONObject) toFlatten;
            Iterator<String> it = asDict.keys();
            while (it.hasNext()) {
                String childKey = it.next();
                JsonFlattener.flatten(asDict.get(childKey), childKey, result);
            }
        } else {
            // JSONObject.NULL becomes "key null". A null top-level argument throws
            // NullPointerException.
            String fullName = key + " " + toFlatten.toString();

            result.add(fullName);
        }
    }
}
