/*
 * Picks a start URL and opens MainActivity with it in the "url" extra. onCreate first asks the
 * Facebook SDK for a deferred app link and, when none exists, falls back to the URI that launched
 * this activity. Every occurrence of dokodemo-android is rewritten to https, and each source adds
 * its own marker query parameter. The splash then finishes.
 */
package com.eltaza.dokodemo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.applinks.AppLinkData;

public class SplashActivity extends Activity {

    public String getDeepLinkUrl(){
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            if(data.toString().contains("dokodemo-android")) {
                String url = data.toString().replace("dokodemo-android", "https");
                return appendQuery(url, "isfacebookdeeplinkz1s6=1");
            } else {
                return appendQuery(data.toString(), "isdeeplinkz1s6=1");
            }
        }
        return null;
    }

    /**
     * Uses & when the URL already contains ?, and ? otherwise. The query is added without
     * encoding.
     */
    private String appendQuery(String baseUrl,String query) {
        if (baseUrl.contains("?")) {
            return baseUrl + "&"+ query ;
        } else {
            return baseUrl + "?"+ query ;
        }
    }

    /**
     * A null url leaves the extra out, so MainActivity opens its base page. Finishing removes the
     * splash from the back stack.
     */
    private void openMain(String url) {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        if(url != null) {
            intent.putExtra("url", url);
        }
        SplashActivity.this.startActivity(intent);
        SplashActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLinkData.fetchDeferredAppLinkData(this, "YOUR_FACEBOOK_APP_ID", new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                String url = null;
                // Check the deferred deep link
                if (appLinkData == null) {
                    // No deferred link, use the deep link of the launching intent
                    url = getDeepLinkUrl();
                } else {
                    // Use the target of the deferred link
                    String deepLinkUrl = appLinkData.getTargetUri().toString();
                    // A deferred link without dokodemo-android is dropped and url stays null, so
                    // MainActivity opens its base page.
                    if(deepLinkUrl.contains("dokodemo-android")) {
                        url = deepLinkUrl.replace("dokodemo-android", "https");
                        url = appendQuery(url, "isfacebookdeferreddeeplinkz1s6=1");
                    }
                }

                Log.d("SplashActivity", "loadUrl url : " + url);
                openMain(url);
            }
        });
    }
}
