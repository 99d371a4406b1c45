/*
 * Hosts the site in a full-screen WebView with a native bottom menu and links the two. onCreate
 * builds the URLs from urlConfig, sets up the views and the WebView, then loads either the "url"
 * extra passed by SplashActivity or the base URL, tagged with gps_adid either way. Page scripts
 * call back through the JsInterface bridge, whose listener sets the OneSignal external id, redraws
 * the menu or reopens the scanner. Native actions reach the page by loading javascript: URLs.
 * Scanner and file-chooser results return through onActivityResult under request codes 1 and 2,
 * and each resume starts a status check that ends in onResult.
 */
package com.eltaza.dokodemo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.AdIdProvider;
import app.support.CheckStatusTask;
import app.support.DialogUtils;
import app.support.RemoteConfig;
import app.support.VersionCheckListener;
import app.support.VersionChecker;
import cleanup.ActivityCleaner;
import config.DefaultUrls;
import config.UrlResolver;
import permission.PermissionCallback;
import permission.PermissionRequester;
import util.MenuHelper;
import webbridge.WebAppBridge;

public class MainActivity extends FragmentActivity implements VersionCheckListener {

    /**
     * Static field; onCreate points it at the most recently created instance.
     */
    private static FragmentActivity activeInstance;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView cartCountView;
    private ImageButton homeButton;
    private ImageButton searchButton;
    private ImageButton barcodeButton;
    private ImageButton cartButton;
    private ImageButton backButton;
    private View loadingContainer;
    private Animation loadingAnimation;
    private View menuBar;
    final MenuHelper menuHelper = new MenuHelper();
    /**
     * The page's pending file-input request. At most one is held, and it is set to null once
     * answered in onActivityResult or when no chooser activity exists.
     */
    private ValueCallback<Uri[]> fileChooserCallback;
    final UrlResolver urlResolver = new UrlResolver();
    private PermissionRequester permissionRequester = null;
    /**
     * Time in ms of the last back press that navigated. A press within 1000 ms of it opens the
     * quit dialog instead (see onKeyDown).
     */
    private long lastBackPressTime = 0;
    /**
     * Read by key: "base", "cart-url", "cart-path", "mypage-url" and "mypage-path". The host of
     * every value also counts as the site's own in isAppUrl.
     */
    private HashMap<String, String> urlConfig = DefaultUrls.urls;
    private String appConfig;
    private String cartUrl;
    private String mypageUrl;
    private String baseUrl;
    /**
     * Last code sent to the page. It is kept until the page reports no match, so BarcodeActivity
     * can be reopened with it, and is then cleared.
     */
    private String barcodeResult;
    private FirebaseAnalytics analytics;
    private AdIdProvider adIdProvider;
    /**
     * Menu model read by refreshMenuState: "visible" (Boolean), "cartCount" (String) and "state",
     * which maps each button name to "active" or another value. The page replaces the whole map,
     * so its replacement needs "visible", "cartCount" and state entries for home, search and cart.
     * Barcode is the only entry that may be missing.
     */
    private HashMap<String, Object> menuState = new HashMap<String, Object>() {
        {
            HashMap<String, String> defaultState = new HashMap<String, String>();
            defaultState.put("home", "active");
            defaultState.put("search", "default");
            defaultState.put("barcode", "default");
            defaultState.put("cart", "default");
            defaultState.put("account", "default");

            put("visible", true);
            put("cartCount", "");
            put("state", defaultState);
        }
    };
    /**
     * Callbacks from WebAppBridge. Each body runs through runOnUiThread because it touches views.
     */
    private WebAppBridge.WebAppListener jsBridgeListener = new WebAppBridge.WebAppListener() {

        @Override
        public void onJanCodeResult(boolean isFind) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    // On no match, the scanner is reopened with the failed code under request code
                    // 1, so a new scan comes back through onActivityResult.
                    if (!isFind) {
                        Intent intent = new Intent(getApplicationContext(), BarcodeActivity.class);
                        intent.putExtra("not-found-barcode", barcodeResult);
                        barcodeResult = null;
                        startActivityForResult(intent, 1);
                    }
                }
            });
        }

        @Override
        public void onPageState(Map<String, Object> results) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page's "id" must be an Integer or absent; when it is absent no OneSignal
                    // call is made.
                    final Integer userId = (Integer)results.get("id");
                    Log.d("MainActivity", "user_id: " + userId);

                    if(userId != null){
                        String userIdString = userId.toString();
                        // Sends the id as a string (42 becomes "42"). Both outcomes are only
                        // logged.
                        OneSignal.setExternalUserId(userIdString, new OneSignal.OSExternalUserIdUpdateCompletionHandler() {
                            @Override
                            public void onSuccess(JSONObject results) {
                            try {
                                boolean pushSuccess = false;
                                // Logs only when the response has push.success; a response of any
                                // other shape logs nothing.
                                if (results.has("push") && results.getJSONObject("push").has("success")) {
                                    pushSuccess = results.getJSONObject("push").getBoolean("success");
                                    OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "Set external user id for push status: " + pushSuccess);
                                }
                            } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }

                        @Override
                        public void onFailure(OneSignal.ExternalIdError error) {
                            OneSignal.onesignalLog(OneSignal.LOG_LEVEL.VERBOSE, "Set external user id done with error: " + error.toString());
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onUiSettingsChanged(Map<String, Object> results) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Replaces the whole menu model with the page's "bottom-menu" object, then
                    // redraws the menu from it.
                    menuState = (HashMap<String, Object>)results.get("bottom-menu");
                    refreshMenuState();
                }
            });
        }
    };

    /**
     * Acts only when the check succeeded. Without a network it shows the internet error instead.
     * The dialog then depends on isOlderVersion comparing "ANDROID_MIN_APP_VERSION" with the
     * installed version.
     */
    @Override
    public void onResult(boolean success) {
        if(success){
            RemoteConfig remoteConfig = new RemoteConfig(this);
            if(isNetworkAvailable()){
                String requiredVersion = remoteConfig.getString("ANDROID_MIN_APP_VERSION");
                String currentVersion = (new VersionChecker(this)).getVersionName();
                // The isOlderVersion result is passed as forceUpdate, so the update dialog appears
                // only when it returns true.
                showNewAppDialog((new VersionChecker(this)).isOlderVersion(requiredVersion, currentVersion));
            }else{
                showInternetError();
            }
        }
    }

    /**
     * Appends " DOKODEMO Android <versionName>" to the given agent. If the package lookup fails,
     * the agent comes back unchanged.
     */
    private String appendUserAgent(String userAgent) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            String appVersionName = packageInfo.versionName;
            userAgent = userAgent + " DOKODEMO Android " + appVersionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return userAgent;
    }

    private void hideMenuBar() {
        menuBar.setVisibility(View.GONE);
    }

    /**
     * True only when an active network exists and reports a Wi-Fi, cellular, Ethernet or Bluetooth
     * transport. A missing network, missing capabilities or any other transport counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return false;
        }

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return false;
        }

        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
    }

    /**
     * A new requester is stored on each tap so that onRequestPermissionsResult can route the
     * answer to it. Only the latest request receives the result.
     */
    private void onBarcodeClick(View v) {
        permissionRequester = new PermissionRequester();
        permissionRequester.requestPermission(this, Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onDenied() {
                showPermissionDialog(R.string.camera_error_title, R.string.camera_error_desc);
            }

            @Override
            public void onGranted() {
                // Request code 1 routes the scanned code to the barcode branch of
                // onActivityResult.
                Intent intent = new Intent(getApplicationContext(), BarcodeActivity.class);
                startActivityForResult(intent, 1);
                logEvent("Android_BARCODE_BTN", "barcode_btn", "btn_click");
            }
        });
    }

    private void onCartClick(View v) {
        loadUrl(cartUrl);
        logEvent("Android_CART_BTN", "cart_btn", "btn_click");
    }

    private void onHomeClick(View v) {
        // Re-reads the URLs from urlConfig first, so baseUrl matches the map's current entries.
        loadUrls();
        loadUrl(baseUrl);
        logEvent("Android_HOME_BTN", "home_btn", "btn_click");
    }

    private void onBackClick(View v) {
        webView.goBack();
    }

    private void onSearchClick(View v) {
        openSearchArea();
        logEvent("Android_SEARCH_BTN", "search_btn", "btn_click");
    }

    /**
     * Called from the update dialog; opens the app's store listing through a market: intent.
     */
    private void openMarket(Integer selectedButton) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.dokodemo"));
        startActivity(intent);
    }

    /**
     * Only the positive button finishes the activity. The negative button just logs, and any other
     * value does nothing.
     */
    private void onQuitConfirmed(Integer selectedButton) {
        switch (selectedButton) {
            case DialogInterface.BUTTON_POSITIVE:
                finish();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                Log.v("MainActivity", "cancel quit.");
                break;
        }
    }

    /**
     * Binds the menu views. The cart badge stays hidden until setCartCount shows it.
     */
    private void initViews() {
        menuBar = findViewById(R.id.menu_bar_layout);
        showMenuBar();
        cartCountView = (TextView) findViewById(R.id.cart_num);
        cartCountView.setVisibility(View.INVISIBLE);
        homeButton = (ImageButton) findViewById(R.id.home);
        searchButton = (ImageButton) findViewById(R.id.search);
        barcodeButton = (ImageButton) findViewById(R.id.barcode_button);
        cartButton = (ImageButton) findViewById(R.id.cart);
        backButton = (ImageButton) findViewById(R.id.pageback);
        setupHomeButton();
        setupSearchButton();
        setupBarcodeButton();
        setupCartButton();
        setupBackButton();
    }

    private void loadInitialUrl() {
        String gpsAdId = adIdProvider.getAdid();
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (url == null || url.isEmpty() || !isAppUrl(url)) {
            String baseUrl = urlConfig.get("base");
            loadUrl(baseUrl + "?gps_adid=" + gpsAdId);
        } else {
            if (url.contains("?")) {
                loadUrl(url + "&gps_adid=" + gpsAdId);
            } else {
                loadUrl(url + "?gps_adid=" + gpsAdId);
            }
            logEvent("Android_DEEP_LINK", "deep_link", url);
        }
    }

    /**
     * Accepts only http(s) URLs whose host equals, ignoring case, the host of some urlConfig
     * value; subdomains do not match. A URL with no host, or with another scheme, gives false.
     */
    private boolean isAppUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            return false;
        }
        for (String configured : urlConfig.values()) {
            // Null values are skipped. A value with no host parses to a null host, and
            // equalsIgnoreCase(null) is false.
            if (configured != null && host.equalsIgnoreCase(Uri.parse(configured).getHost())) {
                return true;
            }
        }
        return false;
    }

    private void setupCartButton() {
        cartButton.setOnClickListener(v -> onCartClick(v));
    }

    private void setupHomeButton() {
        homeButton.setOnClickListener(v -> onHomeClick(v));
    }

    private void setupBackButton() {
        backButton.setOnClickListener(v -> onBackClick(v));
    }

    private void setupSearchButton() {
        searchButton.setOnClickListener(v -> onSearchClick(v));
    }

    private void setupBarcodeButton() {
        barcodeButton.setOnClickListener(v -> onBarcodeClick(v));
    }

    /**
     * Must run after initViews and before loadInitialUrl. It binds the progress bar and loading
     * overlay that the clients below use, and it registers the bridge before any page loads.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.INVISIBLE);

        loadingContainer = findViewById(R.id.loadingImageContainer);

        webView.setWebViewClient(webViewClient);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The app marker is added to the WebView's default agent rather than replacing it.
        settings.setUserAgentString(appendUserAgent(settings.getUserAgentString()));
        // Page scripts reach WebAppBridge as window.JsInterface, and its callbacks land in
        // jsBridgeListener.
        webView.addJavascriptInterface(new WebAppBridge(this, jsBridgeListener), "JsInterface");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A request that is still pending is cancelled with null before the new one
                // replaces it.
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                }

                fileChooserCallback = filePathCallback;

                // Code 2 routes the result to the file branch of onActivityResult.
                final int requestCode = 2;
                final Intent chooserIntent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(chooserIntent, requestCode);
                    return true;
                } catch (final ActivityNotFoundException e) {
                    fileChooserCallback = null;
                    return false;
                }
            }
        });
    }

    private WebViewClient webViewClient = new WebViewClient() {
        // Set by a main-frame error and reset at each page start. While it is set, onPageFinished
        // leaves the WebView invisible.
        boolean pageErrored = false;

        // Opens intent:, market: and other sites' links outside the WebView, as browsable intents
        // with no component or selector. Unparsable URIs are ignored, and so are intents that no
        // installed activity resolves, so startActivity is never reached for them.
        private void openExternalIntent(WebResourceRequest request) {
            Intent intent;
            try {
                // With URI_INTENT_SCHEME, a URI that is not in intent: form, such as market: or
                // https:, becomes an ACTION_VIEW intent for that URI.
                intent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                return;
            }

            if (intent == null) {
                return;
            }
            // Forcing BROWSABLE and clearing the component and selector leaves only activities
            // that accept browser links, so an intent: URL cannot pick a specific component.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);

            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivity(intent);
            }
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This indicator relies on FEATURE_INDETERMINATE_PROGRESS, which onCreate requests.
            setProgressBarIndeterminateVisibility(false);
            if (pageErrored) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reset here so that an error on the previous page does not hide the next one.
            pageErrored = false;
            setProgressBarIndeterminateVisibility(true);
            // Each page start restarts the delayed fade of the loading overlay (see
            // fadeOutLoading).
            fadeOutLoading(2000);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onReceivedError(WebView view,
                                    WebResourceRequest request, WebResourceError error) {
            // Failures of subresources such as images or scripts are ignored. Only a failed main
            // document marks the page and shows a dialog.
            if (request.isForMainFrame()) {
                Log.d("MainActivity", "" + request.getUrl().toString());
                pageErrored = true;
                showConnectionError();
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView webview,
                                              HttpAuthHandler handler, String host, String realm) {
        }

        // intent: and market: schemes, and http(s) links to hosts outside the site, are consumed
        // here, so only the site's pages reach the bridge; every other URL keeps loading inside the
        // WebView.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final String scheme = request.getUrl().getScheme();
            if ("intent".equals(scheme) || "market".equals(scheme)
                    || (("http".equals(scheme) || "https".equals(scheme)) && !isAppUrl(request.getUrl().toString()))) {
                openExternalIntent(request);
                return true;
            }
            return false;
        }
    };

    /**
     * Called after loadInitialUrl in onCreate. The overlay it fills is later faded and removed by
     * fadeOutLoading.
     */
    private void showLoadingAnimation() {
        ImageView image = (ImageView) findViewById(R.id.loadingImageView);
        DrawableImageViewTarget imageTarget = new DrawableImageViewTarget(image);
        Glide.with(this).load(R.raw.loading).into(imageTarget);
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    private void showMenuBar() {
        menuBar.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels any earlier fade and starts a new one: alpha goes from 1 to 0 over 500 ms after
     * offset ms. With 2000, the overlay is gone 2500 ms after the call. fillAfter keeps it
     * transparent until onAnimationEnd removes it from its parent.
     */
    private void fadeOutLoading(int offset) {
        if (loadingContainer == null || offset < 0) return;
        // The old listener is detached before cancel, because cancelling a running animation fires
        // onAnimationEnd, which would remove the overlay early.
        if (loadingAnimation != null) {
            loadingAnimation.setAnimationListener(null);
            loadingAnimation.cancel();
        }

        loadingAnimation = new AlphaAnimation(1.0f, 0.0f);
        loadingAnimation.setStartOffset(offset);
        loadingAnimation.setDuration(500);
        loadingAnimation.setFillAfter(true);
        loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                ((ViewGroup)loadingContainer.getParent()).removeView(loadingContainer);
            }
        });

        loadingContainer.startAnimation(loadingAnimation);
    }

    /**
     * Sends one Firebase Analytics event with a single string parameter, e.g. ("Android_CART_BTN",
     * "cart_btn", "btn_click").
     */
    private void logEvent(String event, String paramName, String paramValue) {
        Bundle params = new Bundle();
        params.putString(paramName, paramValue);
        analytics.logEvent(event, params);
    }

    /**
     * A titleId of -1 means no title. The OK button only dismisses the dialog.
     */
    private void showErrorDialog(int titleId, int errorMsg) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        if(titleId!= - 1){
            builder.setTitle(titleId);
        }
        builder.setMessage(errorMsg);
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    private void showInternetError(){
        logEvent("Android_INTERNET_CONNECTION", "internet_connection", getString(R.string.internet_error));
        showErrorDialog(-1, R.string.internet_error);
    }

    /**
     * Picks the message by current connectivity. When offline it shows internet_error; otherwise
     * the failure is put down to the server and server_error is shown. Each case logs its own
     * event.
     */
    private void showConnectionError() {
        boolean networkAvailable = isNetworkAvailable();

        int errorMsg = R.string.internet_error;
        if (!networkAvailable) {
            logEvent("Android_INTERNET_CONNECTION", "internet_connection", getString(R.string.internet_error));
        } else {
            errorMsg = R.string.server_error;
            logEvent("Android_SERVER_CONNECTION", "server_connection", getString(R.string.server_error));
        }
        showErrorDialog(-1, errorMsg);
    }

    /**
     * Works like showErrorDialog, but OK opens this app's system details page (package:<name>) so
     * the permission can be granted there.
     */
    private void showPermissionDialog(int titleId, int errorMsg) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        if(titleId!= - 1){
            builder.setTitle(titleId);
        }
        builder.setMessage(errorMsg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String packageName = MainActivity.this.getPackageName();
                String uriString = "package:" + packageName;
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse(uriString));
                MainActivity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void searchJanCode(String text) {
        // Kept so that a page reporting no match can send the code back to the scanner.
        barcodeResult = text;
        // The scanned text is passed as an escaped JavaScript string literal
        String js = String.format("javascript:appsObj.janCodeSearch(%s);", JSONObject.quote(String.valueOf(text)));
        webView.loadUrl(js);
        // Stays visible until the bridge's onJanCodeResult hides it.
        progressBar.setVisibility(View.VISIBLE);
    }

    private void openSearchArea() {
        String js = "javascript:appsObj.openSearchArea();";
        webView.loadUrl(js);
    }

    /**
     * Re-enables every button, then applies menuState: visibility, the cart badge, and the
     * selected look of home, search, barcode and cart. The back button's selection and the
     * "account" entry are not used.
     */
    private void refreshMenuState() {
        homeButton.setEnabled(true);
        searchButton.setEnabled(true);
        barcodeButton.setEnabled(true);
        cartButton.setEnabled(true);
        backButton.setEnabled(true);
        if ((boolean)menuState.get("visible")) {
            showMenuBar();
        } else {
            hideMenuBar();
        }
        String cartCount = (String)menuState.get("cartCount");
        setCartCount(cartCount);
        HashMap<String, String> state = (HashMap<String, String>)menuState.get("state");
        homeButton.setSelected(state.get("home").equals("active"));
        searchButton.setSelected(state.get("search").equals("active"));
        barcodeButton.setSelected("active".equals(state.get("barcode")));
        cartButton.setSelected(state.get("cart").equals("active"));
    }

    /**
     * The badge becomes visible even for an empty string.
     */
    private void setCartCount(String cartCount) {
        cartCountView.setVisibility(View.VISIBLE);
        cartCountView.setText(cartCount);
    }

    private void loadUrls() {
        baseUrl = urlConfig.get("base");
        cartUrl = String.format("%s%s", urlConfig.get("cart-url"), urlConfig.get("cart-path"));
        mypageUrl = String.format("%s%s", urlConfig.get("mypage-url"), urlConfig.get("mypage-path"));
    }

    /**
     * Request 1 is the scanner: on RESULT_OK, its "barcode" extra is searched on the page. Request
     * 2 is the file chooser: parseResult turns the result into a Uri array (null on cancel) for
     * the pending callback, which is then cleared so it is answered once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            String text = extras.getString("barcode");
            searchJanCode(text);
        }

        if (requestCode == 2) {
            if (fileChooserCallback == null) {
                return;
            }
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            fileChooserCallback.onReceiveValue(results);
            fileChooserCallback = null;
        }
    }

    /**
     * Launches the home screen instead of finishing, so the activity stays alive in its task.
     */
    @Override
    public void onBackPressed() { // Handle the Back button click event
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * loadUrls and the ad-id provider come first because loadInitialUrl needs them.
     * requestWindowFeature must precede setContentView, and initViews and initWebView must precede
     * loadInitialUrl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadUrls();
        activeInstance = this;
        adIdProvider = AdIdProvider.adidStore(this);
        analytics = FirebaseAnalytics.getInstance(this);
        appConfig = urlResolver.resolve();
        AppEventsLogger.activateApp(this.getApplication());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main);

        initViews();
        initWebView();
        loadInitialUrl();
        showLoadingAnimation();
        OneSignal.g1();
    }

    /**
     * Detaches both clients before destroy so no callback reaches this finished activity.
     * clearCache(true) also removes disk files.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
        ActivityCleaner.release(this);
    }

    /**
     * Back presses more than 1000 ms apart step back in the WebView history, or do nothing when
     * there is none. A press within 1000 ms of the last one opens the quit dialog without
     * resetting the timer. E.g. presses at t=0 and t=600 give goBack, then the dialog. The first
     * press is consumed; held-key repeats go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            long time = System.currentTimeMillis();

            if (time - lastBackPressTime > 1000) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                lastBackPressTime = System.currentTimeMillis();
            } else {
                showQuitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Forwards to the requester from the latest barcode tap. Without one, the result is dropped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(permissionRequester != null){
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume and passes this activity as the listener, whose onResult may show
        // the update dialog again.
        new CheckStatusTask(this, getApplicationContext()).execute();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Confirm dialog; the chosen button is handled by onQuitConfirmed.
     */
    protected void showQuitDialog() {
        DialogUtils.showConfirm(getSupportFragmentManager(), getString(R.string.app_msg), getString(R.string.quit_alert), (selectedButton) -> {
            onQuitConfirmed(selectedButton);
        });
    }

    /**
     * Nothing is shown when forceUpdate is false. Otherwise a single-button dialog leads to the
     * store through openMarket.
     */
    private void showNewAppDialog(boolean forceUpdate) {
        if (forceUpdate) {
            DialogUtils.showPositiveConfirm(getSupportFragmentManager(), getString(R.string.new_app_title), getString(R.string.new_app_desc), ((selectedButton) -> {
                openMarket(selectedButton);
            }));
        }
    }

}
