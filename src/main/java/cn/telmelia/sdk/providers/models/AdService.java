/*
 * Declares the service behind ad loading: an offer fetch that answers through a callback, event
 * handling and a cache lookup keyed by publisher, placement, tag and ad type, listener creation
 * for a shown ad, and a download that returns a body with its size.
 */
package cn.telmelia.sdk.providers.models;

import cn.telmelia.sdk.events.enums.AdEvent;
import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.providers.AdsProvider;
import cn.telmelia.sdk.providers.aitype.AitypeAdService;
import cn.telmelia.sdk.rendering.models.AdEventsListener;
import cn.telmelia.sdk.rendering.view.AdListener;

/**
 * Fetches offers, keeps ads and their interaction data, and handles ad events.
 */
public interface AdService {
    void fetchOffer(OfferRequest offerRequest, AitypeAdService.OfferRequestCallback callback);

    void handleAdEvent(AdEvent event, String publisherId, String placementId, String tag, AdType adType,
                       Ad ad, AdInteractionData interactionData);

    /**
     * Takes the same four keys as handleAdEvent, without the ad and its interaction data.
     */
    Ad getCachedAd(String publisherId, String placementId, String tag, AdType adType);

    AdEventsListener createAdViewListener(AdType adType, String requestTag, AdsProvider provider, Ad ad,
                                          AdListener listener);

    AdInteractionData getAdInteractionData(Ad ad);

    DownloadedInputStream download(String url);
}
