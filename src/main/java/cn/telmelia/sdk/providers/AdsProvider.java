/*
 * Runs one placement's ad requests from request to delivery. handleAdRequest either serves a
 * cached ad at once or builds an OfferRequest, arms a timeout on the main-thread handler and
 * queues the fetch on a background handler. createAd turns the fetched offer into an Ad and may
 * download creatives; video offers pass through VASTController first. onAdResponse then reports
 * the outcome as an event and hands the result to the main thread, where the stored callback and
 * listener are told.
 */
package cn.telmelia.sdk.providers;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import cn.telmelia.sdk.events.enums.AdEvent;
import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.events.listeners.AdEventListener;
import cn.telmelia.sdk.logs.Logger;
import cn.telmelia.sdk.providers.aitype.AitypeAdService;
import cn.telmelia.sdk.providers.models.Ad;
import cn.telmelia.sdk.providers.models.AdInteractionData;
import cn.telmelia.sdk.providers.models.AdRequest;
import cn.telmelia.sdk.providers.models.AdRequestCallback;
import cn.telmelia.sdk.providers.models.AdService;
import cn.telmelia.sdk.providers.models.FetchAdResult;
import cn.telmelia.sdk.providers.models.NativeAdProvider;
import cn.telmelia.sdk.providers.models.Offer;
import cn.telmelia.sdk.providers.models.OfferRequest;
import cn.telmelia.sdk.providers.models.WebViewAd;
import cn.telmelia.sdk.rendering.vast.VASTController;
import cn.telmelia.sdk.rendering.view.AdListener;
import cn.telmelia.sdk.utils.GraphicUtils;

import java.io.File;
import java.util.List;

public class AdsProvider implements AdEventListener, VASTController.VASTControllerListener {

    /**
     * Banner size before scaling: createAdDimensions scales it for the request, while the banner
     * WebViewAd receives 320 and 50 unchanged.
     */
    private static final int BANNER_WIDTH_PIXELS = 320;
    private static final int BANNER_HEIGHT_PIXELS = 50;
    /**
     * Passed as width and height for interstitial and video ads in place of a fixed size.
     */
    private static final int INTERSTITIAL_WIDTH_PIXELS = -1;
    private static final int INTERSTITIAL_HEIGHT_PIXELS = -1;

    private final String publisherId;

    private final String placementId;

    /**
     * Always empty, and sent in every OfferRequest.
     */
    private final String userId = "";

    private final AdService adService;

    /**
     * The main-looper handler covers timeouts and result delivery. The background handler runs
     * fetches and event reporting on this provider's own HandlerThread.
     */
    private final AdProviderHandler mainThreadHandler;
    private final AdProviderRequestHandler backgroundThreadHandler;

    private final AdResourceCache adResourceCache;


    /**
     * Both fields are overwritten by every handleAdRequest and read by later callbacks. So a
     * result that arrives after a newer request goes to the newer request's callback and listener.
     */
    private AdRequestCallback _adRequestCallback;
    private AdListener _externalListener;

    AdsProvider(String publisherId, String placementId, AdService adService) {
        this.publisherId = publisherId;
        this.placementId = placementId;
        this.adService = adService;
        this.mainThreadHandler = new AdProviderHandler(this, Looper.getMainLooper());
        HandlerThread handlerThread = new HandlerThread(placementId + " provider request thread");
        // The thread must be started first, because getLooper returns null for an unstarted
        // HandlerThread and otherwise waits until its looper exists.
        handlerThread.start();
        this.backgroundThreadHandler = new AdProviderRequestHandler(this, handlerThread.getLooper());
        this.adResourceCache = new AdResourceCache(adService);
    }

    /**
     * Entry point for ad fetch request management.
     */
    public void handleAdRequest(Context context, AdType adType, AdRequest adRequest, AdRequestCallback adRequestCallback, String requestTag,AdListener listener) {
        // Stored before the cache lookup because onAdReady and onAdLoadingError read these fields
        // on both paths.
        _adRequestCallback = adRequestCallback;
        _externalListener = listener;

        //检查广告缓存情况
        Ad ad = adService.getCachedAd(publisherId, placementId, requestTag, adType);
        if (ad != null) {//拿到缓存的广告 直接展示
            // The cached path reports its event and delivers the ad on the caller's thread, with
            // no timeout armed.
            onAdEvent(adType, requestTag, AdEvent.AD_RESPONSE_CACHED_AD, ad, adService.getAdInteractionData(ad));
            onAdReady(adType, requestTag, ad);
        } else {
            fetchAd(context, adType, adRequest, requestTag);//去服务器请求广告
        }

    }

