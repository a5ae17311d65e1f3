/*
 * Declares a factory for event reports, with the report type T left to each implementation.
 */
package cn.telmelia.sdk.providers.models;

import android.content.Context;

import cn.telmelia.sdk.events.enums.AdEvent;
import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.storage.model.LocalUserData;

/**
 * Builds the report of an ad event.
 */
public interface AdEventDataFactory<T> {
    /**
     * Gets everything needed for one report in a single call: the event, the ids, the ad with its
     * interaction data, the user data and the device configuration.
     */
    T createAdReport(Context context, AdEvent event, String publisherId, String placementId, String tag,
                     AdType adType, Ad ad, AdInteractionData interactionData, LocalUserData localUserData,
                     DeviceConfiguration config);
}
