/*
 * Each save reads the key's JSON array, appends one object with time, title and message, and
 * writes the whole array back. The history therefore grows by one entry per save and is not
 * trimmed here.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the history of push messages, one JSON array per key.
 */
public class PushContentsStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push_contents", Context.MODE_PRIVATE);
    }

    /**
     * Package-private so that PushCountStore can use it; a missing key gives an empty array, and
     * stored text that cannot be parsed is also treated as empty, so the next save overwrites it.
     */
    static JSONArray load(Context context, String key) {
        try {
            return new JSONArray(prefs(context).getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void savePushContents(Context context, String key, String time, String title, String message) {
        JSONArray contents = load(context, key);
        try {
            contents.put(new JSONObject().put("time", time).put("title", title).put("message", message));
        } catch (JSONException e) {
            // The JSONException is passed to the caller as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        prefs(context).edit().putString(key, contents.toString()).apply();
    }
}
