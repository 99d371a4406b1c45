/*
 * Keeps the pending callback in a field between requestPermissions and the forwarded result, then
 * clears it so each callback is answered only once.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for one permission and answers the callback. A permission already granted answers at
 * once; otherwise the activity must forward onRequestPermissionsResult here.
 */
public class PermissionRequester {

    /**
     * Results that carry any other request code belong to other requests and are ignored.
     */
    private static final int REQUEST_CODE = 100;
    private PermissionCallback callback;

    public void requestPermission(Activity activity, String permission, PermissionCallback callback) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }
        // A second request made before the first result arrives replaces the stored callback, so
        // only the latest one is answered.
        this.callback = callback;
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // An empty grantResults, which is what an interrupted request gives, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
        callback = null;
    }
}
