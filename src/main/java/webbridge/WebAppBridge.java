/*
 * Receives strings from page script through JavascriptInterface methods and turns them into app
 * actions: AppEventsLogger events, store and share intents started on the held context, and calls
 * to a WebAppListener. JSON text goes through parseJsonMap, which uses toMap and toList to build
 * nested Maps and Lists. Each method that needs a map returns early when parsing yields null. The
 * context and listener are set once in the constructor and read by the later calls.
 */
package webbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.facebook.appevents.AppEventsLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppBridge {

    private Context context;
    private WebAppListener listener;

    public WebAppBridge(final Context activity, WebAppListener listener){
        this.context = activity;
        this.listener = listener;
    }

    /**
     * Any JSONException, including text that is valid JSON but not an object such as "[1]", is
     * printed and turned into null, so callers must check for null before reading keys.
     */
    private Map<String, Object> parseJsonMap(String json){
        try {
            JSONObject jsonObject =  new JSONObject(json);
            return toMap(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Recurses so no org.json container survives: nested arrays become ArrayLists and nested
     * objects become HashMaps, while other values stay as org.json returned them; for example
     * [1,[2],{"a":3}] gives a list of 1, a list holding 2, and a map a=3.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        // keys() is raw here, so each key is cast to String; key order is not kept since the
        // result is a HashMap.
        Iterator keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }


    @JavascriptInterface
    public void addToCart(String result){
        Log.v("JsInterface", "addToCart: "+result);

        Map<String, Object> map = parseJsonMap(result);
        if (map == null) {
            return;
        }
        // Only a number that org.json stored as Integer passes this cast; a quoted id such as "12"
        // makes it throw ClassCastException rather than skip the event.
        Integer productId = (Integer) map.get("productId");
        if(productId != null){
            Bundle params = new Bundle();
            // The id is sent as its decimal text, so 42 becomes "42".
            params.putString("fb_content_id", String.valueOf(productId));
            params.putString("fb_content_type", "product");
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent("fb_mobile_add_to_cart", 0.0, params);
        }
    }

    @JavascriptInterface
    public void janCodeResult(String result){
        Log.v("JsInterface", "janCodeResult: "+result);
        // Only the exact text "true" gives true; "TRUE", "1" or any other text gives false.
        listener.onJanCodeResult(result.equals("true"));
    }

    @JavascriptInterface
    public void onChangeUISettings(String result){
        Map<String, Object> map = parseJsonMap(result);
        // Logging comes before the null check, so unparsable input logs "null".
        Log.v("JsInterface", "onChangeUISettings: "+map);
        if (map == null) {
            return;
        }
        listener.onUiSettingsChanged(map);
    }

    @JavascriptInterface
    public void pageState(String result){
        Map<String, Object> map = parseJsonMap(result);
        Log.v("JsInterface", "pageState: "+map);
        if (map == null) {
            return;
        }
        listener.onPageState(map);
    }

    @JavascriptInterface
    public void productDetail(String result){
        Log.v("JsInterface", "productDetail: "+result);

        Map<String, Object> map = parseJsonMap(result);
        if (map == null) {
            return;
        }
        Integer productId = (Integer) map.get("productId");
        if(productId != null){
            Bundle params = new Bundle();
            params.putString("fb_content_id", String.valueOf(productId));
            params.putString("fb_content_type", "product");
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent("fb_mobile_content_view", 0.0, params);
        }
    }

    @JavascriptInterface
    public void purchase(String result){
        Log.v("JsInterface", "purchase: "+result);

        Map<String, Object> map = parseJsonMap(result);
        if (map == null) {
            return;
        }
        String purchaseTotal = (String) map.get("purchaseTotal");
        String purchaseCurrency = (String) map.get("purchaseCurrency");
        // The ArrayList cast holds for a JSON array because toList builds ArrayLists.
        ArrayList purchaseProducts = (ArrayList) map.get("purchaseProducts");

        // All three fields must be present and non-empty, and the total must be an optional minus,
        // digits, then an optional dot and digits: "12.50" and "-3" pass, while ".5" or "1,000"
        // log nothing.
        if(purchaseTotal != null && !purchaseTotal.isEmpty() && purchaseTotal.length() != 0 && purchaseTotal.matches("-?[0-9]+\\.?[0-9]*")
           && purchaseCurrency != null && !purchaseCurrency.isEmpty() && purchaseCurrency.length() != 0
           && purchaseProducts != null && !purchaseProducts.isEmpty() && purchaseProducts.size() != 0){
            BigDecimal total = new BigDecimal(purchaseTotal);
            Currency currency;
            // A code that is not a known ISO 4217 currency logs no purchase.
            try {
                currency = Currency.getInstance(purchaseCurrency);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            }
            Bundle productIds = new Bundle();
            // The product list from the page is attached under purchase_detail alongside the total
            // and currency.
            productIds.putStringArrayList("purchase_detail", purchaseProducts);
            AppEventsLogger.newLogger(context).logPurchase(total, currency, productIds);
        }
    }

    @JavascriptInterface
    public void showAppRating(String result){
        Log.v("JsInterface", "showAppRating");

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.shopping"));
            // Pinning the package sends the intent only to the Play Store app; if it cannot be
            // started the exception is caught and a short toast is shown instead.
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "No Store Selected", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showAppReview(String result){
        Log.v("JsInterface", "showAppReview");

        try {
            // Opens the same store page as showAppRating, with the same fallback toast.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.shopping"));
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "No Store Selected", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showShareMenu(String result){
        Log.v("JsInterface", "showShareMenu");

        Log.v("JsInterface", result);

        Intent myIntent = new Intent(Intent.ACTION_SEND);
        myIntent.setType("text/plain");
        myIntent.putExtra(Intent.EXTRA_TEXT, result);
        // createChooser shows the share picker titled "Share URL" each time, with the page's text
        // as the shared body.
        context.startActivity(Intent.createChooser(myIntent, "Share URL"));
    }

    /**
     * Text that is not a JSON object reaches no map method.
     */
    public interface WebAppListener {
        /**
         * Receives the boolean that janCodeResult derives from the page's text.
         */
        public void onJanCodeResult(boolean status);
        public void onUiSettingsChanged(Map<String, Object> uiSettings);
        public void onPageState(Map<String, Object> state);
    }

}
