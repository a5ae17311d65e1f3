package cn.telmelia.sdk.providers.models;

import cn.telmelia.sdk.storage.model.LocalUserData;

/**
 * Builds the body of an offer request.
 */
public interface FeedRequestBuilder<T> {
    T createFeedRequest(OfferRequest offerRequest, LocalUserData localUserData, DeviceConfiguration deviceConfiguration);
}
