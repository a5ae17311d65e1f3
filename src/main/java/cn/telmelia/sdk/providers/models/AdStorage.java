package cn.telmelia.sdk.providers.models;

import cn.telmelia.sdk.events.enums.AdType;

/**
 * Keeps ads under their type, placement and tag.
 */
public interface AdStorage {
    void storeAd(Ad ad, AdType adType, String placementId, String tag);

    Ad getAd(AdType adType, String placementId, String tag);
}
