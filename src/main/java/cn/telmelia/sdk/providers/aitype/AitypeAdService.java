/*
 * Implements the ad service on top of the Aitype request builder, HTTP service, response factory
 * and event data factory. One in-memory MemoryStorage serves as both the ad cache and the
 * interaction-data store. fetchOffer builds a request JSON, sends it, parses the reply and reports
 * the offer, or null, to the callback on the calling thread. Cached ads are checked for age and
 * accumulated show time when read, and are dismissed once either limit is passed. handleAdEvent
 * stores created ads, opens click URLs and reports impressions. Interaction data is created lazily
 * for each ad and shared with the view listeners created here.
 */
package cn.telmelia.sdk.providers.aitype;

import android.content.Context;

import cn.telmelia.sdk.events.enums.AdDismissReason;
import cn.telmelia.sdk.events.enums.AdEvent;
import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.logs.Logger;
import cn.telmelia.sdk.providers.AdsProvider;
import cn.telmelia.sdk.providers.models.Ad;
import cn.telmelia.sdk.providers.models.AdDataStorage;
import cn.telmelia.sdk.providers.models.AdEventDataFactory;
import cn.telmelia.sdk.providers.models.AdInteractionData;
import cn.telmelia.sdk.providers.models.AdService;
import cn.telmelia.sdk.providers.models.AdStorage;
import cn.telmelia.sdk.providers.models.DeviceConfiguration;
import cn.telmelia.sdk.providers.models.DownloadedInputStream;
import cn.telmelia.sdk.providers.models.FeedRequestBuilder;
import cn.telmelia.sdk.providers.models.FeedResponseFactory;
import cn.telmelia.sdk.providers.models.Offer;
import cn.telmelia.sdk.providers.models.OfferRequest;
import cn.telmelia.sdk.providers.models.ProviderHTTPService;
import cn.telmelia.sdk.rendering.models.AdEventsListener;
import cn.telmelia.sdk.rendering.view.AdListener;
import cn.telmelia.sdk.storage.model.LocalUserData;
import cn.telmelia.sdk.utils.GooglePlayUtils;
import cn.telmelia.sdk.utils.StringUtils;

import org.json.JSONObject;

public class AitypeAdService implements AdService {

    private final Context context;
    private final AdDataStorage adDataStorage;
    private final LocalUserData localUserData;
    private final DeviceConfiguration deviceConfiguration;
    private final ProviderHTTPService<JSONObject, JSONObject> httpService;
    private final FeedResponseFactory<JSONObject> feedResponseFactory;
    private final FeedRequestBuilder<JSONObject> feedRequestBuilder;
    private final AdEventDataFactory<JSONObject> eventDataFactory;
    private final AdStorage adStorage;

    public AitypeAdService(Context context, LocalUserData localUserData, DeviceConfiguration deviceConfiguration) {
        this.httpService = new AitypeHTTPService();
        this.feedResponseFactory = new AitypeFeedResponseFactory();
        this.feedRequestBuilder = new AitypeFeedRequestBuilder();
        this.eventDataFactory = new AitypeAdEventDataFactory();
        this.context = context;
        // A single instance sits behind both interfaces, so cached ads and their interaction data
        // live in the same store.
        MemoryStorage adAndInteractionTrackingCache = new MemoryStorage();
        this.adStorage = adAndInteractionTrackingCache;
        this.adDataStorage = adAndInteractionTrackingCache;
        this.localUserData = localUserData;
        this.deviceConfiguration = deviceConfiguration;
    }

    @Override
    public void fetchOffer(OfferRequest offerRequest, OfferRequestCallback callback) {
        requestOffer(offerRequest, callback);
    }

    /**
     * Each step runs only if the previous one produced a non-null value. When no step throws, the
     * callback runs exactly once, with null after any failed step.
     */
    private void requestOffer(OfferRequest offerRequest, OfferRequestCallback callback) {
        Offer offer = null;
        JSONObject response = null;
        JSONObject adRequestJson =
                feedRequestBuilder.createFeedRequest(offerRequest, localUserData, deviceConfiguration);
        if (adRequestJson != null) {
            response = httpService.getFeedResponse(offerRequest,
                    adRequestJson);
        }
        if (response != null) {
            offer = feedResponseFactory.createAdFromOfferResponse(offerRequest, response);
        }
        callback.onOfferRequestFinished(offer);
    }

