/*
 * Turns an OfferRequest into the JSON bid request by passing its fields to the inherited
 * createAdRequestJson.
 */
package cn.telmelia.sdk.providers.aitype;

import cn.telmelia.sdk.providers.models.DeviceConfiguration;
import cn.telmelia.sdk.providers.models.FeedRequestBuilder;
import cn.telmelia.sdk.providers.models.OfferRequest;
import cn.telmelia.sdk.storage.model.LocalUserData;

import org.json.JSONObject;

public class AitypeFeedRequestBuilder extends AitypeDataBuilderBase implements FeedRequestBuilder<JSONObject> {
    @Override
    public JSONObject createFeedRequest(final OfferRequest offerRequest, final LocalUserData localUserData,
                                        final DeviceConfiguration deviceConfiguration) {
        // Any Throwable, such as a JSONException or a non-numeric publisher id, makes this return
        // null, so callers must handle a null request.
        try {
            return createAdRequestJson(offerRequest.getContext(), offerRequest.getAdRequest(),
                    offerRequest.getPublisherId(), offerRequest.getPlacementId(), offerRequest.getUserId(),
                    offerRequest.getAdType(), offerRequest.getRequestTag(), localUserData, deviceConfiguration);

        } catch (Throwable t) {
            return null;
        }
    }
}
