/*
 * Builds SplashActivity from a VIEW intent, takes the intent it starts next and builds
 * MainActivity from it. This sends the link through the same splash-to-main handoff as a real
 * launch. The main looper is then drained twenty times, with a real 50 ms sleep before each pass,
 * about one second in all. This lets posted work and image loading settle before the decor view is
 * drawn into an ARGB bitmap and saved as a PNG.
 */
package com.eltaza.dokodemo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches the app in Robolectric as Android would, with the link in -Dlink (none when
 * it is not given), prints the URL that the WebView was asked to load and writes
 * target/main-screen.png. It checks nothing and is not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String link = System.getProperty("link", "");
        // An empty property means a plain launch with no data URI.
        Intent launch = new Intent(Intent.ACTION_VIEW, link.isEmpty() ? null : Uri.parse(link));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView webView = main.findViewById(R.id.webView);
        System.out.println("Loaded URL: " + shadowOf(webView).getLastLoadedUrl());

        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/main-screen.png");
    }
}
