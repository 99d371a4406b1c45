/*
 * Declares a generic one-method callback that passes a single result on to its receiver.
 */
package app.support;

/**
 * Receives one result, such as the button constant that a confirm dialog reports.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
