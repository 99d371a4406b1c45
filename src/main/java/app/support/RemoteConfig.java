/*
 * Sets up Firebase Remote Config with the bundled defaults and starts a fetch as soon as an
 * instance is constructed. The fetch uses a cache expiration of 0. Its completion listener is
 * bound to the Activity passed as context, so the constructor needs an Activity. A successful
 * fetch is activated and sets fetched; until then, getString returns the default values.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.eltaza.dokodemo.R;

public class RemoteConfig {
    /**
     * Set only after a successful fetch has been activated; it is package-private so same-package
     * code can check it.
     */
    boolean fetched = false;
    private FirebaseRemoteConfig remoteConfig;
    private long cacheExpiration = 0;

    public RemoteConfig(Context context) {

        // initRemoteConfig must run first, because fetchConfig dereferences the remoteConfig field
        // it sets.
        initRemoteConfig();
        fetchConfig(context);
    }


    private void fetchConfig(Context context) {
        // The cast throws ClassCastException if the context is not an Activity, and a listener
        // bound to an Activity is removed when that Activity stops.
        remoteConfig.fetch(getCacheExpiration()).addOnCompleteListener((Activity) context, this::onFetchComplete);
    }

    private long getCacheExpiration() {
        return cacheExpiration;
    }

    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettings(settings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    private void onFetchComplete(Task<Void> task) {
        if (task.isSuccessful()) {

            // Activate the fetched config values.
            remoteConfig.activateFetched();
            fetched = true;
        } else {
            Log.e("RemoteConfigUtils", "Error: FetchConfigValues Failed.");
        }
    }

    public String getString(String key) {
        // Returns the active value for the key, which is the bundled default until a fetch has
        // been activated.
        return remoteConfig.getString(key);
    }
}
