/*
 * Holds one ad's offer, its type and placement, and its downloaded files. The content, VAST model,
 * impression URL and click URL all delegate to the offer. The three time limits are static, so
 * they are the same for every ad. Subclasses supply the minimum width and height for a given
 * context.
 */
package cn.telmelia.sdk.providers.models;

import android.content.Context;

import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.rendering.vast.model.VASTModel;
import cn.telmelia.sdk.utils.Constants;

import java.io.File;

/**
 * An ad built from an offer, with its downloaded files. The fetched timestamp is taken when the ad
 * is made; the cache and impression times are fixed.
 */
public abstract class Ad {
    private static final long MIN_IMPRESSION_TIME = Constants.MSEC_PER_SEC;
    /**
     * Built from the Constants units; being static, these values are shared by every ad, and the
     * getters below just return them.
     */
    private static final long MAX_CACHE_TIME = 30 * Constants.MSEC_PER_MINUTE;
    private static final long MAX_SHOW_TIME = Constants.MSEC_PER_MINUTE;

    private final String placementId;
    private final AdType type;
    private final Offer offer;
    private final File bigImageFile;
    private final File iconFile;
    /**
     * Set from the wall clock in the constructor, so it marks when this object was built.
     */
    private final long fetchedTimestamp;

    public Ad(String placementId, AdType type, Offer offer, File bigImageFile, File iconFile) {
        this.placementId = placementId;
        this.type = type;
        this.offer = offer;
        this.bigImageFile = bigImageFile;
        this.iconFile = iconFile;
        this.fetchedTimestamp = System.currentTimeMillis();
    }

    public AdType getType() {
        return type;
    }

    /**
     * The web markup that the offer carries.
     */
    public String getContent() {
        // Returns what the offer's creative URL getter holds; nothing is fetched here.
        return offer.getCreativeUrl();
    }

    public File getCreativeFile() {
        return bigImageFile;
    }

    File getIconFile() {
        return iconFile;
    }

    Offer getOffer() {
        return offer;
    }

    public VASTModel getVastModel() {
        return offer.getVastModel();
    }

    public String getImpressionUrl() {
        return offer.getImpressionUrl();
    }

    public String getClickUrl() {
        return offer.getClickUrl();
    }

    public long getMinImpressionTime() {
        return MIN_IMPRESSION_TIME;
    }

    public long getFetchedTimestamp() {
        return fetchedTimestamp;
    }

    public long getMaxCacheTime() {
        return MAX_CACHE_TIME;
    }

    public long getMaxShowTime() {
        return MAX_SHOW_TIME;
    }

    /**
     * Each subclass decides its minimum size from the context.
     */
    public abstract int getMinWidth(Context context);

    public abstract int getMinHeight(Context context);

    @Override
    public String toString() {
        // Includes the offer's own toString but omits fetchedTimestamp.
        return "Ad{placementId='" + placementId + "', type=" + type + ", offer=" + offer
                + ", bigImageFile=" + bigImageFile + ", iconFile=" + iconFile + '}';
    }
}
