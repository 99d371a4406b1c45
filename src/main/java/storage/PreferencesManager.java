/*
 * Wraps one private preferences file. Every getInstance call builds a new wrapper over the same
 * file, so all instances share state through that file.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push token and the last message's push_id.
 */
public class PreferencesManager {

    private final SharedPreferences prefs;

    private PreferencesManager(Context context) {
        prefs = context.getSharedPreferences("push_preferences", Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(Context context) {
        return new PreferencesManager(context);
    }

    public void setPushId(String pushId) {
        // apply writes to disk in the background, while the new value is readable from prefs at
        // once.
        prefs.edit().putString("push_id", pushId).apply();
    }

    public boolean hasToken() {
        // Checks only that the key is present, not what the token is.
        return prefs.contains("token");
    }

    public void setToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    public void updateToken(String token) {
        setToken(token);
    }

    public void reset() {
        // Removes the token and push_id together.
        prefs.edit().clear().apply();
    }
}
