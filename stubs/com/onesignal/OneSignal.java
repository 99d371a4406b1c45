// Stand-in for the push-user service, which works only against its maker's servers: it logs what
// it is given and answers a set external user id as a success.
package com.onesignal;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal {

    public enum LOG_LEVEL { VERBOSE }

    public static class ExternalIdError {
        private final String message;

        public ExternalIdError(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }

    public interface OSExternalUserIdUpdateCompletionHandler {
        void onSuccess(JSONObject results);

        void onFailure(ExternalIdError error);
    }

    /**
     * Calls onSuccess at once on the caller's thread with a fixed result, unlike the real SDK,
     * which answers after its servers respond.
     */
    public static void setExternalUserId(String externalId, OSExternalUserIdUpdateCompletionHandler handler) {
        Log.i("OneSignal", "external user id " + externalId);
        try {
            handler.onSuccess(new JSONObject().put("push", new JSONObject().put("success", true)));
        } catch (JSONException e) {
            handler.onFailure(new ExternalIdError(e.getMessage()));
        }
    }

    public static void onesignalLog(LOG_LEVEL level, String message) {
        Log.i("OneSignal", level + " " + message);
    }

    /** The call that the app makes when its main screen is created. */
    public static void g1() {
        Log.i("OneSignal", "g1");
    }
}
