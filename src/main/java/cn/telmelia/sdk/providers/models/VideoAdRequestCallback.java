/*
 * Callback telling whether a video ad is ready or failed with an error code.
 */
package cn.telmelia.sdk.providers.models;

public interface VideoAdRequestCallback {
    int ERROR_IO_EXCEPTION = 1;
    void onAdReady();
    void onError(int errorCode);
}
