// Stand-in for the ad-attribution SDK's deferred links. There is no service: it reports null, as
// the service does for an install that came from no ad, unless a test has set a link.
package deeplink;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class DeferredLinkFetcher {

    private static Uri deferredLink;

    private final Uri targetUri;

    public interface DeferredLinkCallback {
        void onFetched(DeferredLinkFetcher deferredLink);
    }

    private DeferredLinkFetcher(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static void setDeferredLink(Uri link) {
        deferredLink = link;
    }

    public static void fetchDeferredLink(Context context, String applicationId, DeferredLinkCallback callback) {
        Log.i("DeferredLinkFetcher", "fetch for " + applicationId + ": " + deferredLink);
        callback.onFetched(deferredLink == null ? null : new DeferredLinkFetcher(deferredLink));
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