    /**
     * Delivers an ad. The callback receives it together with a view listener from the AdService
     * that reports back to this provider, and a true return triggers onAdLoaded. A null ad or a
     * false return ends in onAdLoadingError, so the listener hears either loaded or failed.
     */
    private void onAdReady(AdType adType, String requestTag, Ad ad) {
        if (ad == null) {
            Logger.e("onAdReady called with null ad, type=" + adType, new Exception());
            onAdLoadingError();
        } else if (_adRequestCallback.onAdReady(ad, adService.createAdViewListener(adType, requestTag, this, ad,_externalListener))) {//广告加载完成
            _externalListener.onAdLoaded();
        } else {
            Logger.e("onAdReady rejected by callback, ad=" + ad, new Exception());
            onAdLoadingError();
        }
    }

    private void fetchAd(Context context, AdType adType, AdRequest adRequest, String requestTag) {
        int[] adDimens = createAdDimensions(context, adType);
        final OfferRequest offerRequest = new OfferRequest(context, adRequest, publisherId, userId, adType, placementId, requestTag, _adRequestCallback, adDimens,_externalListener);

        // The timeout is armed before the fetch is queued, so the 60 seconds count from here and
        // include any wait behind earlier work.
        mainThreadHandler.onCalledFetch(offerRequest);
        backgroundThreadHandler.sendFetchAdAsyncRequest(offerRequest);
    }

    private int[] createAdDimensions(Context context, AdType adType) {
        // Interstitials get the screen size, banners get scaled 320 by 50, and native and video
        // types get null.
        int[] adDimens = null;
        if (adType == AdType.INTERSTITIAL) {
            adDimens = GraphicUtils.getScreenDimens(context);
        } else if (adType == AdType.BANNER) {
            adDimens = new int[]{GraphicUtils.getScaledPixels(context, BANNER_WIDTH_PIXELS), GraphicUtils.getScaledPixels(context, BANNER_HEIGHT_PIXELS)};
        }
        return adDimens;
    }

    /**
     * Called on the background thread. A null offer fails at once. Video and rewarded video offers
     * go first to VASTController, which answers through vastReady or vastError, and other offers
     * go straight to onAdResponse.
     */
    void fetchAd(final OfferRequest offerRequest) {
        adService.fetchOffer(offerRequest, new AitypeAdService.OfferRequestCallback() {
            @Override
            public void onOfferRequestFinished(Offer offer) {
                if (offer == null) {
                    Logger.e("offer is null - ad fetch failed");
                    onAdResponse(null, offerRequest);
                } else if (AdType.VIDEO.equals(offerRequest.getAdType()) || AdType.REWARDED_VIDEO.equals(offerRequest.getAdType())) {
                    VASTController controller = new VASTController(offerRequest.getContext(), offer, offerRequest, AdsProvider.this);
                    controller.loadVideoWithData(offer.getVastData());
                } else {
                    onAdResponse(offer, offerRequest);
                }
            }
        });
    }


    /**
     * Reached from a fetch result, from vastReady, or from the main-thread timeout with a null
     * offer. Interaction data is looked up only for a created ad. onFetchDone then cancels the
     * timeout and posts the result for notifyAdRequestListener.
     */
    void onAdResponse(Offer offer, OfferRequest offerRequest) {
        final Ad ad = createAd(offer, offerRequest);

        AdEvent event;
        AdInteractionData interactionData;

        if (ad == null) {
            event = AdEvent.AD_CREATION_FAILED;
            interactionData = null;
        } else {
            event = AdEvent.CREATED;
            interactionData = adService.getAdInteractionData(ad);
        }
        onAdEvent(offerRequest.getAdType(), offerRequest.getRequestTag(), event, ad, interactionData);
        mainThreadHandler.onFetchDone(new FetchAdResult(offerRequest.getAdType(), offerRequest.getRequestTag(), ad, offerRequest,_externalListener));
    }


