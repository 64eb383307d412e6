/*
 * Receives the result of an operation: success, failure, or an error with an int code.
 */
package app.core;

public interface ResultCallback {

    public void onSuccess();

    public void onFailure();

    public void onError(int code);
}
