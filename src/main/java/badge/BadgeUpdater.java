/*
 * Looks up the app's launch activity through the package manager and sends a single broadcast
 * carrying the count, this package's name and that activity's class name.
 */
package badge;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the count on the launcher icon through the broadcast that launchers take.
 */
public class BadgeUpdater {

    public static void updateBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // An app with no launchable activity has no class name to send, so it returns without
        // broadcasting anything.
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