    private Ad createAd(Offer offer, final OfferRequest offerRequest) {
        if (offer == null) {
            return null;
        }

        // An offer passes when it is native or has a creative URL; for example, a banner whose
        // creative URL is empty gives null.
        if (offer.getType() == AdType.NATIVE || !TextUtils.isEmpty(offer.getCreativeUrl())) {
        } else {
            Logger.e("ad response error, got ad with no creative url, offer=" + offer);
            return null;
        }

        File adContentFile = null;
        File iconImageFile = null;

        // Only video, rewarded video and native offers download their creative and icon into the
        // cache. A native ad may lack its creative file, but the video types may not, so a failed
        // download gives null for them. Banner and interstitial ads get no files.
        if (AdType.VIDEO.equals(offer.getType()) || AdType.REWARDED_VIDEO.equals(offer.getType()) || offer.getType() == AdType.NATIVE) {
            final String resourceUrl = offer.getCreativeUrl();
            adContentFile = TextUtils.isEmpty(resourceUrl) ? null : adResourceCache.fetchCreative(offerRequest.getContext(), offer, resourceUrl);

            final String iconUrl = offer.getIconUrl();
            iconImageFile = TextUtils.isEmpty(iconUrl) ? null : adResourceCache.fetchCreative(offerRequest.getContext(), offer, iconUrl);

            if (offer.getType() != AdType.NATIVE && adContentFile == null) {
                Logger.e("creative download failed, offer=" + offer);
                return null;
            }
        }

        //创建不同类型的广告数据
        boolean badOffer = false;
        Ad ad = null;
        // Interstitial, video and rewarded video share one WebViewAd form with -1 dimensions. For
        // interstitials both files are null, since nothing was downloaded above.
        switch (offer.getType()) {
            case BANNER:
                ad = new WebViewAd(getPlacementId(), offer, BANNER_WIDTH_PIXELS, BANNER_HEIGHT_PIXELS, null, null);
                break;
            case NATIVE:
                ad = new NativeAdProvider(getPlacementId(), offer, adContentFile, iconImageFile);
                break;
            case INTERSTITIAL:
            case VIDEO:
            case REWARDED_VIDEO:
                ad = new WebViewAd(getPlacementId(), offer, INTERSTITIAL_WIDTH_PIXELS, INTERSTITIAL_HEIGHT_PIXELS, adContentFile, iconImageFile);
                break;
            default:
                badOffer = true;
        }

        // A type with no case above is logged and produces no ad.
        if (badOffer) {
            Logger.e("offer type " + offer.getType() + " is not supported, ignoring offer=" + offer);
            return null;
        }
        return ad;
    }


    /**
     * Runs on the main looper after onFetchDone. A null ad, whether from a failed fetch or the
     * timeout, becomes a load error.
     */
    void notifyAdRequestListener(FetchAdResult fetchAdResult) {
        final Ad ad = fetchAdResult.getAd();
        Logger.i("got ad result, result=" + ad);
        if (ad == null) {
            onAdLoadingError();
        } else {
            onAdReady(fetchAdResult.getAdType(), fetchAdResult.getRequestTag(), ad);
        }
    }

    private void onAdLoadingError() {
        // Both the callback and the listener get code 3.
        _adRequestCallback.onError(3);
        _externalListener.onAdFailedToLoad(3);
    }

    /**
     * Every event goes through the background queue, including those from view listeners built in
     * onAdReady, so the AdService sees them one at a time in posting order.
     */
    @Override
    public void onAdEvent(AdType adType, String requestTag, AdEvent event, Ad ad, AdInteractionData interactionData) {
        backgroundThreadHandler.notifyAdEvent(adType, requestTag, event, ad, interactionData);
    }

    /**
     * Invoked by the background handler for each queued event.
     */
    void handleAdEvent(AdType adType, String requestTag, Ad ad, AdEvent event, AdInteractionData interactionData) {
        adService.handleAdEvent(event, publisherId, placementId, requestTag, adType, ad, interactionData);
    }

    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void vastReady(Offer offer, OfferRequest offerRequest) {
        // When the VAST data lists impressions, the first one becomes the offer's impression URL.
        // The offer then takes the same path as non-video offers.
        List<String> impressions = offer.getVastModel().getImpressions();
        if (impressions != null && !impressions.isEmpty()) {
            offer.setImpressionUrl(impressions.get(0));
        }
        onAdResponse(offer, offerRequest);
    }

    @Override
    public void vastError(int errorCode) {
        // The received errorCode is not used: the callback gets 4 and the listener gets 3.
        _adRequestCallback.onError(4);
        _externalListener.onAdFailedToLoad(3);
    }

}
