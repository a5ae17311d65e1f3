/*
 * Implements the ad report factory for JSONObject reports. It declares key names for report fields
 * such as offer package, ad type, creative id, impression counts and durations, dismiss reason,
 * and nested ad and interaction data. createAdReport returns null whatever arguments it receives,
 * so none of these keys are written by the code shown.
 */
package cn.telmelia.sdk.providers.aitype;

import android.content.Context;

import cn.telmelia.sdk.events.enums.AdEvent;
import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.providers.models.Ad;
import cn.telmelia.sdk.providers.models.AdEventDataFactory;
import cn.telmelia.sdk.providers.models.AdInteractionData;
import cn.telmelia.sdk.providers.models.DeviceConfiguration;
import cn.telmelia.sdk.storage.model.LocalUserData;

import org.json.JSONObject;

class AitypeAdEventDataFactory extends AitypeDataBuilderBase implements AdEventDataFactory<JSONObject> {

    private static final String TAG = "AitypeAdEventDataFctr";
    /**
     * Keys for the report's JSON fields; the impression duration values are in milliseconds, as
     * their names state.
     */
    private static final String OFFER_PACKAGE_NAME = "offer_package_name";
    private static final String AD_TYPE = "ad_type";
    private static final String AD_CREATIVE_ID = "ad_creative_id";
    private static final String AD_WAS_EVER_SHOWN = "ad_was_ever_shown";
    private static final String AD_CLOSED_BY_DISMISS_BUTTON = "ad_closed_by_dismiss_button";
    private static final String AD_IMPRESSION_COUNT = "ad_impression_count";
    private static final String AD_LAST_IMPRESSION_DURATION_MILLIS = "ad_last_impression_duration_millis";
    private static final String AD_TOTAL_IMPRESSION_DURATION_MILLIS = "ad_total_impression_duration_millis";
    private static final String AD_DISMISS_REASON = "ad_dismiss_reason";
    private static final String AD_DATA = "ad_data";
    private static final String INTERACTION_DATA = "interaction_data";

    @Override
    public JSONObject createAdReport(Context context, AdEvent event, String publisherId, String placementId,
                                     String tag, AdType adType, Ad ad, AdInteractionData interactionData,
                                     LocalUserData localUserData, DeviceConfiguration config) {
       // Returns null for every event, ad and configuration passed in.
       return null;
    }
}