    @Override
    public void handleAdEvent(AdEvent event,
                              String publisherId,
                              String placementId,
                              String tag,
                              AdType adType,
                              Ad ad,
                              AdInteractionData interactionData) {
        // A null ad is ignored for every event type.
        if (ad == null) {
            return;
        }
        // The checks are independent. Only CREATED, CLICKED and SHOWN cause an action; any other
        // event, including DISMISSED, returns without effect.
        if (AdEvent.CREATED == event) {
            adStorage.storeAd(ad, adType, placementId, tag);
        }
        if (AdEvent.CLICKED == event) {
            onAdClick(ad);
        }
        if (AdEvent.SHOWN == event) {
            String url = ad.getImpressionUrl();
            // An impression is reported only when the ad has a valid impression URL. The HTTP
            // service receives the whole ad, not just the URL.
            if (StringUtils.stringIsValid(url)) {
                if (url != null) {
                    httpService.reportAdEvent(event, ad);
                } else {
                    Logger.e("onHandleAdEvent,  event is SHOW, url is null , can not send impression to server.");
                }
            }

        }
    }

    @Override
    public Ad getCachedAd(String publisherId, String placementId, String tag, AdType adType) {
        Ad cachedAd = adStorage.getAd(adType, placementId, tag);
        if (cachedAd != null) {
            // Example: fetched at 10,000 ms with a max cache time of 60,000 ms. At 75,000 ms the
            // age of 65,000 exceeds the limit, so the ad is dismissed and null returned. At
            // exactly 70,000 ms it is still returned.
            if (System.currentTimeMillis() - cachedAd.getFetchedTimestamp() > cachedAd.getMaxCacheTime()) {
                dismissCachedAd(publisherId, placementId, tag, adType, cachedAd,
                        AdDismissReason.AD_MAX_CACHE_TIME_EXPIRED);
                return null;
            }
            // The store is read directly here, so checking an ad does not create interaction data
            // for it; without data, no show-time limit applies.
            AdInteractionData interactionData = adDataStorage.getAdInteractionData(cachedAd);
            if (interactionData != null &&
                    interactionData.getAccumulatedImpressionTime() > cachedAd.getMaxShowTime()) {
                dismissCachedAd(publisherId, placementId, tag, adType, cachedAd,
                        AdDismissReason.AD_MAX_IMPRESSION_TIME_EXPIRED);
                return null;
            }
        }
        return cachedAd;
    }

    private void dismissCachedAd(
            String publisherId,
            String placementId,
            String tag,
            AdType adType,
            Ad ad,
            AdDismissReason dismissReason) {
        // This creates the interaction data if the ad has none, so the dismiss reason always has
        // somewhere to be recorded.
        AdInteractionData interactionData = getAdInteractionData(ad);
        interactionData.setDismissReason(dismissReason);
        handleAdEvent(AdEvent.DISMISSED, publisherId, placementId, tag, adType, ad, interactionData);
    }

    @Override
    public AdEventsListener createAdViewListener(AdType adType, String requestTag,
                                                 AdsProvider provider, Ad ad, AdListener listener) {
        // The provider serves as the AdEventListener. The listener gets the interaction data kept
        // in the store for this ad, so the show time it accumulates is what getCachedAd later
        // compares with the maximum.
        return new AitypeAdEventsListener(
                adType,
                requestTag,
                provider,
                ad,
                getAdInteractionData(ad),
                listener
        );
    }

    @Override
    public AdInteractionData getAdInteractionData(Ad ad) {
        AdInteractionData adInteractionData = adDataStorage.getAdInteractionData(ad);
        // Created on first request and stored, so later calls for the same ad return the stored
        // object.
        if (adInteractionData == null) {
            adInteractionData = new AdInteractionData();
            adDataStorage.storeAdInteractionData(ad, adInteractionData);
        }
        return adInteractionData;
    }

    @Override
    public DownloadedInputStream download(String adMarkup) {
        // Delegates straight to the HTTP service.
        return httpService.download(adMarkup);
    }

    private void onAdClick(Ad ad) {
        String url = ad.getClickUrl();
        // Without a valid click URL, a click opens nothing.
        if (StringUtils.stringIsValid(url)) {
            GooglePlayUtils.openBrowserForURL(context, url);
        }
    }

    /**
     * fetchOffer invokes this on the same thread that called it, passing null when no offer was
     * produced.
     */
    public interface OfferRequestCallback {
        void onOfferRequestFinished(Offer offer);
    }
}
