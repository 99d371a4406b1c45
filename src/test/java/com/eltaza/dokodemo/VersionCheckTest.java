/*
 * Checks the minimum-version check that MainActivity runs when it resumes, with the required
 * version supplied through FirebaseRemoteConfig, and tests VersionChecker's comparison directly.
 * That config object is a static singleton whose server values outlive a test. Every test
 * therefore ends by putting back "1.0.0" and fetching and activating it.
 */
package com.eltaza.dokodemo;

import static com.eltaza.dokodemo.MainActivityTest.message;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.support.VersionChecker;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Before
    public void runStatusTaskInline() {
        // Makes Robolectric's paused AsyncTask run its background work on the calling thread, so
        // that work has finished by the time the test idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restoreServerVersion() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.putServerValue("ANDROID_MIN_APP_VERSION", "1.0.0");
        // fetch copies the server values, and activateFetched makes them the ones getString
        // returns; without both steps the reset value would not take effect.
        config.fetch(0);
        config.activateFetched();
    }

    private static MainActivity resume() {
        // setup drives the activity through create, start and resume; idling the main looper then
        // runs work posted during those steps, such as showing a dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void olderInstallGetsUncancelableDialogThatOpensMarket() {
        FirebaseRemoteConfig.getInstance().putServerValue("ANDROID_MIN_APP_VERSION", "1.2.0");
        resume(); // the fetched value is active from the next check on
        MainActivity activity = resume();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.new_app_desc), message(dialog));
        // The dialog cannot be cancelled and its negative button is hidden, leaving the positive
        // button as the only action.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.example.dokodemo",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void currentInstallGetsNoDialog() {
        // Required and installed versions are expected to match here, and an equal version is not
        // older (see the second comparison below).
        resume();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noNetworkShowsInternetError() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the activity must show the internet error instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = resume();
        assertEquals(activity.getString(R.string.internet_error), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void firstDifferingPartDecides() {
        VersionChecker checker = new VersionChecker(RuntimeEnvironment.getApplication());
        assertEquals("1.0.0", checker.getVersionName());
        // The first argument is the required version and the second the installed one; the result
        // is true when the installed version is lower. Parts are compared from the left, and the
        // first differing part decides: 1.5.0 against 2.0.0 stops at 1 < 2, so the result is false
        // even though 5 > 0.
        assertTrue(checker.isOlderVersion("1.0.1", "1.0.0"));
        assertFalse(checker.isOlderVersion("1.0.0", "1.0.0"));
        assertFalse(checker.isOlderVersion("1.0.0", "1.0.1"));
        assertFalse(checker.isOlderVersion("1.5.0", "2.0.0"));
        assertTrue(checker.isOlderVersion("2.0.0", "1.9.9"));
    }
}
