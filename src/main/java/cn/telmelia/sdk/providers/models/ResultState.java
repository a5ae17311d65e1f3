/*
 * Callback reporting whether an operation succeeded or failed with a message.
 */
package cn.telmelia.sdk.providers.models;

public interface ResultState {
    void onSuccess();
    void onError(String errorMessage);
}
