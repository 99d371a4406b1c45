/*
 * Handles incoming FCM data messages. The title and message of each message are flattened to one
 * line and saved with the time it arrived, and the stored count is then read back. The rest runs
 * on the main thread: an optional push_id is saved, and only when the app is not in the foreground
 * is the badge set to that count and a notification shown with the unflattened title, message and
 * url. pushCount is an instance field, so a message that is not saved reuses the last count this
 * service instance read.
 */
package com.eltaza.dokodemo.gcm;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import notification.NotificationHelper;
import storage.PushContentsStore;
import storage.PushCountStore;
import storage.PreferencesManager;

import badge.BadgeUpdater;

public class MyFcmListenerService extends FirebaseMessagingService
{
    private int pushCount = 0;

    final PushCountStore pushCounter = new PushCountStore();
    final PushContentsStore pushContentsSaver = new PushContentsStore();

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage)
    {
        String from = remoteMessage.getFrom();
        final Map data = remoteMessage.getData();

        Log.v("MyFcmListenerService", "From: " + from);
        Log.v("MyFcmListenerService", "data = " + data.toString());
        // The receive time is formatted with SimpleDateFormat's default pattern for the default
        // locale and stored as text beside the contents.
        String pushReceivedTime = new SimpleDateFormat().format(Calendar.getInstance().getTime());

        // The title, message and url entries must all be present, because toString is called
        // directly on each lookup.
        final String title = data.get("title").toString();
        final String message = data.get("message").toString();
        final String url = data.get("url").toString();

        Handler handler = new Handler(Looper.getMainLooper());

        // 改行コードも削除する
        String singleLineTitle = title.replaceAll("\\r\\n|\\r|\\n", "");
        String singleLineMessage = message.replaceAll("\\r\\n|\\r|\\n", "");

        if (data.size() > 0)
        {
            // Only a non-empty title and message are stored; otherwise pushCount keeps its earlier
            // value, which starts at 0.
            if (!title.isEmpty() && !message.isEmpty())
            {
                pushContentsSaver.savePushContents(this, "PUSH_CONTENTS", pushReceivedTime, singleLineTitle, singleLineMessage);
                // The count is read after saving, so the badge can include this message.
                pushCount = pushCounter.getPushCount(this, "PUSH_CONTENTS");
            }
        }

        // Posting to the main looper moves the push_id write, the foreground check, the badge and
        // the notification onto the main thread.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                final Context context = getApplicationContext();

                // push_id を登録する
                if (data.get("push_id") != null)
                {
                    PreferencesManager.getInstance(context).setPushId(data.get("push_id").toString());
                }

                ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                Boolean isTopActivity = false;
                // Below API 21 the app counts as shown only if the front task has its top activity
                // in this package.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                {
                    // getRunningTasks(1) yields at most the front task, so only its top activity
                    // is compared with this package.
                    for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(1))
                    {
                        ComponentName topActivity = task.topActivity;
                        if (context.getPackageName().equals(topActivity.getPackageName()))
                        {
                            isTopActivity = true;
                            break;
                        }
                    }
                }
                else
                {
                    // From API 21 the app counts as shown only while its process is in the foreground.
                    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
                    // getMyMemoryState fills the given object with this process's state, including
                    // the importance checked next.
                    ActivityManager.getMyMemoryState(process);
                    isTopActivity = process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }

                // アプリがフォアグランド状態の場合、通知しない
                if (!isTopActivity)
                {
                    // The badge takes the field's value when this runs, normally the count read
                    // just after saving.
                    BadgeUpdater.updateBadge(context, pushCount);
                    NotificationHelper.showNotification(context, title, message, url);
                }
            }
        });
    }
}
