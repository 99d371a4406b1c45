/*
 * Robolectric tests for MainActivity's WebView shell. They cover the URL a launch loads, the
 * WebView settings and JavaScript bridge, the menu buttons, the camera permission flow and the
 * back key. They also cover how the WebViewClient routes links and errors, and the file chooser
 * round trip. Static helpers build the activity with an optional url extra, read the last URL the
 * shadow WebView was asked to load, and fetch the latest dialog or log lines; BarcodeScanTest
 * reuses start, webView and loaded. Client callbacks are called directly on the shadow's
 * WebViewClient and WebChromeClient with hand-built requests, so no network is used.
 */
package com.eltaza.dokodemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A null url leaves the extra unset, the same as a launch without a link; setup takes the
     * activity through create, start and resume.
     */
    static MainActivity start(String url) {
        Intent intent = new Intent();
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    static String loaded(Activity activity) {
        // Returns the argument of the latest loadUrl call, javascript: calls included, so it shows
        // the last command rather than the page on screen.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    static AlertDialog latestDialog() {
        // The cast assumes an AppCompat dialog; the back-key test casts the latest dialog to the
        // framework class instead.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(android.app.Dialog dialog) {
        // Reads the message through the framework's standard message view id.
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static boolean logged(String tag, String text) {
        // Matches a substring across every log line under the tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal request in which only the URL and the main-frame flag vary; the method is
        // always GET and the headers are null.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void startLoadsLinkWithAdIdAndShowsMenuAndLoadingGif() throws Exception {
        MainActivity activity = start("https://shop.example.com/item/1?isdeeplinkz1s6=1");
        WebView webView = webView(activity);

        // The link is loaded as given, with a gps_adid parameter appended after the existing query
        // with &.
        assertEquals("https://shop.example.com/item/1?isdeeplinkz1s6=1&gps_adid=", loaded(activity));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // The default user agent gets an app-specific suffix appended to it.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" DOKODEMO Android 1.0.0"));
        // The bridge is registered under the name JsInterface.
        assertNotNull(shadowOf(webView).getJavascriptInterface("JsInterface"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_bar_layout).getVisibility());
        // The cart count stays hidden until something sets it.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cart_num).getVisibility());

        ImageView loading = activity.findViewById(R.id.loadingImageView);
        // The loading drawable appears asynchronously, so the test polls up to 50 times at 20 ms
        // each.
        for (int i = 0; i < 50 && loading.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(loading.getDrawable());

        // The host draws frames: each one steps the loading container's animation.
        View container = activity.findViewById(R.id.loadingImageContainer);
        // Starting a page begins the container's animation, and each getTransformation call below
        // stands in for one drawn frame.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://shop.example.com/", null);
        Transformation frame = new Transformation();
        container.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), frame);
        // The container is still attached at 2400 ms but detached 200 ms later, so removal happens
        // between 2.4 s and 2.6 s after the page starts.
        ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
        container.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), frame);
        assertNotNull(container.getParent());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        container.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), frame);
        assertNull(container.getParent());
    }

    @Test
    public void linkOfAnotherHostLoadsBasePage() {
        // A link to another host is not loaded; the base page is loaded instead, with gps_adid
        // added after ? because the base URL has no query.
        assertEquals("https://shop.example.com/?gps_adid=", loaded(start("https://other.example.org/x")));
    }

    @Test
    public void menuButtonsLoadTheirPagesAndLogClicks() {
        MainActivity activity = start(null);
        WebView webView = webView(activity);

        activity.findViewById(R.id.cart).performClick();
        // The loaded URL equals the cart-url and cart-path entries from DefaultUrls joined
        // together.
        assertEquals("https://shop.example.com/cart", loaded(activity));
        activity.findViewById(R.id.search).performClick();
        // Search does not navigate; it calls the page's openSearchArea script instead.
        assertEquals("javascript:appsObj.openSearchArea();", loaded(activity));
        activity.findViewById(R.id.home).performClick();
        assertEquals("https://shop.example.com/", loaded(activity));
        // Reports history so the pageback click can reach goBack, which is then counted once.
        shadowOf(webView).setCanGoBack(true);
        activity.findViewById(R.id.pageback).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // Each button logs its own event name under the analytics tag.
        assertTrue(logged("FirebaseAnalytics", "Android_CART_BTN"));
        assertTrue(logged("FirebaseAnalytics", "Android_SEARCH_BTN"));
        assertTrue(logged("FirebaseAnalytics", "Android_HOME_BTN"));
    }

    @Test
    public void barcodeButtonAsksForCameraAndOpensScanner() {
        MainActivity activity = start(null);
        activity.findViewById(R.id.barcode_button).performClick();
        // The first click only asks for the camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Grants the permission before forwarding the result, so any later permission check also
        // sees it granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Reuses the activity's own request code so the result reaches the pending request.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // A granted result opens BarcodeActivity for a result.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(logged("FirebaseAnalytics", "Android_BARCODE_BTN"));
    }

    @Test
    public void deniedCameraShowsDialogWhoseOkOpensSettings() {
        MainActivity activity = start(null);
        activity.findViewById(R.id.barcode_button).performClick();
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        // A denial shows a dialog whose positive button opens this app's details page in the
        // system settings.
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The data is package: followed by the app's package name.
        assertEquals("package:com.eltaza.dokodemo", settings.getDataString());
    }

    @Test
    public void backKeyGoesBackThenSecondPressAsksToQuit() {
        MainActivity activity = start(null);
        shadowOf(webView(activity)).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // With history available, the first back press goes back in the WebView and is consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        // The second press shows the quit dialog rather than going back again.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        ShadowLooper.idleMainLooper();

        android.app.AlertDialog quit = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog and keeps the activity running.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        // After 1.1 s, two more presses bring up the quit dialog again.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ShadowLooper.idleMainLooper();
        quit = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button finishes the activity.
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // onBackPressed starts the home screen, which sends the app to the background.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void intentAndMarketLinksOpenOutsideWhenResolved() {
        MainActivity activity = start(null);
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A fake store activity handles VIEW for market and https links, so those intents resolve
        // to it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addDataScheme("https");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        ComponentName store = new ComponentName("com.store", "com.store.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);

        // A market link is handed to the resolved activity and consumed.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("market://details?id=x", true)));
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
        // An intent: URI whose target does not resolve is consumed, and nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("intent://x#Intent;scheme=nothing;end", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An intent: URI naming this app's own BarcodeActivity is also consumed without starting
        // anything.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("intent:#Intent;component=com.eltaza.dokodemo/.BarcodeActivity;end", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Links on the site's host return false, so the WebView loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://shop.example.com/a", true)));
        // Links to other hosts are handed to an outside activity, here the fake store's https
        // filter.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://other.example.org/a", true)));
        assertEquals("https://other.example.org/a", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void mainFrameErrorHidesPageAndTellsServerOrInternet() {
        MainActivity activity = start(null);
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Errors on subresources show no dialog.
        client.onReceivedError(webView, request("https://shop.example.com/img.png", false), null);
        assertNull(ShadowDialog.getLatestDialog());

        // A main-frame error followed by onPageFinished hides the WebView and, while a network is
        // active, names the server in the message.
        client.onReceivedError(webView, request("https://shop.example.com/", true), null);
        client.onPageFinished(webView, "https://shop.example.com/");
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertTrue(message(latestDialog()).contains("server"));

        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // With no active network, the dialog shows the internet error string instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.onReceivedError(webView, request("https://shop.example.com/", true), null);
        assertEquals(activity.getString(R.string.internet_error), message(latestDialog()));
    }

    /** The device's WebView provider parses the chooser's result; Robolectric has none. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            // Returns the chooser's data URI as a one-element array on RESULT_OK with data, and
            // null otherwise.
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChooserGetsPickedFileOrNullOnCancel() {
        MainActivity activity = start(null);
        WebView webView = webView(activity);
        // Starts with an empty array so that a later null proves the cancel result was delivered.
        Uri[][] received = {new Uri[0]};
        ValueCallback<Uri[]> callback = value -> received[0] = value;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // Returning true tells the WebView the app has taken the callback and will answer it.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/1");
        // Delivering the result makes the activity pass the parsed Uri array to the callback.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        // Opens a second chooser with the same callback; cancelling it must deliver null.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }
}
