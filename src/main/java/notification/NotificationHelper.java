/*
 * Builds one notification whose tap brings MainActivity forward with the url extra and posts it.
 * On Android O and later the channel is registered first and the builder is tied to it. Older
 * versions use the builder that takes no channel.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.eltaza.dokodemo.MainActivity;

public class NotificationHelper {

    /**
     * Registering this same id again on every call does not add a second channel.
     */
    private static final String CHANNEL_ID = "push";

    /**
     * Posts a notification whose tap opens MainActivity with url as its "url" extra.
     */
    public static void showNotification(Context context, String title, String message, String url) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("url", url);
        // CLEAR_TOP removes the activities above an existing MainActivity so the tap lands on it;
        // NEW_TASK lets a context that is not an activity start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and its url extra is replaced by the latest one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Every post uses id 0, so a newer notification replaces the one still shown.
        manager.notify(0, builder.build());
    }
}
