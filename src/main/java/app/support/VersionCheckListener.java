/*
 * Callback through which a version check reports its boolean result.
 */
package app.support;

public interface VersionCheckListener {
    void onResult(boolean result);
}
