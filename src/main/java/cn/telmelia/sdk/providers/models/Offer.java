/*
 * Holds one ad offer as parsed from a feed: its type, tracking URLs, display text, asset URLs and
 * optional VAST data. Most fields are fixed at construction; only the impression URL, the creative
 * URL and the VAST model change later. setVastModel can fill in the creative URL from the media
 * file the VAST model picked, and getOfferId derives an identifier from whichever id field is
 * present. equals and hashCode cover all fields except the VAST data and model.
 */
package cn.telmelia.sdk.providers.models;

import android.text.TextUtils;

import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.rendering.vast.model.VASTModel;

public class Offer {


    private final AdType adType;

    private String impressionUrl;

    private final String clickUrl;

    private final String callToActionText;

    private final String title;

    private final String description;

    private String creativeUrl;

    private final String iconUrl;

    private final String packageName;


    private final String creativeId;

    private final String offerId;

    /**
     * Raw VAST text; it takes no part in equals, hashCode or toString.
     */
    private final String vastData;

    /**
     * Set at most once, through setVastModel.
     */
    private VASTModel vastModel;


    public Offer(AdType adType,
                 String offerId,
                 String creativeId,
                 String creativeUrl,
                 String impressionUrl,
                 String clickUrl,
                 String title,
                 String description,
                 String callToActionText,
                 String iconUrl,
                 String vastData,
                 String packageName) {
        this.adType = adType;
        this.offerId = offerId;
        this.creativeId = creativeId;
        this.creativeUrl = creativeUrl;
        this.impressionUrl = impressionUrl;
        this.clickUrl = clickUrl;
        this.title = title;
        this.description = description;
        this.callToActionText = callToActionText;
        this.iconUrl = iconUrl;
        this.packageName = packageName;
        this.vastData = vastData;
    }

    public VASTModel getVastModel() {
        return vastModel;
    }

    /**
     * Only the first call has an effect, and later calls are ignored even with a different model.
     * The argument is dereferenced, so passing null throws. The picked media URL replaces the
     * creative URL only when the creative URL is null or empty. For example, an offer built with
     * creativeUrl "" takes the VAST media URL, while one built with a non-empty URL keeps its own.
     */
    public void setVastModel(VASTModel vastModel) {
        if (this.vastModel == null) {
            this.vastModel = vastModel;
            if (vastModel.getPickedMediaFileURL() != null) {
                setCreativeUrl(vastModel.getPickedMediaFileURL());
            }
        }
    }

    String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    String getImpressionUrl() {
        return impressionUrl;
    }

    public void setImpressionUrl(String impression) {
        this.impressionUrl = impression;
    }

    String getClickUrl() {
        return clickUrl;
    }

    String getTitle() {
        return title;
    }

    String getCallToActionText() {
        return callToActionText;
    }

    String getDescription() {
        return description;
    }

    /**
     * Falls back from offerId to creativeId to creativeUrl, testing for empty as well as null. For
     * example, offerId "" with creativeId "c1" gives "c1", and when both are empty the result is
     * creativeUrl, which may itself be null.
     */
    String getOfferId() {
        return TextUtils.isEmpty(offerId)?
                TextUtils.isEmpty(creativeId)? creativeUrl: creativeId
                : offerId;
    }

    String getCreativeId() {
        return creativeId;
    }

    public String getCreativeUrl() {
        return creativeUrl;
    }

    /**
     * Only fills a missing creative URL, so a value given to the constructor is never overwritten.
     */
    private void setCreativeUrl(String creativeUrl) {
        if (this.creativeUrl == null || TextUtils.isEmpty(this.creativeUrl))
            this.creativeUrl = creativeUrl;
    }


    public AdType getType() {
        return adType;
    }

    public String getVastData() {
        return vastData;
    }

    /**
     * adType is compared by identity as an enum constant, and clickUrl is dereferenced directly,
     * so clickUrl must be non-null here and adType must be non-null in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Offer offer = (Offer) o;

        if (adType != offer.adType) return false;
        if (impressionUrl != null ? !impressionUrl.equals(offer.impressionUrl) : offer.impressionUrl != null)
            return false;
        if (!clickUrl.equals(offer.clickUrl)) return false;
        if (callToActionText != null ? !callToActionText.equals(offer.callToActionText) : offer.callToActionText != null)
            return false;
        if (title != null ? !title.equals(offer.title) : offer.title != null) return false;
        if (description != null ? !description.equals(offer.description) : offer.description != null)
            return false;
        if (creativeUrl != null ? !creativeUrl.equals(offer.creativeUrl) : offer.creativeUrl != null)
            return false;
        if (iconUrl != null ? !iconUrl.equals(offer.iconUrl) : offer.iconUrl != null) return false;
        if (packageName != null ? !packageName.equals(offer.packageName) : offer.packageName != null)
            return false;
        if (creativeId != null ? !creativeId.equals(offer.creativeId) : offer.creativeId != null)
            return false;
        return offerId != null ? offerId.equals(offer.offerId) : offer.offerId == null;
    }

    /**
     * impressionUrl and creativeUrl can change after construction, and the hash changes with them.
     * An offer kept in a hash-based collection must not be changed through setImpressionUrl or
     * setVastModel.
     */
    @Override
    public int hashCode() {
        int result = adType.hashCode();
        result = 31 * result + (impressionUrl != null ? impressionUrl.hashCode() : 0);
        result = 31 * result + clickUrl.hashCode();
        result = 31 * result + (callToActionText != null ? callToActionText.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (creativeUrl != null ? creativeUrl.hashCode() : 0);
        result = 31 * result + (iconUrl != null ? iconUrl.hashCode() : 0);
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        result = 31 * result + (creativeId != null ? creativeId.hashCode() : 0);
        result = 31 * result + (offerId != null ? offerId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Offer{" +
                "adType=" + adType +
                ", impressionUrl='" + impressionUrl + '\'' +
                ", clickUrl='" + clickUrl + '\'' +
                ", callToActionText='" + callToActionText + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", creativeUrl='" + creativeUrl + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", creativeId='" + creativeId + '\'' +
                ", offerId='" + offerId + '\'' +
                '}';
    }
}
