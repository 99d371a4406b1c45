// Stand-in for the push-messaging service's base class: the push host hands messages and tokens
// to these methods; here nothing does but the caller.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
        Log.i("FirebaseMessaging", "message from " + message.getFrom());
    }

    public void onNewToken(String token) {
        Log.i("FirebaseMessaging", "token " + token);
    }
}
