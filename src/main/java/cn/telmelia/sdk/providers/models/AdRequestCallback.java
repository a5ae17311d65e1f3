package cn.telmelia.sdk.providers.models;

import cn.telmelia.sdk.rendering.models.AdEventsListener;

/**
 * Receives the result of an ad request. onAdReady returns false to reject the ad.
 */
public interface AdRequestCallback {
    boolean onAdReady(Ad ad, AdEventsListener adEventsListener);

    void onError(int errorCode);
}
