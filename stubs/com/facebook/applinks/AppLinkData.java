// Stand-in for the ad-attribution SDK's deferred links. There is no service: it reports null, as
// the service does for an install that came from no ad, unless a test has set a link.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class AppLinkData {

    private static Uri deferredLink;

    private final Uri targetUri;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static void setDeferredLink(Uri link) {
        deferredLink = link;
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler completionHandler) {
        Log.i("AppLinkData", "fetch for " + applicationId + ": " + deferredLink);
        // The handler runs at once on the calling thread; the real SDK calls it later, after a
        // network request.
        completionHandler.onDeferredAppLinkDataFetched(deferredLink == null ? null : new AppLinkData(deferredLink));
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
