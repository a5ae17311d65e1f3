/*
 * Runs on the provider's background looper and does the slow work: fetching offers and passing ad
 * events to the service. AdsProvider queues work through sendFetchAdAsyncRequest and
 * notifyAdEvent. handleMessage unpacks each message and calls back into AdsProvider on this
 * thread, so fetches and events run one at a time in queue order.
 */
package cn.telmelia.sdk.providers;

import android.os.Looper;
import android.os.Message;

import cn.telmelia.sdk.events.enums.AdEvent;
import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.providers.models.Ad;
import cn.telmelia.sdk.providers.models.AdEventData;
import cn.telmelia.sdk.providers.models.AdInteractionData;
import cn.telmelia.sdk.providers.models.OfferRequest;

class AdProviderRequestHandler extends StaticInnerHandlerWrapper<AdsProvider> {
    private static final int MSG_FETCH_AD = 1;
    private static final int MSG_NOTIFY_AD_EVENT = 2;

    AdProviderRequestHandler(AdsProvider outerInstance, Looper looper) {
        super(outerInstance, looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        AdsProvider adsProvider = getOuterInstance();
        if (adsProvider != null) {
            switch (msg.what) {
                case MSG_FETCH_AD:
                    OfferRequest offerRequest = (OfferRequest) msg.obj;
                    adsProvider.fetchAd(offerRequest);
                    break;

                case MSG_NOTIFY_AD_EVENT:
                    AdEventData eventData = (AdEventData) msg.obj;
                    // The fields of AdEventData are passed with the ad before the event, which is
                    // the order handleAdEvent takes.
                    adsProvider.handleAdEvent(eventData.getAdType(), eventData.getRequestTag(), eventData.getAd(), eventData.getEvent(), eventData.getInteractionData());
                    break;
            }
        }
    }

    void sendFetchAdAsyncRequest(OfferRequest offerRequest) {
        // Drops any fetch still waiting in the queue, so only the newest queued request runs; a
        // fetch already running is not affected.
        removeMessages(MSG_FETCH_AD);
        sendMessage(obtainMessage(MSG_FETCH_AD, offerRequest));
    }

    /**
     * Removes pending fetches only, so queued events are still delivered.
     */
    public void cancelAll() {
        removeMessages(MSG_FETCH_AD);
    }

    void notifyAdEvent(AdType adType, String requestTag, AdEvent event, Ad ad, AdInteractionData interactionData) {
        // Events are never merged or dropped, because each call queues its own message.
        sendMessage(obtainMessage(MSG_NOTIFY_AD_EVENT, new AdEventData(adType, requestTag, event, ad, interactionData)));
    }
}
