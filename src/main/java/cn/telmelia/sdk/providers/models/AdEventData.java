/*
 * Bundles an event together with its ad type, request tag, ad and interaction data, so that all of
 * them travel as one immutable value.
 */
package cn.telmelia.sdk.providers.models;

import cn.telmelia.sdk.events.enums.AdEvent;
import cn.telmelia.sdk.events.enums.AdType;

/**
 * One ad event and what it concerns, queued as a single message.
 */
public class AdEventData {
    private final AdType adType;
    private final String requestTag;
    private final AdEvent event;
    private final Ad ad;
    private final AdInteractionData interactionData;

    /**
     * The interaction data is stored by reference, so later changes made to that object show
     * through getInteractionData.
     */
    public AdEventData(AdType adType, String requestTag, AdEvent event, Ad ad, AdInteractionData interactionData) {
        this.adType = adType;
        this.requestTag = requestTag;
        this.event = event;
        this.ad = ad;
        this.interactionData = interactionData;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getRequestTag() {
        return requestTag;
    }

    public AdEvent getEvent() {
        return event;
    }

    public Ad getAd() {
        return ad;
    }

    public AdInteractionData getInteractionData() {
        return interactionData;
    }
}
