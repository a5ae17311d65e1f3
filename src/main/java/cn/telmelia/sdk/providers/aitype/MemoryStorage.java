package cn.telmelia.sdk.providers.aitype;

import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.providers.models.Ad;
import cn.telmelia.sdk.providers.models.AdDataStorage;
import cn.telmelia.sdk.providers.models.AdInteractionData;
import cn.telmelia.sdk.providers.models.AdStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps ads under (type, placement, tag) and interaction records per ad, in memory only. Ads are
 * stored on the provider's thread and read on the main thread.
 */
class MemoryStorage implements AdStorage, AdDataStorage {
    private final Map<String, Ad> ads = new HashMap<>();
    private final Map<Ad, AdInteractionData> interactionData = new HashMap<>();

    @Override
    public synchronized void storeAd(Ad ad, AdType adType, String placementId, String tag) {
        ads.put(key(adType, placementId, tag), ad);
    }

    @Override
    public synchronized Ad getAd(AdType adType, String placementId, String tag) {
        return ads.get(key(adType, placementId, tag));
    }

    @Override
    public synchronized AdInteractionData getAdInteractionData(Ad ad) {
        return interactionData.get(ad);
    }

    @Override
    public synchronized void storeAdInteractionData(Ad ad, AdInteractionData data) {
        interactionData.put(ad, data);
    }

    private static String key(AdType adType, String placementId, String tag) {
        return adType + "/" + placementId + "/" + tag;
    }
}
