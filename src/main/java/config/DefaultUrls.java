/*
 * Holds the site's URLs in a single static map that is filled when the class loads, keyed by short
 * names.
 */
package config;

import java.util.HashMap;

/**
 * The site's URLs. The manifest's https links use the same host.
 */
public class DefaultUrls {

    public static HashMap<String, String> urls = new HashMap<String, String>() {
        {
            put("base", "https://shop.example.com/");
            // The host has no trailing slash, so appending the path yields exactly one slash.
            put("cart-url", "https://shop.example.com");
            put("cart-path", "/cart");
            put("mypage-url", "https://shop.example.com");
            put("mypage-path", "/mypage");
        }
    };
}
