package cn.telmelia.sdk.providers.models;

import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.rendering.view.AdListener;

/**
 * The result of one fetch, posted to the main thread. The ad is null when the fetch failed.
 */
public class FetchAdResult {
    private final AdType adType;
    private final String requestTag;
    private final Ad ad;
    private final OfferRequest offerRequest;
    private final AdListener externalListener;

    public FetchAdResult(AdType adType, String requestTag, Ad ad, OfferRequest offerRequest, AdListener externalListener) {
        this.adType = adType;
        this.requestTag = requestTag;
        this.ad = ad;
        this.offerRequest = offerRequest;
        this.externalListener = externalListener;
    }

    public Ad getAd() {
        return ad;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getRequestTag() {
        return requestTag;
    }
}
