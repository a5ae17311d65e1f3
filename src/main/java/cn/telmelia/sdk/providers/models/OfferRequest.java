/*
 * Bundles what is needed to fetch offers for one ad slot: the caller's context and ad request,
 * publisher and user ids, ad type, placement, a request tag, the result callback, requested
 * dimensions and an outside listener. All fields are final and set in the constructor with no
 * checks, so null values pass through unchanged.
 */
package cn.telmelia.sdk.providers.models;

import android.content.Context;

import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.rendering.view.AdListener;

public class OfferRequest {

    private final Context context;

    private final AdRequest adRequest;

    private final String publisherId;

    private final String userId;

    private final AdType adType;

    private final String placementId;

    private final String requestTag;

    private final AdRequestCallback adRequestCallback;

    /**
     * The array is stored and returned as the same reference, so a change made by any holder is
     * seen by all.
     */
    private final int[] requestDimens;

    private final AdListener externalListener;

    public OfferRequest(Context context, AdRequest adRequest, String publisherId,
                        String userId,
                        AdType adType, String placementId, String requestTag, AdRequestCallback callback,
                        int[] requestDimens,
                        AdListener externalListener
                        ) {
        this.context = context;
        this.adRequest = adRequest;
        this.publisherId = publisherId;
        this.userId = userId;
        this.adType = adType;
        this.placementId = placementId;
        this.requestTag = requestTag;
        this.adRequestCallback = callback;
        this.requestDimens = requestDimens;
        this.externalListener = externalListener;

    }


    public String getPlacementId() {
        return placementId;
    }

    public String getUserId() {
        return userId;
    }

    public String getRequestTag() {
        return requestTag;
    }

    /**
     * Package-private, so only classes in this package can reach the callback.
     */
    AdRequestCallback getAdRequestCallback() {
        return adRequestCallback;
    }

    public Context getContext() {
        return context;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public AdType getAdType() {
        return adType;
    }

    public int[] getRequestDimens() {
        return requestDimens;
    }

    public AdListener getExternalListener() {
        return externalListener;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }
}
