/*
 * Reads the base entry from the shared DefaultUrls map on every call.
 */
package config;

public class UrlResolver {

    /**
     * Returns the base URL of the site.
     */
    public String resolve() {
        return DefaultUrls.urls.get("base");
    }
}
