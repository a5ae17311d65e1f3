package cn.telmelia.sdk.providers.models;

/**
 * Turns an offer response into an Offer, or null.
 */
public interface FeedResponseFactory<T> {
    Offer createAdFromOfferResponse(OfferRequest offerRequest, T response);
}
