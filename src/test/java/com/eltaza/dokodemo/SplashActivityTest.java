/*
 * Checks how SplashActivity turns a launch link into the "url" extra it passes to MainActivity.
 * The app's own scheme becomes https, and a marker parameter naming the kind of link is appended.
 * That marker is joined with "?", or with "&" when the link already has a query.
 */
package com.eltaza.dokodemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.facebook.applinks.AppLinkData;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * A null link gives a VIEW intent with no data; every launch must finish the splash and start
     * MainActivity.
     */
    private static Intent launch(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void appSchemeLinkOpensMainAsHttps() {
        assertEquals("https://shop.example.com/item/1?isfacebookdeeplinkz1s6=1",
                launch("dokodemo-android://shop.example.com/item/1").getStringExtra("url"));
    }

    @Test
    public void otherLinksAndNoLink() {
        assertEquals("https://shop.example.com/item/1?isdeeplinkz1s6=1",
                launch("https://shop.example.com/item/1").getStringExtra("url"));
        assertEquals("https://shop.example.com/s?q=tea&isdeeplinkz1s6=1",
                launch("https://shop.example.com/s?q=tea").getStringExtra("url"));
        // Without a link, no url extra is passed at all.
        assertFalse(launch(null).hasExtra("url"));
    }

    @Test
    public void deferredLinkInAppSchemeWins() {
        // A deferred link set here is expected to replace the intent's link; the finally block
        // clears the static link so it cannot reach later tests.
        AppLinkData.setDeferredLink(Uri.parse("dokodemo-android://shop.example.com/sale"));
        try {
            assertEquals("https://shop.example.com/sale?isfacebookdeferreddeeplinkz1s6=1",
                    launch("https://shop.example.com/item/1").getStringExtra("url"));
        } finally {
            AppLinkData.setDeferredLink(null);
        }
    }
}
