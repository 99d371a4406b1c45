/*
 * Feeds data messages to MyFcmListenerService and new tokens to MyInstanceIDListenerService, then
 * checks what they leave behind. That means a JSON history under PUSH_CONTENTS in "push_contents",
 * the push id and token in "push_preferences", badge-count broadcasts and notifications. Whether
 * the app counts as shown is faked through the importance that ActivityManager reports for this
 * process. Before each test that importance is set to cached, so by default a message is treated
 * as arriving in the background.
 */
package com.eltaza.dokodemo.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.eltaza.dokodemo.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void receive(String title) {
        // The default payload puts a line break in the message and uses push id "77", so the
        // stored text can be checked for removed breaks.
        receive(Map.of("title", title, "message", "Tea\nsale", "url", "https://shop.example.com/sale", "push_id", "77"));
    }

    private void receive(Map<String, String> data) {
        // Each message goes to a fresh service instance, so anything that carries over between
        // messages, such as the rising badge count, must come from stored state.
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", data));
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void processInBackground() {
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
    }

    private void importance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        process.importance = importance;
        // The reported list holds only this process, under its own pid, so the service sees
        // exactly the given importance.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    private JSONArray history() throws Exception {
        // An absent key reads as an empty history.
        return new JSONArray(app.getSharedPreferences("push_contents", Context.MODE_PRIVATE).getString("PUSH_CONTENTS", "[]"));
    }

    private SharedPreferences pushPrefs() {
        return app.getSharedPreferences("push_preferences", Context.MODE_PRIVATE);
    }

    private List<Intent> badges() {
        // Only broadcasts with the badge action count; every other broadcast is ignored.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction()))
                .collect(Collectors.toList());
    }

    @Test
    public void messageInBackgroundIsStoredBadgedAndNotified() throws Exception {
        shadowOf(app.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(new ActivityManager.AppTask(null)));
        receive("New\r\narrivals");

        assertEquals(1, history().length());
        // The stored copy loses its CR and LF characters ("New\r\narrivals" becomes
        // "Newarrivals"), while the notification title checked below keeps them.
        assertEquals("Newarrivals", history().getJSONObject(0).getString("title"));
        assertEquals("Teasale", history().getJSONObject(0).getString("message"));
        assertEquals("77", pushPrefs().getString("push_id", null));
        Intent badge = badges().get(0);
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        // The badge names this package and SplashActivity as its class, and its count is the
        // number of messages so far.
        assertEquals("com.eltaza.dokodemo", badge.getStringExtra("badge_count_package_name"));
        assertEquals("com.eltaza.dokodemo.SplashActivity", badge.getStringExtra("badge_count_class_name"));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New\r\narrivals", shadowOf(notification).getContentTitle().toString());
        // Tapping the notification is expected to open MainActivity with the message's url.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://shop.example.com/sale", tap.getStringExtra("url"));

        receive("Second");
        // A second message raises the count to 2.
        assertEquals(2, badges().get(1).getIntExtra("badge_count", 0));
    }

    @Test
    public void emptyTitleIsNotStored() throws Exception {
        // An empty title keeps the message out of the history, yet the push id is still saved, so
        // the id is recorded apart from the title check.
        receive("");
        assertEquals(0, history().length());
        assertEquals("77", pushPrefs().getString("push_id", null));
    }

    @Test
    public void messageWhileAppIsShownIsStoredWithoutBadgeOrNotification() throws Exception {
        // In the foreground a message is still stored but gets neither a badge nor a notification.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        receive("Shown");
        assertEquals(1, history().length());
        assertTrue(badges().isEmpty());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void messageWithoutPushIdIsStillNotified() {
        // This payload has no push_id key, and a missing id must not stop the notification.
        receive(Map.of("title", "A", "message", "B", "url", "https://shop.example.com/"));
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void firstTokenResetsThenLaterTokenUpdates() {
        // commit writes synchronously, so the service sees "old" when it handles the token.
        pushPrefs().edit().putString("push_id", "old").commit();
        MyInstanceIDListenerService service = Robolectric.buildService(MyInstanceIDListenerService.class).create().get();

        // The first token is stored, and the earlier push id is removed.
        service.onNewToken("first");
        assertEquals("first", pushPrefs().getString("token", null));
        assertFalse(pushPrefs().contains("push_id"));

        pushPrefs().edit().putString("push_id", "kept").commit();
        // A later token replaces the stored token but keeps the push id.
        service.onNewToken("second");
        assertEquals("second", pushPrefs().getString("token", null));
        assertEquals("kept", pushPrefs().getString("push_id", null));
    }
}
