/*
 * Carries one request's placement, optional size and content type, plus a random UUID made when
 * the object is built, so two requests for the same placement still get different ids.
 */
package cn.telmelia.sdk.providers.models;

import cn.telmelia.sdk.events.enums.AdContentType;
import cn.telmelia.sdk.providers.AdSize;

import java.util.UUID;

/**
 * One ad request for a placement. Its id becomes the bid request's id.
 */
public class AdRequest {
    private final String id = UUID.randomUUID().toString();
    private final String placementId;
    private final AdSize adSize;
    private final AdContentType adContentType;

    public AdRequest(String placementId) {
        // Size stays null on this path, so readers of getAdSize must allow for no size; the
        // content type defaults to ALL.
        this(placementId, null, AdContentType.ALL);
    }

    public AdRequest(String placementId, AdSize adSize, AdContentType adContentType) {
        this.placementId = placementId;
        this.adSize = adSize;
        this.adContentType = adContentType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public AdContentType getAdContentType() {
        return adContentType;
    }

    public String getId() {
        return id;
    }
}
