// Stand-in for the remote-config service's fetch settings; there is no server, so none apply.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {
        /**
         * Keeps no fetch interval or timeout, unlike the real class.
         */
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
