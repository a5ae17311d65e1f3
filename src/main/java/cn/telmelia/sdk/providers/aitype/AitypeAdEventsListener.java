/*
 * Turns raw ad-view callbacks into ad events. It tracks whether the ad is showing and updates the
 * shared AdInteractionData: timestamps, impression count, accumulated show time and dismiss
 * reason. Every event goes to the AdEventListener; selected ones are also mapped onto the optional
 * AdListener. Click, dismiss and video callbacks are ignored unless an onImpression has put the
 * listener into the showing state. SHOWN is sent at most once per interaction-data object, and
 * only after an impression lasts longer than the ad's minimum impression time.
 */
package cn.telmelia.sdk.providers.aitype;

import cn.telmelia.sdk.events.enums.AdDismissReason;
import cn.telmelia.sdk.events.enums.AdEvent;
import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.events.listeners.AdEventListener;
import cn.telmelia.sdk.providers.models.Ad;
import cn.telmelia.sdk.providers.models.AdInteractionData;
import cn.telmelia.sdk.rendering.models.AdEventsListener;
import cn.telmelia.sdk.rendering.view.AdListener;

class AitypeAdEventsListener implements AdEventsListener {

    private final AdType adType;
    private final String requestTag;
    private final AdEventListener eventListener;
    private final AdListener listener;
    private final Ad ad;
    private final AdInteractionData interactionData;
    /**
     * Starts false and changes only through setIsShowing, so callbacks before the first
     * onImpression are dropped.
     */
    private boolean isShowing;

    AitypeAdEventsListener(AdType adType, String requestTag,
                           AdEventListener eventListener, Ad ad, AdInteractionData interactionData, AdListener listener) {
        this.eventListener = eventListener;
        this.ad = ad;
        this.interactionData = interactionData;
        this.adType = adType;
        this.requestTag = requestTag;
        this.listener = listener;
    }

    @Override
    public void onImpression(long lastImpressionStartTimestamp, long lastImpressionTimestamp) {
        // Timestamps are stored before the showing state changes, so they are already in place
        // when the transition updates the counters.
        updateTimestamps(lastImpressionStartTimestamp, lastImpressionTimestamp);
        setIsShowing(true);
        // The reported flag lives on the interaction data, not on this listener, so another
        // listener built with the same data object will not send SHOWN again.
        if (!interactionData.isHasReportedImpression()) {
            // For example, start 1000 and last 2500 gives 1500; that is reported when the minimum
            // is 1000 but not when it is 1500, because the comparison is strict.
            long impressionTime = lastImpressionTimestamp - lastImpressionStartTimestamp;
            long minImpressionTime = ad.getMinImpressionTime();
            if (impressionTime > minImpressionTime) {
                interactionData.setHasReportedImpression(true);
                onAdEvent(AdEvent.SHOWN);
            }
        }
    }

    @Override
    public void onAdViewClicked() {
        if (!isShowing) {
            return;
        }
        // A click also records a dismiss reason on the interaction data before the event is sent.
        interactionData.setDismissReason(AdDismissReason.AD_VIEW_CLICKED);
        onAdEvent(AdEvent.CLICKED);
    }

    @Override
    public void onDismissClicked() {
        if (!isShowing) {
            return;
        }
        interactionData.setDismissReason(AdDismissReason.DISMISS_BUTTON_CLICKED);
        onAdEvent(AdEvent.USER_DISMISSED_BY_CLOSE_BUTTON);
    }

    @Override
    public void onNoLongerVisible(long lastImpressionStartTimestamp, long lastImpressionTimestamp) {
        updateTimestamps(lastImpressionStartTimestamp, lastImpressionTimestamp);
        setIsShowing(false);
    }

    @Override
    public void onVideoCompleted() {
        if (!isShowing) {
            return;
        }
        onAdEvent(AdEvent.VIDEO_COMPLETED);
    }

    @Override
    public void onVideoRewarded() {
        if (!isShowing) {
            return;
        }
        onAdEvent(AdEvent.VIDEO_REWARDED);
    }

    private void updateTimestamps(long lastImpressionStartTimestamp, long lastImpressionTimestamp) {
        interactionData.setLastImpressionStartedTimestamp(lastImpressionStartTimestamp);
        interactionData.setLastImpressionTimestamp(lastImpressionTimestamp);
    }

    private void setIsShowing(boolean isShowing) {
        // Only real transitions act. Impression, impression, then hidden increments the counter
        // once, accumulates time once and sends one AD_BECAME_INVISIBLE.
        if (isShowing != this.isShowing) {
            this.isShowing = isShowing;
            if (isShowing) {
                interactionData.incrementImpressionCounter();
            } else {
                interactionData.accumulateTotalImpressionTime();
                onShowEnded();
            }
        }
    }

    private void onShowEnded() {
        onAdEvent(AdEvent.AD_BECAME_INVISIBLE);
    }

    private void onAdEvent(AdEvent event) {
        // The event listener is always notified first; the UI listener follows.
        eventListener.onAdEvent(adType, requestTag, event, ad, interactionData);
        notifyListener(event);
    }

    private void notifyListener(AdEvent event) {
        // The UI listener is optional. AD_BECAME_INVISIBLE and any other unmapped event reach only
        // the event listener.
        if (listener != null) {
            switch (event) {
                case USER_DISMISSED_BY_CLOSE_BUTTON:
                    listener.onAdClosed();
                    break;
                case SHOWN:
                    listener.onAdImpression();
                    break;
                case CLICKED:
                    listener.onAdOpened();
                    break;
                case VIDEO_REWARDED:
                    listener.onVideoRewarded();
                    break;
                case VIDEO_COMPLETED:
                    listener.onVideoCompleted();
                    break;
                default:
                    break;
            }

        }
    }
}
