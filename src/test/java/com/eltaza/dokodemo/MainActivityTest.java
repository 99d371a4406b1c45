package com.eltaza.dokodemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsBasePage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("URL " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("UA " + webView.getSettings().getUserAgentString());
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        ImageView iv = activity.findViewById(R.id.loadingImageView);
        System.out.println("DRAW " + iv.getDrawable());
    }
}
