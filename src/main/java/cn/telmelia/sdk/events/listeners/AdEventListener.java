/*
 * Defines the single callback through which ad events reach a listener, along with type, request
 * tag, ad and interaction data.
 */
package cn.telmelia.sdk.events.listeners;

import cn.telmelia.sdk.events.enums.AdEvent;
import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.providers.models.Ad;
import cn.telmelia.sdk.providers.models.AdInteractionData;

public interface AdEventListener {
    void onAdEvent(AdType adType, String requestTag, AdEvent event, Ad ad, AdInteractionData adInteractionData);
}
