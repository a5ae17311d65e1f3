/*
 * Parses a bid response into an Offer. It takes the first bid of the first seatbid, then reads
 * tracking URLs and creative data according to the requested ad type. Native offers parse the
 * bid's adm string as JSON and read assets by position. Video types keep adm as VAST data, and
 * interstitials and the remaining types keep adm as creativeUrl. Explicit checks and any caught
 * exception both make the method return null, and the other string fields default to "".
 */
package cn.telmelia.sdk.providers.aitype;

import android.content.Context;
import android.text.TextUtils;

import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.logs.Logger;
import cn.telmelia.sdk.providers.models.FeedResponseFactory;
import cn.telmelia.sdk.providers.models.Offer;
import cn.telmelia.sdk.providers.models.OfferRequest;
import cn.telmelia.sdk.utils.GraphicUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AitypeFeedResponseFactory implements FeedResponseFactory<JSONObject> {

    private static final String TAG = "AitypeFeedResponse";
    /**
     * Positions in the native adm assets array. The loop index is compared against them, so they
     * are not matched to asset ids.
     */
    private static final int ASSET_INDEX_CTA_TEXT = 0;
    private static final int ASSET_INDEX_TITLE_TEXT = 1;
    private static final int ASSET_INDEX_DESCRIPTION_TEXT = 4;
    private static final int ASSET_INDEX_BIG_IMAGE_URL = 2;
    private static final int ASSET_INDEX_ICON_URL = 3;

    @Override
    public Offer createAdFromOfferResponse(OfferRequest offerRequest, JSONObject jsonObject) {
        try {
            // optJSONArray and optJSONObject return null when a key or index is missing, so a
            // response without seatbid or bid throws NullPointerException on the next call. The
            // catch below turns that into a null offer. Any bids after the first are ignored.
            JSONArray seatbid = jsonObject.optJSONArray("seatbid");
            JSONObject seatbidObj = seatbid.optJSONObject(0);
            JSONArray bid = seatbidObj.optJSONArray("bid");
            JSONObject bidObj = bid.optJSONObject(0);
            String offerId = jsonObject.optString("id");
            String creativeId = bidObj.optString("id");
            String impressionUrl = "";
            String clickUrl = "";
            String title = "";
            String description = "";
            String ctaText = "";
            String iconUrl = "";
            String packageName = "";
            String creativeUrl = "";
            String vastData = "";
            // Non-native offers read tracking from bid.ext.eventsUrls. A missing ext or eventsUrls
            // object throws, and the catch below turns that into a null result.
            if (offerRequest.getAdType() != AdType.NATIVE) {
                JSONObject ext = bidObj.optJSONObject("ext");
                JSONObject eventUrls = ext.optJSONObject("eventsUrls");
                impressionUrl = eventUrls.optString("impression");
                clickUrl = eventUrls.optString("click");
            }

            if (offerRequest.getAdType() == AdType.NATIVE) {
                String admString = bidObj.optString("adm");
                if (TextUtils.isEmpty(admString)) {
                    Logger.e("got native ad offer with no creative data, offer=" + jsonObject.toString());
                    return null;
                }

                JSONObject adm;
                try {
                    adm = new JSONObject(admString);
                } catch (JSONException e) {
                    Logger.e("error creating adm json from native ad offer, offer=" + jsonObject.toString(), e);
                    return null;
                }

                // Native offers take tracking from adm instead, and use only the first impression
                // tracker, or none when adm has no tracker array.
                clickUrl = adm.optString("link");
                JSONArray impressionArr = adm.optJSONArray("imptrackers");
                impressionUrl = impressionArr != null ? impressionArr.optString(0) : "";
                JSONArray assets = adm.optJSONArray("assets");
                // Fewer than two assets rejects the offer. With two to four assets the later
                // fields stay "": for example, three assets fill the CTA, title and big image,
                // while the icon and description stay empty.
                if (assets == null || assets.length() < 2) {
                    Logger.e("got native ad offer with no assets data, offer=" + jsonObject.toString());
                    return null;
                }

                for (int i = 0; i < assets.length(); i++) {
                    JSONObject asset = assets.optJSONObject(i);

                    // Assets are matched by position, not by asset id: 0 CTA, 1 title, 2 big
                    // image, 3 icon, 4 description. Extra assets are logged and ignored. The big
                    // image URL is stored in the creativeUrl field.
                    switch (i) {
                        case ASSET_INDEX_CTA_TEXT:
                            ctaText = safeGetValue(asset, "data", "value");
                            break;

                        case ASSET_INDEX_TITLE_TEXT:
                            title = safeGetValue(asset, "title", "text");
                            break;

                        case ASSET_INDEX_BIG_IMAGE_URL:
                            creativeUrl = safeGetValue(asset, "image", "url");
                            break;

                        case ASSET_INDEX_ICON_URL:
                            iconUrl = safeGetValue(asset, "image", "url");
                            break;

                        case ASSET_INDEX_DESCRIPTION_TEXT:
                            description = safeGetValue(asset, "data", "value");
                            break;

                        default:
                            Logger.e("got native offer with invalid asset index, index=" + i + ", offer=" + jsonObject.toString());
                    }
                }
            } else if (offerRequest.getAdType() == AdType.INTERSTITIAL) {
                Context context = offerRequest.getContext();
                GraphicUtils.getDensityFactor(context);
                GraphicUtils.getScreenDimens(context);
                // adm is stored as creativeUrl without an emptiness check, and the impression and
                // click URLs read from ext are kept.
                creativeUrl = bidObj.optString("adm");
            } else if (AdType.VIDEO.equals(offerRequest.getAdType()) || AdType.REWARDED_VIDEO.equals(offerRequest.getAdType())) {
                // Video markup goes into vastData, and the impression URL from ext is cleared, so
                // only the click URL is kept for video offers.
                vastData = bidObj.optString("adm");
                impressionUrl = "";
            } else {
                // The remaining types, banners included, keep the markup in creativeUrl and are
                // dropped when it is empty.
                creativeUrl = bidObj.optString("adm");
                if (TextUtils.isEmpty(creativeUrl)) {
                    Logger.e("got offer with no creative data, offer=" + jsonObject.toString());
                    return null;
                }
            }
            // packageName is never filled from the response, so it is always "".
            return new Offer(offerRequest.getAdType(), offerId, creativeId, creativeUrl,
                    impressionUrl, clickUrl, title, description, ctaText, iconUrl, vastData, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Exception: " + e);
        }
        return null;
    }

    /**
     * Returns null, not an empty string, when the nested object is missing.
     */
    private String safeGetValue(JSONObject asset, String key, String innerKey) {
        // optString returns "" when the inner key is absent, so a missing outer object gives null
        // and a missing inner key gives "".
        JSONObject dataObj = asset.optJSONObject(key);
        return dataObj == null ? null : dataObj.optString(innerKey);
    }


}
