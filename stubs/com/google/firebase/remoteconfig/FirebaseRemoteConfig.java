// Stand-in for the remote-config service. There is no server: a fetch brings only the values that
// a test has put here with putServerValue, and nothing otherwise. Defaults are read from the XML
// resource given to setDefaults.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> serverValues = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void putServerValue(String key, String value) {
        serverValues.put(key, value);
    }

    /** Sets the fetch settings. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        // The settings are only logged, never applied.
        Log.i("FirebaseRemoteConfig", "settings " + settings);
    }

    /** Sets the defaults from an XML resource of entry, key and value elements. */
    public void setDefaults(int resourceId) {
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("remote config defaults", e);
        } finally {
            parser.close();
        }
        Log.i("FirebaseRemoteConfig", "defaults " + defaults);
    }

    /**
     * The cache age is ignored and every call copies the server values; the real fetch reuses
     * cached values younger than that age.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        fetched.clear();
        fetched.putAll(serverValues);
        Log.i("FirebaseRemoteConfig", "fetched " + fetched);
        return Tasks.forResult(null);
    }

    /** Activates what the last fetch brought. */
    public boolean activateFetched() {
        active.clear();
        active.putAll(fetched);
        // Returns true whenever the last fetch brought any value, even if it was already
        // activated; the real method returns false then.
        return !fetched.isEmpty();
    }

    public String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }
}
