/*
 * Receives each new FCM token and stores it through PreferencesManager, either updating an
 * existing token or resetting the preferences before storing the first one.
 */
package com.eltaza.dokodemo.gcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import storage.PreferencesManager;

public class MyInstanceIDListenerService extends FirebaseMessagingService
{
    @Override
    public void onNewToken(String token)
    {
        Log.v("FCM", "Refreshed token: " + token);

        // トークンが登録済みなら更新し、
        // そうでなければ初期化してから登録する。

        PreferencesManager prefs = PreferencesManager.getInstance(this);

        if (prefs.hasToken())
        {
            System.out.println("updated_token : " + token);

            prefs.updateToken(token);
        }
        else
        {
            System.out.println("current_token : " + token);

            // reset runs before setToken, so the token just received is not among what it clears.
            prefs.reset();

            prefs.setToken(token);
        }
    }
}
