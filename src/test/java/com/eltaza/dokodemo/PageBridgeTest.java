/*
 * Exercises the object that MainActivity registers on its WebView for page script, calling its
 * methods directly as the page would. It then checks what lands on the activity's views, in the
 * log and in the intents it starts. The activity is started, and logs and loaded URLs are read,
 * through helpers shared with MainActivityTest. After each call whose effect shows on views, the
 * test idles the main looper so that work queued there has run before the assertions.
 */
package com.eltaza.dokodemo;

import static com.eltaza.dokodemo.MainActivityTest.logged;
import static com.eltaza.dokodemo.MainActivityTest.start;
import static com.eltaza.dokodemo.MainActivityTest.webView;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import webbridge.WebAppBridge;

@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {

    /**
     * Looks up the interface registered under "JsInterface" through Robolectric's WebView shadow;
     * the cast fails if something other than a WebAppBridge is registered under that name.
     */
    private static WebAppBridge bridge(MainActivity activity) {
        return (WebAppBridge) shadowOf(webView(activity)).getJavascriptInterface("JsInterface");
    }

    /**
     * Builds the JSON that onChangeUISettings takes, with the cart count fixed at "3" and only
     * visibility and the cart tab's state varying; menu(true, "active") is expected to show the
     * bar and select the cart tab alone.
     */
    private static String menu(boolean visible, String cart) {
        return "{\"bottom-menu\":{\"visible\":" + visible + ",\"cartCount\":\"3\",\"state\":{\"home\":\"default\","
                + "\"search\":\"default\",\"barcode\":\"default\",\"cart\":\"" + cart + "\",\"account\":\"default\"}}}";
    }

    @Test
    public void bottomMenuSettingsSetVisibilityCountAndSelection() {
        MainActivity activity = start(null);
        bridge(activity).onChangeUISettings(menu(true, "active"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_bar_layout).getVisibility());
        assertEquals("3", ((android.widget.TextView) activity.findViewById(R.id.cart_num)).getText().toString());
        assertTrue(activity.findViewById(R.id.cart).isSelected());
        assertFalse(activity.findViewById(R.id.home).isSelected());

        // Hiding the menu must give GONE rather than INVISIBLE, and state "default" must clear the
        // earlier selection.
        bridge(activity).onChangeUISettings(menu(false, "default"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.menu_bar_layout).getVisibility());
        assertFalse(activity.findViewById(R.id.cart).isSelected());
    }

    @Test
    public void pageStateUserIdBecomesPushExternalId() {
        MainActivity activity = start(null);
        // A page state with id 42 is expected to be logged as the external user id "42", with push
        // status on.
        bridge(activity).pageState("{\"id\":42}");
        ShadowLooper.idleMainLooper();
        assertTrue(logged("OneSignal", "external user id 42"));
        assertTrue(logged("OneSignal", "push status: true"));
    }

    @Test
    public void janCodeResultFalseReopensScannerWithLastCodeAndTrueOnlyHidesProgress() {
        MainActivity activity = start(null);
        // The camera permission is granted first; the test then expects the click to start the
        // scanner for a result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.barcode_button).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Returning the code under the extra "barcode" must make the activity call the page's
        // janCodeSearch with that code and show the progress bar.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barcode", "4901234567894"));
        assertEquals("javascript:appsObj.janCodeSearch(\"4901234567894\");", MainActivityTest.loaded(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

        // "true" only hides the progress bar, as INVISIBLE rather than GONE; the null check proves
        // no scanner was started again.
        bridge(activity).janCodeResult("true");
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // "false" must reopen BarcodeActivity carrying the code from the earlier result under
        // "not-found-barcode", so the activity has to keep the last scanned code between these
        // calls.
        bridge(activity).janCodeResult("false");
        ShadowLooper.idleMainLooper();
        Intent reopened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("4901234567894", reopened.getStringExtra("not-found-barcode"));
    }

    @Test
    public void productEventsAndValidPurchaseAreLogged() {
        WebAppBridge bridge = bridge(start(null));
        bridge.addToCart("{\"productId\":12}");
        bridge.productDetail("{\"productId\":13}");
        // The expected log text follows AppEventsLogger.logPurchase's format: BigDecimal keeps the
        // scale of "12.50" and Currency prints its code, giving "purchase 12.50 JPY".
        bridge.purchase("{\"purchaseTotal\":\"12.50\",\"purchaseCurrency\":\"JPY\",\"purchaseProducts\":[\"12\"]}");
        assertTrue(logged("AppEventsLogger", "fb_mobile_add_to_cart"));
        assertTrue(logged("AppEventsLogger", "fb_mobile_content_view"));
        assertTrue(logged("AppEventsLogger", "purchase 12.50 JPY"));
    }

    @Test
    public void nonNumericTotalUnknownCurrencyAndTextThatIsNotAnObjectLogNothing() {
        WebAppBridge bridge = bridge(start(null));
        // The log is cleared so that nothing written under the AppEventsLogger tag while the
        // activity started can satisfy the final check.
        ShadowLog.clear();
        // BigDecimal would parse "1e3", yet the test expects no purchase to be logged for it.
        bridge.purchase("{\"purchaseTotal\":\"1e3\",\"purchaseCurrency\":\"JPY\",\"purchaseProducts\":[\"12\"]}");
        assertFalse(logged("AppEventsLogger", "purchase"));
        // Each of these calls gets text that is not a JSON object; the test passes only if every
        // method returns without throwing.
        bridge.addToCart("oops");
        bridge.productDetail("oops");
        bridge.purchase("oops");
        bridge.pageState("oops");
        bridge.onChangeUISettings("oops");
        // "ZZZ" is not a currency code, so Currency.getInstance would throw for it; the bridge
        // must absorb that and log nothing.
        bridge.purchase("{\"purchaseTotal\":\"1\",\"purchaseCurrency\":\"ZZZ\",\"purchaseProducts\":[\"12\"]}");
        ShadowLooper.idleMainLooper();
        assertFalse(logged("AppEventsLogger", ""));
    }

    @Test
    public void ratingOpensStoreAppAndShareOpensChooser() {
        MainActivity activity = start(null);
        // The rating call must open a VIEW intent aimed at the store app's package,
        // com.android.vending.
        bridge(activity).showAppRating("");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(Intent.ACTION_VIEW, store.getAction());

        bridge(activity).showShareMenu("Look at this https://shop.example.com/item/1");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent as EXTRA_INTENT, and that intent must carry the
        // page's text unchanged.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look at this https://shop.example.com/item/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reviewWithNoStoreAppToasts() {
        MainActivity activity = start(null);
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // answers an intent, which is the no-store case; showAppReview must catch it and toast
        // instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        bridge(activity).showAppReview("");
        assertEquals("No Store Selected", ShadowToast.getTextOfLatestToast());
    }
}
